package Segments.Inputs;

import Main.Preferences;

import Segments.Segment;

import Utils.Triggerable;

import Views.View;

/**
 * The InputSegment class extends the Segment class.
 * An InputSegment a Segment which is used to get information from the user.
 */
public abstract class InputSegment extends Segment {
  
  //
  // Member Variables
  //
  protected Triggerable client;
  
  //
  // Constructor
  //
    public InputSegment(View win, Triggerable client, String title) {
        // The title becomes the segment text, drawn in the scheme font in black. Every input
        // segment is selectable.
        super(win, title, Preferences.scheme.getFont(), 0x0);
        this.client = client;
        selectable = true;
    }
  
  //
  // Public Instance Methods
  //
    public void setLabel(String label) {
        // Replaces the displayed text in place.
        text = label;
    }
    
    /**
     * Restores the state the input had when constructed.
     */
    public abstract void reset();
}
