/*
 * Base for a rectangular area of a view that receives key and pointer events. Key callbacks
 * default to unhandled, while pointer callbacks go to whichever client last claimed routing
 * through setPointerClient. The three release callbacks drop that client before forwarding, so
 * each gesture needs a new claim. The class also converts parent coordinates into local ones, and
 * keeps a layer number whose negative value means hidden.
 */
package Views;

import javax.microedition.lcdui.Graphics;

public abstract class Section implements
		KeyClient,
		PointerClient
{

	protected View view;
	protected int posX;
	protected int posY;
	protected int width;
	protected int height;
	protected int layer;

	/**
	 * Client that receives this section's pointer events, or null when none has claimed them.
	 */
	private PointerClient currPtrClient;

	public Section(View view, int x, int y, int w, int h) {
		this.view = view;
		posX = x;
		posY = y;
		width = w;
		height = h;
		layer = 0;
		currPtrClient = null;
	}
	protected void move(int x, int y) {
		posX = x;
		posY = y;
	}
	protected void resize(int w, int h) {
		width = w;
		height = h;
	}
	public int getWidth() {
		return width;
	}
	public int getHeight() {
		return height;
	}

	public int getLayerNumer() {
		return layer;
	}
	public void setLayerNumber(int layer) {
		this.layer = layer;
	}
	public void hide() {
		layer = -1;
	}
	/**
	 * Sets layer 0, not any layer number that was set earlier.
	 */
	public void unhide() {
		layer = 0;
	}
	public boolean isHidden() {
		return layer < 0;
	}

	public abstract void paint(Graphics g);

	public boolean handleKeyPress(Key key) {
		return false;
	}
	public boolean handleKeyPressRelease(Key key) {
		return false;
	}
	public boolean handleKeyHeldDown(Key key) {
		return false;
	}
	public boolean handleKeyHeldDownRelease(Key key) {
		return false;
	}

	public boolean handlePointerPress(Pointer ptr) {
    	if (currPtrClient != null)		// pass to current owner of pointer events
    		return currPtrClient.handlePointerPress(ptr);

    	return false;
	}

	public boolean handlePointerPressRelease(Pointer ptr) {
    	if (currPtrClient != null) {	// pass to current owner of pointer events
    		PointerClient pc = currPtrClient;
    		// Cleared before the call, so a client that claims routing again during its release
    		// keeps it.
    		currPtrClient = null;
    		return pc.handlePointerPressRelease(ptr);
    	}

    	return false;
	}

	public boolean handlePointerHeldDown(Pointer ptr) {
    	if (currPtrClient != null)		// pass to current owner of pointer events
    		return currPtrClient.handlePointerHeldDown(ptr);

    	return false;
	}

	public boolean handlePointerHeldDownRelease(Pointer ptr) {
    	if (currPtrClient != null) {	// pass to current owner of pointer events
    		PointerClient pc = currPtrClient;
    		currPtrClient = null;
    		return pc.handlePointerHeldDownRelease(ptr);
    	}

    	return false;
	}

	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr) {
    	if (currPtrClient != null)		// pass to current owner of pointer events
    		return currPtrClient.handlePointerDrag(fromPtr, toPtr);

    	return false;
	}

	public boolean handlePointerDragRelease(Pointer ptr) {
    	if (currPtrClient != null) {	// pass to current owner of pointer events
    		PointerClient pc = currPtrClient;
    		currPtrClient = null;
    		return pc.handlePointerDragRelease(ptr);
    	}

    	return false;
	}

	public boolean isInHere(Pointer ptr) {

		// Uses the same parent coordinates as posX and posY; far edges are exclusive.
		if (ptr.x < posX || ptr.x >= posX+width ||
				ptr.y < posY || ptr.y >= posY+height)
			return false;

		return true;
	}
	public Pointer translatePointer(Pointer pointer) {

		// Works on a fresh Pointer, leaving the caller's unchanged, and clamps it into the
		// section: with posX 10 and width 100, x=5 gives 0 and x=200 gives 99.
		Pointer ptr = new Pointer(pointer.x, pointer.y);
		ptr.x -= posX;
		ptr.y -= posY;
		if (ptr.x < 0)
			ptr.x = 0;
		if (ptr.y < 0)
			ptr.y = 0;
		if (ptr.x >= width)
			ptr.x = width - 1;
		if (ptr.y >= height)
			ptr.y = height - 1;

		return ptr;
	}

	public Pointer translatePointerNoClipping(Pointer pointer) {

		// Same offset without clamping, so the result can be negative or lie beyond width and
		// height.
		Pointer ptr = new Pointer(pointer.x, pointer.y);
		ptr.x -= posX;
		ptr.y -= posY;

		return ptr;
	}
	public void setPointerClient(PointerClient ptrClient) {
		// Also reports this section to the view through setPtrClientSection.
		currPtrClient = ptrClient;
		view.setPtrClientSection(this);
	}

	public boolean handleTick() {
		return false;
	}

	protected boolean redraw() {
		return false;
	}
}
