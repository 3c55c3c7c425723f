/*
 * Holds the page's main area as a vertical list of segment rows, tracks which row is on top of the
 * window and which row is highlighted, and draws the visible rows into an off-screen image.
 * Content arrives through the append overloads, which split long text or inputs into a parent
 * segment followed by DittoSegment continuation rows, each stamped with its position in the list.
 * Key and pointer events go first to the highlighted segment; otherwise they fall back to
 * scrolling, find navigation or view shortcuts. Scrolling and find only change topDisplayedSeg and
 * hiSegIndex, and redraw paints from those two values, then swaps the shared buffers so paint can
 * blit the finished frame. Most state changes lock this instance, while the find and
 * scroll-position helpers lock the segment vector.
 */
package Views;

import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Segments.DittoSegment;
import Segments.ImgSegment;
import Segments.Inputs.ListboxInputSegment;
import Segments.Inputs.TextInputSegment;
import Segments.Segment;
import Segments.TextSegment;

import Utils.GraphicsHelper;
import Utils.StringHelper;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainSection extends Section
{
	
	private static final boolean DEBUG = false;
	private static final boolean doubleBuffer = true;
	
	/**
	 * Every row of the page in display order; an element's position is expected to equal its
	 * displayIndex, which addSegment and updateAllDispIndices keep in step. Several methods treat
	 * null as an empty page.
	 */
	private Vector segments = new Vector();
	/**
	 * Position in segments of the highlighted row, or -1 when none; it may point at a continuation
	 * row, so callers resolve the owning segment with getParentSegment.
	 */
	private int hiSegIndex;
	private int topDisplayedSeg =	0;	// Top segment displayed
	/**
	 * Index of the last row that redraw painted completely inside the window; scrollDown uses it
	 * to decide when moving the highlight must also push the view down.
	 */
	private int buttomDisplayedSeg = 0;	// Used in the scrollDown method.
	
	/**
	 * Both image and graphics pairs are static, so every MainSection shares one front and one back
	 * buffer; redraw paints into the scratch pair and then swaps the pairs.
	 */
	private static Image redrawImageCurrent = null;
	private static Graphics redrawGraphicsCurrent = null;
	private static Image redrawImageScratch;
	private static Graphics redrawGraphicsScratch;
	/**
	 * Size the shared buffers were created with; checkRedrawBuffers reallocates only when the view
	 * grows beyond it.
	 */
	private static int redrawImageW = 0;
	private static int redrawImageH = 0;
	
	// used for find members
	public boolean findMode;
	
	/**
	 * Compared with ImgSegment.loadId in appendAgain, so image updates carrying a different id are
	 * ignored.
	 */
	public int loadId;
	
	private VerticalScrollBar vsb;
	/**
	 * Y of the pointer position last used for drag scrolling, in section coordinates, or -1 when
	 * no press is being tracked.
	 */
	private int dragPos;
	
	public MainSection(View view,int w,int h)
	{
		// The section starts just below the title bar, or at the top of the view when the title
		// bar is hidden.
		super(view,0,view.getTitleBar().isHidden()?0:view.getTitleBar().height,w,h);
		
		hiSegIndex = -1;
		Segment.currBgColor = Preferences.scheme.backgroundColor;
		findMode = false;
		loadId = 0;
		
		int vsbWidth = Preferences.scheme.scrollBarThickness;
		int vsbHeight = height;
		// The scroll bar is placed against the right or left edge according to the preference and
		// spans the full section height.
		int vsbX = posX + (Preferences.vertScrollOnRight ?
				width-vsbWidth : 0);
		int vsbY = 0;
		vsb = new VerticalScrollBar(this,vsbX,vsbY,vsbWidth,vsbHeight,
				0,height,0);
		
		dragPos = -1;
	}

	protected void move(int x,int y)
	{
		super.move(x,y);
		// Re-pins the scroll bar to its chosen edge after the section moves; its vertical offset
		// stays 0.
		vsb.move(posX + (Preferences.vertScrollOnRight ?
				width - vsb.width : 0),0);
	}

	protected void resize(int w,int h)
	{
		super.resize(w,h);
		// The scroll bar's window length follows the new height so its thumb stays in proportion
		// to the visible part.
		vsb.height = h;
		vsb.setWinLength(h);
	}
	
	public void paint(Graphics g)
	{
		// paint only copies the last completed frame; all segment drawing happens in redraw, so
		// before the first redraw the area is just cleared to white.
		if (redrawImageCurrent != null)
		{
			g.drawImage(redrawImageCurrent,posX,posY,0);
		}
		else
		{
			clearScreen(g);
		}
	}
	
	/**
	 * Renders the current rows into the scratch buffer, swaps it to the front and asks the view to
	 * repaint, returning whether any rows exist. A null segment vector is treated as a reset: a
	 * fresh empty vector is installed, positions are cleared and nothing is drawn.
	 */
	protected boolean redraw()
	{
		Graphics g = null;
		boolean hasSegs = false;
		synchronized (this)
		{
			if (segments == null)
			{
				segments = new Vector();
				this.topDisplayedSeg = 0;
				buttomDisplayedSeg = 0;
				hiSegIndex = -1;
				return false;
			}
			
			// Buffers must exist and be at least view-sized before anything is painted into them.
			checkRedrawBuffers();
			g = redrawGraphicsScratch;
			
			clearScreen(g);
			
			// Only draw segments if there are any
			if (segments.size() > 0)
			{
				Minuet.textInputMode = view.getTextEditMode();
				
				// The scroll bar works in pixels: 40 rows at segmentHeight 20 give a full length
				// of 800, and top row 10 gives position 200.
				vsb.setFullLength(segments.size()
						* Preferences.scheme.segmentHeight);
				vsb.setPosition(topDisplayedSeg
						* Preferences.scheme.segmentHeight);
				vsb.redraw(g);
				
				Segment seg;
				int i;
				
				// Mark all segments for repaint
				int numSegs = segments.size();
				for (i = 0;i < numSegs;i++)
				{
					seg = (Segment) segments.elementAt(i);
					seg.markForRepaint();
				}

				int startIndex = 0;
				startIndex= topDisplayedSeg;

				// When the highlighted row belongs to a parent that starts above the window,
				// drawing starts at that parent so the whole multi-row segment is painted.
				// Example: top 10, parent at 8 gives startIndex 8, i = -2 and a first Y of -2 *
				// segmentHeight, above the window.
				if (hiSegIndex != -1)
				{
					Segment actualHighlightedSegment = (Segment)segments.elementAt(hiSegIndex);
					Segment parentOfHighlighted = actualHighlightedSegment.getParentSegment();

					startIndex = topDisplayedSeg < parentOfHighlighted.displayIndex ?
							topDisplayedSeg : parentOfHighlighted.displayIndex;
				}
				
				i = (startIndex-topDisplayedSeg);
				
				int currWinPosY =	i * Preferences.scheme.segmentHeight;
				
				numSegs = segments.size();
				// Stops at the end of the list or once Y reaches the window bottom, so the last
				// painted row may be cut off.
				for (i = startIndex;
					i < numSegs
					&& currWinPosY <	height;
					i++)
				{
					// Get X position
					int currWinPosX = 0; 
					// With the scroll bar on the left, rows begin after its thickness; on the
					// right they begin at 0.
					if (vsb.isVisible())
					{
						if (Preferences.vertScrollOnRight)
						{
							currWinPosX = 0;
						}
						else
						{
							currWinPosX = vsb.getThickness();
						}
					}
					
					// Get segment
					seg = (Segment) segments.elementAt(i);
					
					int indexOfParentOfHiglightedSegment = -1;
					if (hiSegIndex != -1)
					{
					    Segment hiParentSeg = ((Segment)segments.elementAt(hiSegIndex)).
								getParentSegment();
					    indexOfParentOfHiglightedSegment = hiParentSeg.displayIndex;
					}
					
					// Check if highlighted
					if (i == hiSegIndex || i==indexOfParentOfHiglightedSegment)
					{
					    seg.paintBackground(g,currWinPosX,currWinPosY,true);
					}
					else
					{
					    seg.paintBackground(g,currWinPosX,currWinPosY,false);
					}

					// Move XPos over the margin
					currWinPosX += Preferences.scheme.leftMargin;
					
					
					// isHighlighted checks whether hiSegIndex falls anywhere in the parent's span
					// of rows, so every row of the highlighted segment draws its content
					// highlighted.
					seg.paint(g,currWinPosX,currWinPosY,isHighlighted(seg));
					// Y advances by each segment's own height, not by the fixed segmentHeight used
					// elsewhere.
					currWinPosY += seg.getHeight();
				}
				
				// After the loop i is one past the last painted row. If Y stayed within the height
				// the last row fit fully, otherwise the last complete row is the one before it.
				// Example: height 100 and rows of 20 end at Y 100, so the bottom is i-1.
				if (currWinPosY <= height)
				{
					buttomDisplayedSeg = i-1;	// Record for scrollDown
					
				}
				else
				{
					buttomDisplayedSeg = i-2;	// Record of scrollDown
				}
			}
			
			// Draw the border.
			int backOff = 0;
			// The raised border covers the section minus the scroll bar, shifted right when the
			// bar is on the left.
			int w = width;
			if (vsb.isVisible())
			{
				if (!Preferences.vertScrollOnRight)
					backOff = vsb.getThickness();
				w -= vsb.getThickness();
			}
			GraphicsHelper.drawRectRaised(g,backOff,0,w,height);
			
			// Swap the images
			Image tmp = redrawImageCurrent;
			Graphics tmpG = redrawGraphicsCurrent;
			redrawImageCurrent = redrawImageScratch;
			redrawGraphicsCurrent = redrawGraphicsScratch;
			redrawImageScratch = tmp;
			redrawGraphicsScratch = tmpG;
			
			view.repaint();
			
			hasSegs = segments.size()>0;
		}
		
		return hasSegs;
	}
	
	/**
	 * Empties the rows and resets the top, bottom and highlight positions, then requests a redraw
	 * after the lock is released.
	 */
	public void deleteAll()
	{
		synchronized (this)
		{
			if (segments!=null)
			{
				segments.removeAllElements();
			}
			segments = new Vector();
			topDisplayedSeg = 0;
			buttomDisplayedSeg = 0;
			hiSegIndex = -1;
		}
		Minuet.processRedraw(view);
	}
	
	/**
	 * The highlighted segment gets the press first, except in find mode; if it does not consume
	 * it, the key is tried as a row scroll, page scroll or jump to top or bottom, in that order.
	 */
	public boolean handleKeyPress(Key key)
	{
		boolean keyHandled = false;
		
		synchronized (this)
		{
			if (segments == null) return false;
			
			Segment seg = null;
			if (hiSegIndex >= 0)
			{
				seg = (Segment) segments.elementAt(hiSegIndex);
				if (!findMode && seg.handleKeyPress(key))
					keyHandled = true;
			}
		}
		
		if (!keyHandled)
		{
			// Which physical direction counts as a row or page move depends on
			// Platform.skipPageOnLeft; see the key test helpers below.
			if (isScrollUpKey(key))
			{
				keyHandled = scrollUp();
			}
			else if (isScrollDownKey(key))
			{
				keyHandled = scrollDown();
			}
			else if (isScrollPageUpKey(key))
			{
				keyHandled = scrollPageUp();
			}
			else if (isScrollPageDownKey(key))
			{
				keyHandled = scrollPageDown();
			}
			else if (key.code == Preferences.shortcutTop)
			{
				keyHandled = scrollTop();
			}
			else if (key.code == Preferences.shortcutBottom)
			{
				keyHandled = scrollBottom();
			}
		}
		
		return keyHandled;
	}
	
	/**
	 * The release goes to the owning segment of the highlighted row unless in find mode; an
	 * unconsumed release is matched against the configured shortcut codes and passed to the
	 * matching view handler.
	 */
	public boolean handleKeyPressRelease(Key key)
	{
		boolean keyHandled = false;
		if (!findMode)
		{
			Segment seg = this.getSelectedSegment();
			if (seg != null)
			{
				keyHandled = seg.handleKeyPressRelease(key);
			}
		}
		if (!keyHandled)
		{
			if (key.code == Preferences.shortcutOpen)
			{
				keyHandled = view.handleShortcutOpen();
			}
			else if (key.code == Preferences.shortcutBackward)
			{
				keyHandled = view.handleShortcutBackward();
			}
			else if (key.code == Preferences.shortcutTabs)
			{
				keyHandled = view.handleShortcutTabs();
			}
			else if (key.code == Preferences.shortcutQuicklist)
			{
				keyHandled = view.handleShortcutQuicklist();
			}
			else if (key.code == Preferences.shortcutBookmarks)
			{
				keyHandled = view.handleShortcutBookmarks();
			}
			else if (key.code == Preferences.shortcutPreferences)
			{
				keyHandled = view.handleShortcutPreferences();
			}
			else if (key.code == Preferences.shortcutExit)
			{
				keyHandled = view.handleShortcutExit();
			}
		}
		
		return keyHandled;
	}
	
	/**
	 * Held-down keys are offered only to the owning segment of the highlighted row, and never in
	 * find mode.
	 */
	public boolean handleKeyHeldDown(Key key)
	{
		boolean keyHandled = false;
		synchronized (this)
		{
			if (segments == null) return false;

			Segment seg = this.getSelectedSegment();
			if (!findMode && seg != null)
			{
				keyHandled = seg.handleKeyHeldDown(key);
			}
		}
		
		return keyHandled;
	}
	
	public boolean handleKeyHeldDownRelease(Key key)
	{
		return false;
	}
	
	/**
	 * Width available to a row: the section width minus the scroll bar when it is shown.
	 */
	public int getSegmentWidth()
	{
		int w = 0;
		synchronized (this)
		{
			w = width;
			if (vsb.isVisible())
			{
				w -= vsb.getThickness();
			}
		}
		return w;
	}
	
	/**
	 * Width available for text, used for line breaking. Example: width 240, margins 4 and 4 and a
	 * visible bar of 8 give 224.
	 */
	public int getContentWidth()
	{
		int w = 0;
		synchronized (this)
		{
			w = width - Preferences.scheme.leftMargin
					- Preferences.scheme.rightMargin;
			if (vsb.isVisible())
			{
				w -= vsb.getThickness();
			}
		}
		return w;
	}
	
	/**
	 * Like getContentWidth but always subtracts the scroll bar thickness, whether or not it is
	 * visible, giving the narrowest content width.
	 */
	public int getContentWidthMin()
	{
		int w = 0;
		synchronized (this)
		{
			w = width - Preferences.scheme.leftMargin
					- Preferences.scheme.rightMargin
					- vsb.getThickness();
		}
		return w;
	}
	
	/**
	 * Adds the list box followed by boxSize empty continuation rows, raising numSubSegs by one per
	 * row. Example: boxSize 3 adds the box and rows numbered 1 to 3.
	 */
	public void append(ListboxInputSegment lbs)
	{
		synchronized (this)
		{
			if (segments == null) return;
			
			addSegment(lbs);
			
			// Append sub segments
			DittoSegment dSeg;
			for (int i = 1;i < lbs.boxSize+1;i++)
			{
				dSeg = new DittoSegment(view,lbs,null,i);
				addSegment(dSeg);
				
				lbs.numSubSegs++;
			}
		}
	}
	
	public void append(TextInputSegment tis)
	{
		int width = getContentWidth();
		
		synchronized (this)
		{
			if (tis == null || segments == null) return;
			
			tis.numSubSegs = tis.numLines+1;
			
			// Break text field into lines
			if (!StringHelper.isNull(tis.text))
			{
				tis.label = StringHelper.breakIntoLines(
						tis.text,tis.font,width);
				tis.numSubSegs += tis.label.length;
				// The parent row keeps only the first wrapped line as its text; the remaining
				// lines live in label and go to continuation rows.
				tis.text = tis.label[0];
			}
			
			addSegment(tis);
			
			// Append sub segments
			DittoSegment dSeg;
			int i = 1;
			// Append text (if any)
			if (tis.label != null && tis.label.length > 1)
			{
				for (;i < tis.label.length;i++)
				{
					dSeg = new DittoSegment(view,tis,tis.label[i],i);
					addSegment(dSeg);
				}
			}
			// Complete numLines for secondary lines
			for (;i < tis.numSubSegs;i++)
			{
				dSeg = new DittoSegment(view,tis,null,i);
				addSegment(dSeg);
			}
		}
	}
	
	/**
	 * Text that fits, or no text, adds a single row. Longer text is wrapped to the content width
	 * minus any icon width, the first line stays on the original segment and the rest become extra
	 * rows.
	 */
	public void append(Segment seg)
	{
		synchronized (this)
		{
			if (seg == null || segments == null) return;
			
			int width = getContentWidth();
			
			// Adjust width for segment with image
			if (seg.icon != null)
			{
				width -= seg.icon.getWidth();
			}
			
			if (!StringHelper.isNull(seg.text) &&
					seg.font.stringWidth(seg.text) > width)
			{
				
				// Break text field into lines
				String[] textChunks =
						StringHelper.breakIntoLines(seg.text,seg.font,width);
				
				if (textChunks != null)
				{
					// One of the text segments will be added
					seg.text = textChunks[0];
					addSegment(seg);
					
					// Append sub segments
					DittoSegment dSeg;
					for (int i = 1;i < textChunks.length;i++)
					{
						// Put text in ditto
						if (seg instanceof TextSegment)
						{
							TextSegment tSeg = new TextSegment(view,
									textChunks[i],seg.font,seg.color);
							tSeg.font = seg.font;
							tSeg.bgColor = seg.bgColor;
							addSegment(tSeg);
						}
						else
						{
							dSeg = new DittoSegment(view,seg,textChunks[i],i);
							addSegment(dSeg);
							seg.numSubSegs++;
						}
					}
				}
			}
			else
			{
				addSegment(seg);
			}
		}
	}
	
	/**
	 * Rebuilds the rows of an image segment after its content height changes. Its existing
	 * continuation rows, which sit directly after it, are removed and the indices shifted, then a
	 * new count is computed and fresh rows inserted and renumbered.
	 */
	public void appendAgain(ImgSegment iSeg)
	{
		if (iSeg.loadId != loadId) return;
		
		boolean needsUpdate = false;
		synchronized (this)
		{
			if (iSeg == null || segments == null) return;
			
			// Delete sub segments
			int numSegsToRemove = iSeg.numSubSegs-1;
			for (int i = 0;i < numSegsToRemove;i++)
			{
				segments.removeElementAt(iSeg.displayIndex+1);
			}
			updateAllDispIndices(iSeg.displayIndex,-numSegsToRemove);
			
			// Recalc num of sub segments
			int numSubSegs =
					(iSeg.getMaxContentHeight()-1)/iSeg.font.getHeight()+1;
			iSeg.numSubSegs = numSubSegs;
			if (numSubSegs > 1)
			{
				// Append sub segments
				DittoSegment dSeg;
				for (int i = 1;i < numSubSegs;i++)
				{
					// No text in ditto
					dSeg = new DittoSegment(view,iSeg,null,i);
					insertOrAppendSegment(dSeg,iSeg.displayIndex+i);
				}
				updateAllDispIndices(iSeg.displayIndex,numSubSegs-1);
			}
			
			// Check if we need to update display
			if (isVisible(iSeg)) needsUpdate = true;
		}
		
		if (needsUpdate)
		{
			Minuet.processRedraw(view);
		}
	}
	
	/**
	 * Returns the owning segment of the highlighted row, or null when the list is empty or the
	 * highlight is out of range.
	 */
	public Segment getSelectedSegment()
	{
		Segment seg = null;
		synchronized (this)
		{
			if (segments == null || segments.isEmpty() || hiSegIndex < 0
					|| hiSegIndex >= segments.size())
			{
				return null;
			}
			
			seg = (Segment) segments.elementAt(hiSegIndex);
			seg = seg.getParentSegment();
		}
		return seg;
	}
	
	private void clearScreen(Graphics g)
	{
		g.setColor(0x00ffffff);
		g.fillRect(0,0,g.getClipWidth(),g.getClipHeight());
	}
	
	/**
	 * When the highlight lies after dispIndex, both hiSegIndex and topDisplayedSeg move by
	 * dispChange so the same content stays in view; every row after dispIndex then gets its
	 * displayIndex reset to its list position.
	 */
	private void updateAllDispIndices(int dispIndex,int dispChange)
	{
		synchronized (this)
		{
			if (hiSegIndex > dispIndex)
			{
				// Change highlighted index
				hiSegIndex += dispChange;
				topDisplayedSeg += dispChange;
				if (topDisplayedSeg < 0) topDisplayedSeg = 0;
			}
			// Change all segment's display indexes
			int numSegs = segments.size();
			for (int i = dispIndex+1;i < numSegs;i++)
			{
				Segment seg = (Segment) segments.elementAt(i);
				seg.displayIndex = i;
			}
		}
	}
	
	/**
	 * Callers hold the lock. The first highlightable row added to an empty highlight becomes the
	 * highlighted row.
	 */
	private void addSegment(Segment seg)
	{
		segments.addElement(seg);
		seg.displayIndex = segments.size()-1;
		
		// Check if we need to set the current segment
		if (hiSegIndex == -1 && seg.isHilightable())
		{
			hiSegIndex = seg.displayIndex;
		}
	}
	
	/**
	 * Inserts at pos, or appends when pos is at or past the end; a negative pos adds nothing.
	 * displayIndex is not set here, so callers renumber with updateAllDispIndices.
	 */
	private void insertOrAppendSegment(Segment seg,int pos)
	{
		if (pos >= 0)
		{
			if (pos < segments.size())
			{
				segments.insertElementAt(seg,pos);
			}
			else
			{
				segments.addElement(seg);
			}
		}
	}
	
	/**
	 * True when hiSegIndex lies in the parent's row span. Example: a parent at 5 with 3 rows
	 * matches highlights 5, 6 and 7.
	 */
	private boolean isHighlighted(Segment seg)
	{
	    if (seg == null) return false;

	    seg = seg.getParentSegment();
	    if (hiSegIndex >= seg.displayIndex
				&& hiSegIndex < seg.displayIndex+seg.numSubSegs)
		{
	    	return true;
		}
	    else
		{
	        return false;
		}
	}
	
	/**
	 * True if any row of the segment lies between the top row and the last row that reaches into
	 * the window, counting a partly shown row. Example: height 100, segmentHeight 20 and top 10
	 * give a last index of 10 + 99/20 = 14.
	 */
	public boolean isVisible(Segment seg)
	{
		synchronized (this)
		{
			if (seg == null) return false;
			
			int lastVisableDispIndex =
					topDisplayedSeg + ((height-1)
					/Preferences.scheme.segmentHeight);
			
			for (int i = 0;i < seg.numSubSegs;i++)
			{
				if (seg.displayIndex + i >= topDisplayedSeg
						&& seg.displayIndex + i <= lastVisableDispIndex)
				{
					return true;
				}
			}
			return false;
		}
	}
	
	/**
	 * Same test, but the window ends at the last complete row: height 110 and segmentHeight 20
	 * give 5 rows, so the last index is top + 4.
	 */
	private boolean isFullyVisible(Segment seg)
	{
		synchronized (this)
		{
			if (seg == null) return false;
			
			int lastVisableDispIndex =
					topDisplayedSeg + getNumFullyViewableSegs() - 1;
			
			for (int i = 0;i < seg.numSubSegs;i++)
			{
				if (seg.displayIndex + i >= topDisplayedSeg
					&& seg.displayIndex + i <= lastVisableDispIndex)
				{
					return true;
				}
			}
			return false;
		}
	}
	
	private Segment getPrevDispSegment(Segment seg)
	{
		Segment prevSeg = null;
		
		synchronized(this)
		{
			if(seg == null || segments == null) return null;
			
			if (seg.displayIndex > 0)
			{
				prevSeg = (Segment) segments.elementAt(seg.displayIndex-1);
			}
		}
		return prevSeg;
	}
	
	public Segment getNextDispSegment(Segment seg)
	{
		Segment nextSeg = null;
		
		synchronized(this)
		{
			if (seg==null || segments==null) return null;
			
			if(seg.displayIndex < segments.size()-1)
			{
				nextSeg = (Segment) segments.elementAt(seg.displayIndex+1);
			}
		}
		return nextSeg;
	}
	
	/**
	 * Only an index inside the list becomes the highlight; a redraw is requested for any non-null
	 * segment.
	 */
	public void setHighlightedSegment(Segment seg)
	{
		synchronized(this)
		{
			if (seg==null || segments==null) return;

			if (seg != null && seg.displayIndex >= 0
					&& seg.displayIndex < segments.size())
			{
				hiSegIndex = seg.displayIndex;
			}
		}
		Minuet.processRedraw(view);
	}
	
	/**
	 * Integer division, so a partly shown bottom row is not counted.
	 */
	public int getNumFullyViewableSegs()
	{
		return (height/Preferences.scheme.segmentHeight);
	}
	
	public Segment getSegment(int displayIndex)
	{
		synchronized (this)
		{
			if (segments != null && segments.size() > displayIndex)
			{
				return (Segment) segments.elementAt(displayIndex);
			}
			else return null;
		}
	}
	
	/* Return the visual index of the currently
	 * highlighted segment.
	 *
	 * Attention: not thread safe
	 */
	public int getCurrSegmentIndex()
	{
		return hiSegIndex;
	}
	
	/**
	 * Clamps the requested index into the list before storing it.
	 */
	public void setCurrSegmentIndex(int index)
	{
		synchronized (this)
		{
			if (index < 0) index = 0;
			else if(index >= segments.size()) index = segments.size()-1;
			hiSegIndex = index;
		}
	}
	
	public int getTopDisplayedSeg()
	{
		return topDisplayedSeg;
	}
	
	/**
	 * Clamps the top row to at most size - fullRows + 1, so with 30 rows and 5 full rows the top
	 * can reach 26. A highlight left outside the window is moved to its middle, top + fullRows/2.
	 */
	public void setTopDisplayedSeg(int tds)
	{
		if (segments == null)
		{
			return;
		}
		synchronized (segments)
		{
			if (tds < 0)
				tds = 0;
			else if(tds > segments.size()-getNumFullyViewableSegs()+1)
				tds = segments.size()-getNumFullyViewableSegs()+1;
			topDisplayedSeg = tds;
			
			if (hiSegIndex < topDisplayedSeg)
				hiSegIndex = topDisplayedSeg+getNumFullyViewableSegs()/2;
			else if(hiSegIndex >= topDisplayedSeg+getNumFullyViewableSegs())
				hiSegIndex = topDisplayedSeg+getNumFullyViewableSegs()/2;
		}
	}
	
	/**
	 * Both buffers are replaced when missing or smaller than the view; a shrinking view keeps the
	 * larger buffers.
	 */
	private void checkRedrawBuffers()
	{
		if (redrawImageCurrent == null
				|| redrawImageW < view.getWidth() 
				|| redrawImageH < view.getHeight())
		{
			redrawImageW = view.getWidth();
			redrawImageH = view.getHeight();
			redrawImageCurrent = Image.createImage(redrawImageW,
					redrawImageH);
			redrawGraphicsCurrent = redrawImageCurrent.getGraphics();
			redrawImageScratch = Image.createImage(redrawImageW,
					redrawImageH);
			redrawGraphicsScratch = redrawImageScratch.getGraphics();
		}
	}
	
	// find functions	-	begin
	public boolean checkFind(String findString,boolean caseSensitive,
			boolean wholeWord)
	{
		boolean matchFound = false;
		
		synchronized (segments)
		{
			int numSegs = segments.size();
			for (int i = 0;i < numSegs;i++)
			{
				Segment seg = (Segment) segments.elementAt(i);
				matchFound |= seg.checkFind(findString,caseSensitive,wholeWord);
			}
		}
		
		if (matchFound)
		{
			scrollTop();
			moveViewFindNext();
		}
		
		return matchFound;
	}
	
	/**
	 * Scans forward from the row after the highlight for the first match. With none, nothing
	 * changes and no redraw happens; otherwise the match is highlighted and centred if it is not
	 * in the complete rows.
	 */
	public void moveViewFindNext()
	{
		if (segments == null) return;
		
		synchronized (segments)
		{
			// Find the next find match
			int numSegs = segments.size();
			int nextMatchIdx = -1;
			Segment seg = null;
			for (int i = hiSegIndex+1;i < numSegs;i++)
			{
				seg = (Segment) segments.elementAt(i);
				if (seg.isFindMatch())
				{
					nextMatchIdx = i;
					break;
				}
			}
			
			// No match found after current page, so return
			if (nextMatchIdx < 0) return;
			
			// Else, move view to center next match
			hiSegIndex = nextMatchIdx;
			if (!isFullyVisible(seg))
			{
				setViewCenterHi();
			}
		}
		Minuet.processRedraw(view);
	}
	
	/**
	 * Scans backward from the row before the highlight; unlike the forward search it recentres
	 * only when the match is not even partly visible.
	 */
	public void moveViewFindPrev()
	{
		if (segments == null) return;
		
		synchronized (segments)
		{
			// Find the pervious find match
			int nextMatchIdx = -1;
			Segment seg = null;
			for (int i = hiSegIndex-1;i >= 0;i--)
			{
				seg = (Segment) segments.elementAt(i);
				if (seg.isFindMatch())
				{
					nextMatchIdx = i;
					break;
				}
			}
			
			// No match found before current position, so return
			if (nextMatchIdx < 0) return;

			// Else, move view to center next match
			hiSegIndex = nextMatchIdx;
			if (!isVisible(seg))
			{
				setViewCenterHi();
			}
		}
		Minuet.processRedraw(view);
	}
	
	/**
	 * Puts the highlight about mid-window. Example: highlight 40 and 9 rows per page give top 36,
	 * never below 0.
	 */
	private void setViewCenterHi()
	{
		if (segments == null)
		{
			return;
		}
		synchronized (segments)
		{
			int numSegPerPage = height / Preferences.scheme.segmentHeight;
			topDisplayedSeg = hiSegIndex - numSegPerPage/2;
			if (topDisplayedSeg < 0) topDisplayedSeg = 0;
		}
	}
	
	/**
	 * Scrolls the least amount that shows the given rows: a range above the window aligns its top,
	 * one below aligns its bottom. Example: top 10, 5 rows and bottomIndex 17 give top 13. The
	 * highlight is then pulled into the window.
	 */
	public void makeVisible(int topIndex,int bottomIndex)
	{
		synchronized (segments)
		{
			if (topIndex < 0 || topIndex >= segments.size()
					|| bottomIndex < 0 || bottomIndex >= segments.size())
			{
				return;
			}
			
			int numVisibleSegs = height / Preferences.scheme.segmentHeight;
			
			if (topIndex < topDisplayedSeg)
			{
				topDisplayedSeg = topIndex;
			}
			else if(bottomIndex >= topDisplayedSeg+numVisibleSegs)
			{
				topDisplayedSeg = bottomIndex-numVisibleSegs+1;
			}
			// The lower bound is applied last, so a page shorter than the screen keeps row 0 on top.
			if (topDisplayedSeg > segments.size()-numVisibleSegs)
			{
				topDisplayedSeg = segments.size()-numVisibleSegs;
			}
			if (topDisplayedSeg < 0) topDisplayedSeg = 0;
			if (hiSegIndex >= topDisplayedSeg+numVisibleSegs)
			{
				hiSegIndex = topDisplayedSeg+numVisibleSegs-1;
			}
			else if (hiSegIndex < topDisplayedSeg)
			{
				hiSegIndex = topDisplayedSeg;
			}
		}
	}
	// find functions	-	end
	
	/////////////////////////////////////////////
	//
	// PointerListener Functions
	//
	//////////////////////////////////////////////
	
	public boolean handlePointerPress(Pointer ptr)
	{
		// The base section and then the scroll bar get the press first. Otherwise the tapped row,
		// top + y / segmentHeight, becomes the highlight and the drag start; for example top 12, y
		// 47 and height 20 give row 14. Any existing row makes the press count as handled.
		boolean handled = super.handlePointerPress(ptr);
		if(handled) return handled;
		
		if(vsb.isInside(ptr))
		{
			if(vsb.handlePointerPress(ptr))
			{
				return true;
			}
		}
		
		ptr = translatePointer(ptr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerPress(ptr);
		int newHiSegIndex = topDisplayedSeg+ptr.y/Preferences.scheme.segmentHeight;
		synchronized(segments)
		{
			if(newHiSegIndex < segments.size())
			{
				dragPos = ptr.y;
				hiSegIndex = newHiSegIndex;
				return true;
			}
		}
		return handled;
	}
	
	public boolean handlePointerPressRelease(Pointer ptr)
	{
		boolean handled = super.handlePointerPressRelease(ptr);
		if(handled) return handled;
		
		if(vsb.isInside(ptr))
		{
			if(vsb.handlePointerPressRelease(ptr))
			{
				return true;
			}
		}
		
		
		ptr = translatePointer(ptr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerPressRelease(ptr);
		// A release the segment does not consume is sent to the view as an Enter key release, so a
		// tap acts like pressing Enter.
		return handled ||
				view.handleKeyPressRelease(Platform.getEnterKey());
	}

	public boolean handlePointerHeldDown(Pointer ptr)
	{
		boolean handled = super.handlePointerHeldDown(ptr);
		if(handled) return handled;
		
		if(vsb.isInside(ptr))
		{
			if(vsb.handlePointerHeldDown(ptr))
			{
				return true;
			}
		}
		
		ptr = translatePointer(ptr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerHeldDown(ptr);
		// Likewise an unconsumed hold becomes an Enter key hold for the view.
		return handled ||
				view.handleKeyHeldDown(Platform.getEnterKey());
	}
	
	public boolean handlePointerHeldDownRelease(Pointer ptr)
	{
		boolean handled = super.handlePointerHeldDownRelease(ptr);
		if(handled) return handled;
		
		if(vsb.isInside(ptr))
		{
			if(vsb.handlePointerHeldDownRelease(ptr))
			{
				return true;
			}
		}
		
		ptr = translatePointer(ptr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerHeldDownRelease(ptr);
		return handled;
	}
	
	/**
	 * Drag scrolling in whole rows: the content follows the finger, so the top row drops by the
	 * rows travelled. Example: dragPos 45 is row 2, a pointer at 105 is row 5, so travel is 3 and
	 * top 20 becomes 17.
	 */
	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr)
	{
		boolean handled = super.handlePointerDrag(fromPtr,toPtr);
		if(handled) return handled;
		
		if(vsb.isInside(fromPtr))
		{
			if(vsb.handlePointerDrag(fromPtr,toPtr))
			{
				return true;
			}
		}
		
		toPtr = translatePointer(toPtr);
		fromPtr = translatePointer(fromPtr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerDrag(fromPtr,toPtr);
		
		view.setPtrClientSection(this);
		
		boolean needsUpdate = false;
		
		// Calculate the motion of the finger
		int fromSeg = dragPos/Preferences.scheme.segmentHeight;
		int toSeg = toPtr.y/Preferences.scheme.segmentHeight;
		int travelInSegs = toSeg-fromSeg;
		if (travelInSegs != 0)
		{
			// Adjust view
			int newTopDisplayedSeg = topDisplayedSeg - travelInSegs;
			int numVisibleSegs = this.height
					/Preferences.scheme.segmentHeight;
			
			synchronized(segments)
			{
				if (newTopDisplayedSeg < 0)
				{
					// At the top edge the top can only move to 0; the rest of the travel shifts
					// the highlight instead. Example: top 2 and travel 5 leave 3 for the
					// highlight.
					travelInSegs -= topDisplayedSeg;
					topDisplayedSeg = 0;
					// Adjust highlighted
					hiSegIndex += travelInSegs;
					if (hiSegIndex < 0) hiSegIndex = 0;
				}
				else if(newTopDisplayedSeg
						> segments.size()-numVisibleSegs)
				{
					// At the bottom edge the top stops at the last full page and the remaining
					// travel likewise moves the highlight.
					travelInSegs -= 
							(segments.size()-numVisibleSegs)
							-topDisplayedSeg;
					topDisplayedSeg = Math.max(0, segments.size()-numVisibleSegs);
					// Adjust highlighted
					hiSegIndex += travelInSegs;
					if (hiSegIndex > segments.size())
					{
						hiSegIndex = segments.size()-1;
					}
				}
				else
				{
					topDisplayedSeg = newTopDisplayedSeg;
					if (hiSegIndex < topDisplayedSeg)
						hiSegIndex = topDisplayedSeg;
					else if(hiSegIndex
							>= topDisplayedSeg+numVisibleSegs)
						hiSegIndex = 
								topDisplayedSeg+numVisibleSegs-1;
				}
				needsUpdate = true;
			}
		}

		if (needsUpdate)
		{
			// dragPos advances only when the view moved, so movements smaller than a row add up
			// across drag events.
			this.dragPos = toPtr.y;
			return true;
		}
		
		return handled;
	}
	
	public boolean handlePointerDragRelease(Pointer ptr)
	{
		boolean handled = super.handlePointerDragRelease(ptr);
		if(handled) return handled;
		
		if(vsb.isInside(ptr))
		{
			if(vsb.handlePointerDragRelease(ptr))
			{
				return true;
			}
		}
		
		ptr = translatePointer(ptr);
		
		Segment seg = this.getSelectedSegment();
		handled = seg != null && seg.handlePointerDragRelease(ptr);
		// A drag position below zero, which includes the -1 no-press value, produces an UP key
		// release; one at or past the bottom produces a DOWN release. dragPos then resets to -1.
		if(dragPos < 0) {
			KeyManager.keyReleased(new Key(-1,Canvas.UP,"UP"),view);
		}
		else if(dragPos >= height) {
			KeyManager.keyReleased(new Key(-2,Canvas.DOWN,"DOWN"),view);
		}
		dragPos = -1;
		return true;
	}
	
	/**
	 * Converts a scroll bar pixel position into a top row, for example 130 / 20 = 6, then pulls
	 * the highlight into the complete rows.
	 */
	public void moveVisiblePosition(int pos)
	{
		topDisplayedSeg = pos/Preferences.scheme.segmentHeight;
		if(hiSegIndex - topDisplayedSeg >= getNumFullyViewableSegs())
		{
			hiSegIndex = topDisplayedSeg + getNumFullyViewableSegs() - 1;
		}
		else if(hiSegIndex < topDisplayedSeg)
		{
			hiSegIndex = topDisplayedSeg;
		}
		Minuet.processRedraw(view);
	}
	
	public boolean isEmpty()
	{
		if(segments == null) return true;
		synchronized(segments)
		{
			return segments.isEmpty();
		}
	}
	
	// scroll functions	-	begin
	private boolean scrollUp()
	{
		if( hiSegIndex <= 0) return false;
		Segment seg = (Segment)segments.elementAt(hiSegIndex);
		
		//check to see if to stay on the same page
		if(seg.getParentSegment().displayIndex<topDisplayedSeg)
		{
			hiSegIndex--;
			topDisplayedSeg--;
			return true;
		}
		//try to find a segment upwards suitable for highlighting
		Segment nextSegUp = seg;
		do{
			nextSegUp = getPrevDispSegment(nextSegUp);
		}while(nextSegUp != null && !nextSegUp.isHilightable());
		
		if(nextSegUp == null)
		{
			//No segment to highlight, so don't highlight anything
			topDisplayedSeg--;
		}
		else if(nextSegUp.getParentSegment().displayIndex >= topDisplayedSeg)
		{
			hiSegIndex = nextSegUp.getParentSegment().displayIndex;
		}
		else
		{
			hiSegIndex = nextSegUp.displayIndex;
		}
		
		// Check if document page up or not
		if (hiSegIndex < topDisplayedSeg)
		{
			topDisplayedSeg = hiSegIndex;
		}
		
		// Make sure the top is not negative
		if(topDisplayedSeg < 0) topDisplayedSeg = 0;
		
		return true;
	}
	
	/**
	 * If the highlighted segment's last row is below the bottom row, the view and highlight step
	 * down one row. Otherwise it skips every row sharing the current parent, repeating until it
	 * reaches a highlightable row, then scrolls the window so that row is inside.
	 */
	private boolean scrollDown()
	{
		if(hiSegIndex == -1 || hiSegIndex>=segments.size()-1) return false;
		
		Segment seg = (Segment)segments.elementAt(hiSegIndex);
		//handle verticle scrolling
		//check to see if all sub segments are on the same page
		if(seg.getParentSegment().displayIndex+
				seg.getParentSegment().numSubSegs - 1
				> buttomDisplayedSeg)
		{
			hiSegIndex++;
			topDisplayedSeg++;
			return true;
		}

		Segment nextSegDown = seg;
		Segment currSeg;

		do{
			currSeg = nextSegDown;
			while(nextSegDown.getParentSegment().displayIndex
					== currSeg.getParentSegment().displayIndex)
			{
				nextSegDown= getNextDispSegment(nextSegDown);
				if(nextSegDown == null)
					break;
			}
			
		}while(nextSegDown!=null && !nextSegDown.isHilightable());
		
		if(nextSegDown == null)
		{
			//No segments to highlight, don't highlight anything
			if (buttomDisplayedSeg < segments.size()-1)
			{
				topDisplayedSeg++;
			}
		}
		else
		{
			//highlight the segment
			hiSegIndex = nextSegDown.displayIndex;
		}
		
		// Check if we need to make the current highlighted segment visible
		if (hiSegIndex > buttomDisplayedSeg)
		{
			// Pushes the view by the overshoot: highlight 23 with bottom row 20 moves the top down
			// 3.
			topDisplayedSeg += hiSegIndex-buttomDisplayedSeg;
		}
		
		return true;
	}
	
	/**
	 * In find mode a page up jumps to the previous match instead. Returns true in every case.
	 */
	public boolean scrollPageUp()
	{
		if (!findMode)
		{
			synchronized (this)
			{
				if (segments != null)
				{
					int numSegPerPage =
							height / Preferences.scheme.segmentHeight;
					
					// Move the currently highlighted segment up
					hiSegIndex -= numSegPerPage;
					topDisplayedSeg -= numSegPerPage;
					// If it goes off the top of the screen or document (-1 without rows)
					if (hiSegIndex < 0) hiSegIndex = Math.min(0, segments.size()-1);
					// If it goes off the top of the document
					if (topDisplayedSeg < 0) topDisplayedSeg = 0;
				}
				else return true;
			}
		}
		else
		{
			moveViewFindPrev();
		}
		return true;
	}
	
	public boolean scrollPageDown()
	{
		if (!findMode)
		{
			synchronized (this)
			{
				if (segments != null)
				{
					// Example: 50 rows, 8 per page, highlight 45 and top 40 become highlight 49
					// and top 42 after clamping.
					int numSegPerPage = height/Preferences.scheme.segmentHeight;
					int numSegs = segments.size();
					
					// Move the currently highlighted segment down
					hiSegIndex += numSegPerPage;
					topDisplayedSeg += numSegPerPage;
					// If it goes off the buttom of the display segment
					if (hiSegIndex >= numSegs) hiSegIndex = numSegs-1;
					// If it goes off the buttom of the window
					if (topDisplayedSeg > numSegs-numSegPerPage)
					{
						topDisplayedSeg = numSegs-numSegPerPage;
					}
					// Don't scroll page beyond the beginning of the segments
					if (topDisplayedSeg < 0) topDisplayedSeg = 0;
				}
				else return true;
			}
		}
		else
		{
			moveViewFindNext();
		}
		return true;
	}
	
	/**
	 * Shows the start of the page and highlights its first row.
	 */
	private boolean scrollTop()
	{
		topDisplayedSeg = 0;
		// -1 on a page without rows.
		hiSegIndex = Math.min(0, segments.size()-1);
		return true;
	}
	
	private boolean scrollBottom()
	{
		// Puts the top one row past the last full page, floored at 0: 30 rows with 5 full rows
		// give 26.
		topDisplayedSeg = Math.max(0, segments.size()-getNumFullyViewableSegs()+1);
		hiSegIndex = segments.size()-1;
		return true;
	}
	
	/**
	 * When skipPageOnLeft is false, left and right move one row and up and down move a page;
	 * otherwise the roles are swapped. The page tests also accept the configured page shortcut
	 * codes.
	 */
	private boolean isScrollUpKey(Key key)
	{
		int upAction = Canvas.UP;
		if (!Platform.skipPageOnLeft)
		{
			upAction = Canvas.LEFT;
		}
		
		if (key.action == upAction) return true;
		
		return false;
	}
	
	private boolean isScrollDownKey(Key key)
	{
		int downAction = Canvas.DOWN;
		if (!Platform.skipPageOnLeft)
		{
			downAction = Canvas.RIGHT;
		}
		
		if (key.action == downAction) return true;
		
		return false;
	}
	
	private boolean isScrollPageUpKey(Key key)
	{
		int pageUpAction = Canvas.LEFT;
		if (!Platform.skipPageOnLeft)
		{
			pageUpAction = Canvas.UP;
		}
		
		if (key.action ==pageUpAction
				|| key.code == Preferences.shortcutPageUp)
		{
			return true;
		}
		
		return false;
	}
	
	private boolean isScrollPageDownKey(Key key)
	{
		int pageDownAction = Canvas.RIGHT;
		if (!Platform.skipPageOnLeft)
		{
			pageDownAction = Canvas.DOWN;
		}
		
		if (key.action ==pageDownAction
				|| key.code == Preferences.shortcutPageDown)
		{
			return true;
		}
		
		return false;
	}
	// scroll functions	-	end
}
