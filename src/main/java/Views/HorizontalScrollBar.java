/*
 * Draws a horizontal scroll bar for an image segment and turns pointer input into horizontal
 * scrolling of that segment. Pressing the cursor starts a bounded drag, and pressing either side
 * of it pages by one window length. Both paths reach setCursorPosition, which writes the segment's
 * translateX. The press flags set here decide how redraw shades the bar, and any release clears
 * them.
 */
package Views;

import Main.Preferences;

import Segments.ImgSegment;

import Utils.GraphicsHelper;

import javax.microedition.lcdui.Graphics;

public class HorizontalScrollBar extends ScrollBar {

	private ImgSegment iSeg;

	private boolean draggingCursor;
	private int minDragPos;
	private int maxDragPos;
	private boolean upperBarPressed;
	private boolean cursorPressed;
	private boolean lowerBarPressed;

	public HorizontalScrollBar(ImgSegment is, int x, int y,
			int w, int h, int fLen, int vLen, int pos) {
		super(is.view.getMainSection());

		iSeg = is;

		posX = x;
		posY = y;
		width = w;
		height = h;
		fullLength = fLen;
		winLength = vLen;
		position = pos;
		thickness = h;

		draggingCursor = false;
		minDragPos = -1;
		maxDragPos = -1;
		upperBarPressed = false;
		cursorPressed = false;
		lowerBarPressed = false;
	}
	/**
	 * Returns false without painting while the content fits the window; otherwise the pressed side
	 * of the track is shaded black and the cursor is drawn sunken while pressed.
	 */
	public boolean redraw(Graphics g) {
		if (!isVisible()) return false;

		g.setColor(Preferences.scheme.scollBarBgColor);
		g.fillRect(posX+BORDER, posY+BORDER, width-2*BORDER, height-2*BORDER);

		if (upperBarPressed) {
			g.setColor(0x00000000);
			g.fillRect(posX+BORDER, posY+BORDER,
										getCursorPosition(), thickness-2*BORDER);
		}
		else if (lowerBarPressed) {
			g.setColor(0x00000000);
			g.fillRect(posX+getCursorPosition()+getCursorSize()+BORDER, posY+BORDER,
					width-getCursorPosition()-getCursorSize()-2*BORDER,
					thickness-2*BORDER);
		}

		if (cursorPressed) {
			g.setColor(0x00000000);
			g.fillRect(posX+getCursorPosition()+2*BORDER, posY+2*BORDER,
											getCursorSize()-2*BORDER,
											thickness-4*BORDER);
			GraphicsHelper.drawRectSunken(g, posX+getCursorPosition()+BORDER, posY+BORDER,
											getCursorSize(), thickness-2*BORDER);
		}
		else {
			g.setColor(Preferences.scheme.scrollBarCursorColor);
			g.fillRect(posX+getCursorPosition()+2*BORDER, posY+2*BORDER,
											getCursorSize()-2*BORDER,
											thickness-4*BORDER);
			GraphicsHelper.drawRectRaised(g, posX+getCursorPosition()+BORDER, posY+BORDER,
											getCursorSize(), thickness-2*BORDER);
		}

		GraphicsHelper.drawRectRaised(g, posX, posY, width, height);

		return true;
	}

	public boolean handlePointerPress(Pointer ptr) {
		int pos;

		// Claims pointer routing in the main section so this gesture's drag and release events
		// come to this bar.
		iSeg.view.getMainSection().setPointerClient(this);
		ptr = mainSection.translatePointer(ptr);
		pos = positionWrtCursor(ptr);
		if (pos == 0) {
			if (!draggingCursor && !upperBarPressed && !lowerBarPressed) {
				cursorPressed = true;
				draggingCursor = true;
				// minDragPos is the grab offset, which keeps the cursor in place under the
				// pointer: a cursor at 20 pressed at x=25 gives 5, and a travel of 80 then gives a
				// limit of 85.
				minDragPos = ptr.x - getCursorPosition();
				maxDragPos = minDragPos + getWinSlideLength();
				return true;
			}
			else {
				return false;
			}
		}
		else {
			if (positionWrtCursor(ptr) < 0) {
				upperBarPressed = true;
				// Pages back one window length, clamped at 0; the forward branch clamps at the end
				// of the cursor travel.
				pos = getCursorPosition();
				pos -= winLength;
				if (pos < 0) pos = 0;
				setCursorPosition(pos);
				return true;
			}
			else {// positionWrtCursor(ptr) > 0
				lowerBarPressed = true;
				pos = getCursorPosition();
				pos += winLength;
				if (pos > getWinSlideLength()) pos = getWinSlideLength();
				setCursorPosition(pos);
				return true;
			}
		}
	}

	/**
	 * Every way a gesture ends resets the same flags and limits, so the next press starts from an
	 * idle bar.
	 */
	public boolean handlePointerPressRelease(Pointer ptr) {
		draggingCursor = false;
		minDragPos = -1;
		maxDragPos = -1;
		upperBarPressed = false;
		cursorPressed = false;
		lowerBarPressed = false;
		return true;
	}
	public boolean handlePointerHeldDownRelease(Pointer ptr) {
		draggingCursor = false;
		minDragPos = -1;
		maxDragPos = -1;
		upperBarPressed = false;
		cursorPressed = false;
		lowerBarPressed = false;
		return true;
	}
	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr) {
		int pos;

		iSeg.view.getMainSection().setPointerClient(this);
		toPtr = mainSection.translatePointer(toPtr);

		if (draggingCursor) {
			pos = toPtr.x;
			// Clamping to the limits and subtracting the grab offset keeps the cursor within
			// 0..travel: with limits 5 and 85, x=100 gives 80 and x=2 gives 0.
			if (pos < minDragPos)
				pos = minDragPos;
			if (pos > maxDragPos)
				pos = maxDragPos;
			setCursorPosition(pos - minDragPos);
			return true;
		}
		else {
			return false;
		}
	}
	public boolean handlePointerDragRelease(Pointer ptr) {
		draggingCursor = false;
		minDragPos = -1;
		maxDragPos = -1;
		upperBarPressed = false;
		cursorPressed = false;
		lowerBarPressed = false;
		return true;
	}

	public int positionWrtCursor(Pointer ptr) {
		int cursPos = getCursorPosition();
		int cursSize = getCursorSize();

		// Returns -1 left of the cursor, 0 on it and 1 right of it; the cursor's right edge counts
		// as outside.
		if (ptr.x < cursPos)
			return -1;
		if (ptr.x < cursPos + cursSize)
			return 0;
		else
			return 1;
	}
	public void setCursorPosition(int cursPos) {
		// Scales a cursor offset to a content offset and negates it to shift the image left:
		// content 300 and window 100 with cursor size 33 give 201 and 66, so offset 33 becomes
		// -100 after integer division.
		iSeg.translateX = -(cursPos * getFullSlideLength() / getWinSlideLength());
	}
}
