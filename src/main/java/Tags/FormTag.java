/*
 * Collects a form's controls while the page is parsed and later turns their values into the site
 * to load on submit. With a usable action, handleStart creates inputs, labels, selects, buttons
 * and textareas, and keeps the form's controls in vectors. Without one, the form registers on the
 * parser's text and start-tag handler stacks and discards its content. Labels and inputs are
 * paired in either order through add and findLabel. At the end tag a default submit input is built
 * when nothing else can submit the form; submit, reset and getSite then work over the collected
 * vectors.
 */
package Tags;

import Main.Globals;
import Main.Minuet;

import Screens.WebDisplayScreen;

import Sites.LoadException;
import Sites.Site;
import Sites.XmlHelper;

import Tags.Inputs.ImageInputTag;
import Tags.Inputs.InputTag;
import Tags.Inputs.RadioInputTag;
import Tags.Inputs.SubmitInputTag;

import Utils.StringHelper;

import java.util.Vector;

public final class FormTag extends Tag {

    public String attrAction, attrId, attrMethod;
    private Vector inputTags, selectTags, buttonTags, textareaTags, unusedLabels;
    /**
     * hideEverything is set by whichever constructor is used; hasSubmit becomes true once an image
     * or submit input is seen.
     */
    private boolean hideEverything, hasSubmit;

    private FormTag(TagParser parser, String action, String id, String method) {
        super("form", parser);
        attrAction = action;
        attrId = id;
        attrMethod = method;
        inputTags = new Vector();
        selectTags = new Vector();
        buttonTags = new Vector();
        textareaTags = new Vector();
        unusedLabels = new Vector();
        hideEverything = false;
        hasSubmit = false;
    }

    /**
     * Only this hidden variant registers on the handler stacks, and only it pops them in
     * handleEnd.
     */
    private FormTag(TagParser parser) {
        super("form", parser);
        hideEverything = true;
        parser.textHandlerStack.push(this);
        parser.startTagHandlerStack.push(this);
    }

    public Tag handleStart() throws LoadException {
        if (hideEverything) {
            return null;
        }
        Tag tag = null;
        String startTagName = parser.xpp.getName().toLowerCase();
        if (StringHelper.isNull(startTagName)) {
            return null;
        } else if (startTagName.equals("input")) {
            // Inputs are stored but not returned, so they are not kept as the open tag. A null
            // result is skipped, and instanceof on null is false.
            InputTag inputTag = (InputTag) InputTag.create(parser, this);
            if (inputTag != null) {
                inputTags.addElement(inputTag);
            }
            if (inputTag instanceof ImageInputTag || inputTag instanceof SubmitInputTag) {
                hasSubmit = true;
            }
        } else if (startTagName.equals("label")) {
            return LabelTag.create(parser, this);
        } else if (startTagName.equals("select")) {
            // A select, button or textarea that is created is both stored and returned as the open
            // tag; one that create rejects leads to a null return.
            SelectTag selectTag = (SelectTag) SelectTag.create(parser, this);
            if (selectTag != null) {
                selectTags.addElement(selectTag);
                return selectTag;
            }
        } else if (startTagName.equals("button")) {
            ButtonTag buttonTag = (ButtonTag) ButtonTag.create(parser, this);
            if (buttonTag != null) {
                buttonTags.addElement(buttonTag);
                return buttonTag;
            }
        } else if (startTagName.equals("textarea")) {
            // The textarea is created without a reference to this form, unlike the other controls.
            TextareaTag textareaTag = (TextareaTag) TextareaTag.create(parser);
            if (textareaTag != null) {
                textareaTags.addElement(textareaTag);
                return textareaTag;
            }
        } else {
            tag = Tag.create(parser);
        }
        return tag;
    }

    public void handleText() {
        if (hideEverything) {
            return;
        }
        super.handleText();
    }

    public boolean handleEnd() {
        if (!super.handleEnd()) {
            return false;
        } else if (hideEverything) {
            parser.textHandlerStack.pop();
            parser.startTagHandlerStack.pop();
        } else {
            // When there is no image or submit input and no button, a SubmitInputTag bound to this
            // form is constructed with its other arguments null; that instance is not kept here.
            if (!hasSubmit && buttonTags.isEmpty()) {
                new SubmitInputTag(parser, this, null, null, null, null);
            }
        }
        return true;
    }

    public static Tag create(TagParser parser) {
        FormTag formTag = null;
        String absLink = null;
        String[] attrs = XmlHelper.getAttributes(parser.xpp, new String[]{
                    "action",
                    "id",
                    "method"
                });
        // The action must be present, be a good link and resolve to an absolute link; failing any
        // of these gives the hidden variant.
        if (attrs[0] != null && XmlHelper.isGoodLink(attrs[0])) {
            absLink = parser.site.getAbsLink(attrs[0]);
            if (absLink != null) {
                formTag = new FormTag(parser, absLink, attrs[1], attrs[2]);
            }
        }
        if (formTag == null) {
            // no usable action: hide the form's content
            formTag = new FormTag(parser);
        }
        return formTag;
    }

    public void submit() {
        WebDisplayScreen newPage = new WebDisplayScreen(this);
        Minuet.showNewScreen(newPage);
    }

    public void uncheckAllRadios(String name) {
        RadioInputTag rit;
        InputTag it;
        int inputTagsSize = inputTags.size();
        for (int i = 0; i < inputTagsSize; i++) {
            it = (InputTag) inputTags.elementAt(i);
            // Every radio input whose name equals the given one, compared through
            // StringHelper.equals, is unchecked; the cast happens only after the type check.
            if (it.attrType.equals("radio") && StringHelper.equals(it.attrName, name)) {
                rit = (RadioInputTag) it;
                rit.setChecked(false);
            }
        }
    }

    public void add(LabelTag labelTag) {
        InputTag it;
        int inputTagsSize = inputTags.size();
        // The first input whose lowercased id, or lowercased name when it has no id, equals the
        // label's for attribute gets the label text. An input with an id is never matched by name.
        // attrFor is compared as given, so only a lowercase value can match. A label with no match
        // waits in unusedLabels.
        for (int i = 0; i < inputTagsSize; i++) {
            it = (InputTag) inputTags.elementAt(i);
            if (it.attrId != null) {
                if (labelTag.attrFor != null && it.attrId.toLowerCase().equals(labelTag.attrFor)) {
                    it.setLabel(labelTag.text);
                    return;
                }
            } else {
                if (labelTag.attrFor != null && it.attrName != null && it.attrName.toLowerCase().equals(labelTag.attrFor)) {
                    it.setLabel(labelTag.text);
                    return;
                }
            }
        }
        unusedLabels.addElement(labelTag);
    }

    public String findLabel(InputTag inputTag) {
        LabelTag lt;
        int unusedLabelsSize = unusedLabels.size();
        // This is the reverse case, for an input parsed after its label: the first waiting label
        // that matches is removed and its text returned, so each label is used at most once.
        // Removing inside the loop is harmless because the method returns at once.
        for (int i = 0; i < unusedLabelsSize; i++) {
            lt = (LabelTag) unusedLabels.elementAt(i);
            if (inputTag.attrId != null) {
                if (lt.attrFor != null && inputTag.attrId.toLowerCase().equals(lt.attrFor)) {
                    unusedLabels.removeElement(lt);
                    return lt.text;
                }
            } else {
                if (inputTag.attrName != null && inputTag.attrName.toLowerCase().equals(lt.attrFor)) {
                    unusedLabels.removeElement(lt);
                    return lt.text;
                }
            }
        }
        return null;
    }

    public void reset() {
        InputTag it;
        int size = inputTags.size();
        for (int i = 0; i < size; i++) {
            it = (InputTag) inputTags.elementAt(i);
            it.reset();
        }
        SelectTag st;
        size = selectTags.size();
        for (int i = 0; i < size; i++) {
            st = (SelectTag) selectTags.elementAt(i);
            st.reset();
        }
    }

    /**
     * Builds the site to load on submit from the encoded values of all
     * form controls; returns null if no control yields a value.
     */
    public Site getSite() {
        Site newSite = null;
        try {
            // Values are joined with "&" in the order inputs, selects, buttons, textareas, and
            // null parts are skipped; inputs a=1 and a select b=2 give a=1&b=2.
            String encAllTags = null;
            String encOneTag;
            InputTag it;
            int inputTagsSize = inputTags.size();
            for (int i = 0; i < inputTagsSize; i++) {
                it = (InputTag) inputTags.elementAt(i);
                encOneTag = it.getEncodedString();
                if (encOneTag != null) {
                    if (encAllTags == null) {
                        encAllTags = encOneTag;
                    } else {
                        encAllTags = encAllTags + "&" + encOneTag;
                    }
                }
            }
            SelectTag st;
            int selectTagsSize = selectTags.size();
            for (int i = 0; i < selectTagsSize; i++) {
                st = (SelectTag) selectTags.elementAt(i);
                encOneTag = st.getEncodedString();
                if (encOneTag != null) {
                    if (encAllTags == null) {
                        encAllTags = encOneTag;
                    } else {
                        encAllTags = encAllTags + "&" + encOneTag;
                    }
                }
            }
            ButtonTag bt;
            int buttonTagsSize = buttonTags.size();
            for (int i = 0; i < buttonTagsSize; i++) {
                bt = (ButtonTag) buttonTags.elementAt(i);
                encOneTag = bt.getEncodedString();
                if (encOneTag != null) {
                    if (encAllTags == null) {
                        encAllTags = encOneTag;
                    } else {
                        encAllTags = encAllTags + "&" + encOneTag;
                    }
                }
            }
            TextareaTag tat;
            int textareaTagsSize = textareaTags.size();
            for (int i = 0; i < textareaTagsSize; i++) {
                tat = (TextareaTag) textareaTags.elementAt(i);
                encOneTag = tat.getEncodedString();
                if (encOneTag != null) {
                    if (encAllTags == null) {
                        encAllTags = encOneTag;
                    } else {
                        encAllTags = encAllTags + "&" + encOneTag;
                    }
                }
            }
            if (encAllTags != null) {
                // The method is compared case-insensitively. For post, the joined string is passed
                // to Site as a separate third argument; anything else, including no method,
                // appends it to the action after "?", giving the action followed by ?a=1&b=2. The
                // form id serves as the site name.
                if (!StringHelper.isNull(attrMethod) && attrMethod.toLowerCase().equals("post")) {
                    newSite = new Site(attrId, attrAction, encAllTags);
                } else {
                    newSite = new Site(attrId, attrAction + "?" + encAllTags);
                }
            }
        } catch (Error e) { // catching all traps
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
        return newSite;
    }
}
