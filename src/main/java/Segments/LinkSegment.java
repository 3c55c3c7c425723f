package Segments;

import Main.Minuet;
import Main.Platform;

import Screens.SaveFileScreen;
import Screens.WebDisplayScreen;

import Sites.Site;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;

/**
 * The LinkSegment class extends the Segment class.
 * A LinkSegment is a Segment which acts as a Link.
 */
public final class LinkSegment extends Segment {

  //
  // Member Variables
  //
  private Site site;
  public String uri;

  //
  // Constructor
  //
  public LinkSegment(View view, String text, String uri,
                     Site site, Image icon, Font font, int color) {
    super(view, text, font, color);
    this.uri = uri;
    this.site = site;
    this.icon = icon;
    selectable = true;
  }

  //
  // Public Instance Methods
  //

  /**
   * When a Link is clicked, a new WebDisplayScreen is shown for the URI
   * attached to the Link.
   *
   * @param key The key which was pressed.
   */
  public boolean handleKeyPressRelease(Key key) {
    boolean keyHandled = false;
    switch (key.action) {
      // Action 8 opens the link. A null uri returns false and leaves the key unhandled.
      case Canvas.FIRE:
        if (uri != null) {
          // The new Site is built from this link's own text and uri, not from the site field.
          Site newSite = new Site(text, uri);
          WebDisplayScreen newPage = new WebDisplayScreen(newSite);
          Minuet.showNewScreen(newPage);
          keyHandled = true;
        }
    }
    return keyHandled;
  }

  /**
   * We override this method to provide a way to save links to a file.
   *
   * @param key The key which was pressed.
   * @return If the key press was handled here.
   */
  public boolean handleKeyHeldDown(Key key) {
    // Saving a link is offered only on a held enter key, and only when Minuet.supportFile is set.
    // Any other held key returns false.
    if (Minuet.supportFile && Platform.isEnterKey(key)) {
      if (Minuet.supportFile) {
        Minuet.showNewScreen(new SaveFileScreen(this));
        return true;
      }
    }
    return false;
  }
}
