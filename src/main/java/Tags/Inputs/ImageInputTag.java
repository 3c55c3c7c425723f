/*
 * Makes an image segment from the resolved src and alt, with this tag as its client; triggering
 * the image submits the owning form.
 */
package Tags.Inputs;

import Segments.ImgSegment;

import Tags.FormTag;
import Tags.TagParser;

/**
 * A graphical submit button: its image submits the form.
 */
public class ImageInputTag extends InputTag {

    ImageInputTag(TagParser parser, FormTag formTag, String name, String value, String id, String src, String alt) {
        super(parser, formTag, "image", name, value, id);
        ImgSegment imgSeg = new ImgSegment(parser.page, parser.site.getAbsLink(src), alt);
        imgSeg.setClient(this);
    }

    public void trigger(Object obj) {
        formTag.submit();
    }
}
