package Segments.Inputs;

import Main.Minuet;

import Utils.Triggerable;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The SelectInputSegment class extends the InputSegment class.
 * A SelectInputSegment is a Segment containing a single checkbox or
 * radio button.
 */
public class SelectInputSegment extends InputSegment {

  //
  // Member Variables
  //
  private boolean multiple;
  private boolean checked;
    private boolean defaultChecked;

  //
  // Constructor
  //

    /**
     *
     * Creates a checkbox or radio button.
     *
     * @param win The View to which this segment belongs.
     * @param client The object to call when the SelectInputSegment changes.
     * @param title The title of the SelectInputSegment
     * @param multiple If true, more than one SelectInputSegment can be
     *                 selected at once.
     * @param checked If true, the SelectInputSegment is selected.
     */
    public SelectInputSegment(View win, Triggerable client, String title,
                            boolean multiple, boolean checked) {
        super(win, client, title);
        this.multiple = multiple;
        defaultChecked = checked;
        this.checked = checked;
       // The icon depends on both flags: a checkbox when multiple, a radio button otherwise.
       if (multiple) {
           if (checked) {
             icon = Minuet.checkboxSelectedButton;
           }
           else {
             icon = Minuet.checkboxUnselectedButton;
           }
       }
       else {
         if (checked) {
           icon = Minuet.radioSelectedButton;
         }
         else {
           icon = Minuet.radioUnselectedButton;
         }
       }
    }
  
  //
  // Public Instance Methods
  //
  /**
   * Paint the InputSegment at the specified location.
   */
  public void paint(Graphics g, int winPosX, int winPosY, boolean highlighted) {
    // The icon is chosen again on each paint because setChecked and reset change only the flag.
    if (repaintedForeground == false) {
      if (multiple) {
        if (checked) {
          icon = Minuet.checkboxSelectedButton;
        }
        else {
          icon = Minuet.checkboxUnselectedButton;
        }
      }
      else {
        if (checked) {
          icon = Minuet.radioSelectedButton;
        }
        else {
          icon = Minuet.radioUnselectedButton;
        }
      }
      super.paint(g, winPosX, winPosY, highlighted);
    }
  }

    public boolean handleKeyPressRelease(Key key) {
        boolean keyHandled = false;
        switch (key.action) {
        case Canvas.FIRE:
            // Pass along the message.
            client.trigger(this);
            keyHandled = true;
        }
        return keyHandled;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void reset() {
        // The icon follows at the next paint, which draws only after markForRepaint.
        checked = defaultChecked;
    }
}
