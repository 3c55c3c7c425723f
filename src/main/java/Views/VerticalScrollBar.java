/*
 * Draws a vertical scroll bar inside a MainSection and turns pointer input on it into scrolling. A
 * press above or below the cursor pages the section up or down, while a press on the cursor starts
 * a drag. The press flags keep the pressed area highlighted until one of the three release
 * handlers clears all of them. During a drag the pointer's y is clamped to the cursor's travel and
 * scaled into a visible position for mainSection.
 */
package Views;

import Main.Scheme;

import Utils.GraphicsHelper;

import javax.microedition.lcdui.Graphics;

public class VerticalScrollBar extends ScrollBar {
    /**
     * True between a press on the cursor and the next release; only then do drag events move the
     * view.
     */
    private boolean draggingCursor;
    /**
     * The pointer y that puts the cursor at offset 0, keeping the spot where the cursor was
     * grabbed; it is -1 when no drag is active.
     */
    private int minDragPos;
    private int maxDragPos;

    /**
     * At most one of these three flags is set by a press, and each release clears all of them;
     * redraw uses them to pick what to highlight.
     */
    private boolean upperBarPressed;
    private boolean cursorPressed;
    private boolean lowerBarPressed;

    /********************************************************************************************/
    /**                                      Constructor                                       **/
    /*******************************************************************************************/
    public VerticalScrollBar(MainSection mainSection, int x, int y, int width, int height,
                             int fullLength, int winLength, int position) {
        super(mainSection);
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
        this.fullLength = fullLength;
        this.winLength = winLength;
        this.position = position;
        // A vertical bar is as thick as it is wide.
        this.thickness = width;

        this.draggingCursor = false;
        this.minDragPos = -1;
        this.maxDragPos = -1;

        this.upperBarPressed = false;
        this.cursorPressed = false;
        this.lowerBarPressed = false;
    }

    /********************************************************************************************/
    /**                                  Main Control Methods                                  **/
    /*******************************************************************************************/
    public boolean redraw(Graphics g) {
        if (!isVisible()) {
            return false;
        }

        g.setColor(Scheme.scollBarBgColor);
        g.fillRect(posX + 1, posY + 1, width - 2, height - 2);

        // The pressed part of the trough is filled black, from the top of the bar down to the
        // cursor or from below the cursor to the bottom edge.
        if (upperBarPressed) {
            g.setColor(0);
            g.fillRect(posX + 1, posY + 1, thickness - 2, getCursorPosition());
        } else if (lowerBarPressed) {
            g.setColor(0);
            g.fillRect(posX + 1, posY + getCursorPosition() + getCursorSize() + 1,
                               thickness - 2,
                               height - getCursorPosition() - getCursorSize() - 2);
        }

        // A pressed cursor is drawn black and sunken; otherwise it is drawn in the cursor colour
        // and raised.
        if (cursorPressed) {
            g.setColor(0);
            g.fillRect(posX + 2, posY + getCursorPosition() + 2,
                               thickness - 4,
                               getCursorSize() - 2);
            GraphicsHelper.drawRectSunken(g,
                    posX + 1,
                    posY + getCursorPosition() + 1,
                    thickness - 2,
                    getCursorSize());
        } else {
            g.setColor(Scheme.scrollBarCursorColor);
            g.fillRect(posX + 2, posY + getCursorPosition() + 2,
                               thickness - 4,
                               getCursorSize() - 2);
            GraphicsHelper.drawRectRaised(g,
                    posX + 1,
                    posY + getCursorPosition() + 1,
                    thickness - 2,
                    getCursorSize());
        }

        GraphicsHelper.drawRectRaised(g, posX, posY, width, height);
        return true;
    }

    public boolean handlePointerPress(Pointer ptr) {
        int pos;

        // Makes this bar the pointer client of mainSection and converts the pointer with
        // mainSection.translatePointer before comparing it with the cursor position.
        mainSection.setPointerClient(this);
        ptr = mainSection.translatePointer(ptr);
        pos = positionWrtCursor(ptr);

        if (pos == 0) {
            // A press on the cursor is refused while a drag or a page press is already active.
            if (!draggingCursor && !upperBarPressed && !lowerBarPressed) {
                cursorPressed = true;
                draggingCursor = true;
                // Example: with the cursor at 20 and a press at y 25, minDragPos is 5; with a
                // window slide length of 100, maxDragPos is 105.
                minDragPos = ptr.y - getCursorPosition();
                maxDragPos = minDragPos + getWinSlideLength();
            } else {
                return false;
            }
        } else if (pos < 0) { // scroll up
            upperBarPressed = true;
            // Each press pages once; holding the pointer down does not repeat the page move here.
            mainSection.scrollPageUp();
        } else { // scroll down
            lowerBarPressed = true;
            mainSection.scrollPageDown();
        }
        return true;
    }

    /**
     * Every release handler clears the drag bounds and all press flags, so the next press starts
     * from a clean state.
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
        int cursPos;

        mainSection.setPointerClient(this);
        toPtr = mainSection.translatePointer(toPtr);

        // Drag events that did not start on the cursor are ignored and return false.
        if (draggingCursor) {
            cursPos = toPtr.y;
            if (cursPos < minDragPos) {
                cursPos = minDragPos;
            }
            if (cursPos > maxDragPos) {
                cursPos = maxDragPos;
            }
            // Clamping keeps the value between 0 and getWinSlideLength(); in the example above, a
            // drag to y 60 passes 55.
            setCursorPosition(cursPos - minDragPos);
            return true;
        }
        return false;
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

    // cursPos should be a value between 0 and getWinSlideLength()
    public void setCursorPosition(int cursPos) {
        // Scales cursor travel to content travel, e.g. 55 with a full slide length of 400 and a
        // window slide length of 100 gives 220.
        mainSection.moveVisiblePosition((cursPos * getFullSlideLength())/getWinSlideLength());
    }

    public int positionWrtCursor(Pointer ptr) {
        int cursPos, cursSize;

        cursPos = getCursorPosition();
        cursSize = getCursorSize();

        // Returns -1, 0 or 1. The cursor's end is exclusive: with the cursor at 20 and size 10, y
        // 29 counts as on the cursor and y 30 as below it.
        if (ptr.y < cursPos) {
            return -1; // above cursor
        } else if (ptr.y < cursPos + cursSize) {
            return 0; // on cursor
        } else {
            return 1; // below cursor
        }
    }

}
