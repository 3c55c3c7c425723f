/*
 * Base for scroll bars that store the content length, window length and scroll position, and
 * derive the cursor's size and placement from them. Subclasses draw the bar and map cursor moves
 * back onto the content. The pointer callbacks default to false, meaning unhandled.
 */
package Views;

import javax.microedition.lcdui.Graphics;

public abstract class ScrollBar implements PointerClient {

	protected final int BORDER = 1;

	protected View view;
	protected MainSection mainSection;
	protected int posX;
	protected int posY;
	protected int width;
	protected int height;
	protected int fullLength;
	protected int winLength;
	protected int position;
	protected int thickness;

	public ScrollBar(MainSection mSec) {
		mainSection = mSec;
		view = mSec.view;

		posX = 0;
		posY = 0;
		width = 0;
		height = 0;
		fullLength = 0;
		position = 0;
		winLength = 0;
		thickness = 0;
	}

	public void move(int x, int y) {
		posX = x;
		posY = y;
	}
	public void resize(int w, int h) {
		width = w;
		height = h;
	}
	public void setWinLength(int wLen) {
		winLength = wLen;
	}
	public void setFullLength(int fLen) {
		fullLength = fLen;
	}
	public void setPosition(int pos) {
		position = pos;
	}
	public boolean isVisible() {
		if (fullLength > winLength)
			return true;
		else
			return false;
	}
	protected int getCursorSize() {
		// Cursor size is the window's share of the track, e.g. 100*100/300 = 33. It is raised to
		// 3*thickness on views with pointer events, otherwise to thickness.
		int cursorSize = winLength * winLength/ fullLength;
// #ifdef UTIL_POINTER_IN_VIEW
		if (view.hasPointerEvents()) {
			if (cursorSize < 3*thickness) cursorSize = 3*thickness;
		} else {
// #endif
			if (cursorSize < thickness) cursorSize = thickness;
// #ifdef UTIL_POINTER_IN_VIEW
		}
// #endif
		return cursorSize;
	}
	public int getFullSlideLength() {
		// Counts scroll positions: content 300 in window 100 gives 201, positions 0 through 200.
		return fullLength - winLength + 1;
	}
	public int getWinSlideLength() {
		// Pixels the cursor can travel inside the two borders, e.g. 100-2-33+1 = 66.
		return winLength - 2*BORDER - getCursorSize() + 1;
	}
	protected int getCursorPosition() {
		// Maps the scroll position onto that travel: position 200 gives 200*66/201 = 65.
		return position * getWinSlideLength() / getFullSlideLength();
	}
	public int getThickness() {
		return thickness;
	}

	public abstract boolean redraw(Graphics g);

	public boolean handlePointerPress(Pointer ptr) {
		return false;
	}
	public boolean handlePointerPressRelease(Pointer ptr) {
		return false;
	}
	public boolean handlePointerHeldDown(Pointer ptr) {
		return false;
	}
	public boolean handlePointerHeldDownRelease(Pointer ptr) {
		return false;
	}
	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr) {
		return false;
	}
	public boolean handlePointerDragRelease(Pointer ptr) {
		return false;
	}

	public abstract int positionWrtCursor(Pointer ptr);
	public abstract void setCursorPosition(int cursPos);

	public boolean isInside(Pointer ptr)
	{
		if (!isVisible()) return false;

		// Far edges are exclusive, and a hidden bar never contains the pointer.
		if (ptr.x >= posX && ptr.y >= posY &&
				ptr.x < posX + width && ptr.y < posY + height)
			return true;
		else
			return false;
	}
}
