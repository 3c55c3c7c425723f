package Views;

import Main.Globals;
import Main.Minuet;

/**
 * Works like KeyManager but also turns presses and holds into drags. It has no text-input delay.
 */
public class PointerManager implements Runnable
{

	private static final boolean DEBUG = false;

	private static final int textInputMs = 750;
	private static final int waitToBeginRepeatMs = 500;
	private static final int slowRepeatIntervalMs = 200;
	private static final int fastRepeatIntervalMs = 50;
	private static final int numSlowRepeats = 8;

	private static Pointer ptrBeingPressed = null;
	private static Pointer ptrBeingHeld = null;
	private static Pointer ptrBeingDragged = null;
	private static int ptrPressedCount = 0;

	private static PointerManager instance = null;

	private Thread thread;

	private PointerManager()
	{
		ptrBeingPressed = null;
		ptrBeingHeld = null;
		ptrBeingDragged = null;
		ptrPressedCount = 0;

		thread = new Thread(this);
		thread.setPriority(Thread.NORM_PRIORITY - 1);
        thread.start();
	}

	private static synchronized PointerManager getInstance()
	{
		if (instance == null)
			instance = new PointerManager();
		return instance;
	}

	/**
	 * Handle pointer presses. If a pointer is already pressed, held or dragged,
	 * any further pointer presses are ignored. The ending action, here called a
	 * pointer-release among other things, is made by pointerReleased for this
	 * pointer press.
	 */
	public static void pointerPressed(Pointer ptr, PointerClient client)
	{
		// One gesture at a time. Presses during a press, hold or drag are dropped and get no
		// release.
		if ((ptrBeingPressed != null) || (ptrBeingHeld != null) || (ptrBeingDragged != null))
			return;

		// discard any passed in previous events, and set to the new one
		// assumption here is that no other threads are manipulating
		// ptrBeingPressed, ptrBeingHeld or ptrBeingDragged

		ptr.client = client;
		PointerManager mgr = getInstance();

    	synchronized(mgr)
    	{
			ptrPressedCount = 0;
			ptrBeingPressed = ptr;
			ptrBeingHeld = null;
			ptrBeingDragged = null;
			mgr.notify();
   		}

    	client.handlePointerPress(ptr);
	}

	/**
	 * Handle pointer drags. A pending press or hold is turned into a drag;
	 * drags without a preceding press, hold or drag are ignored. The ending
	 * action is made by pointerReleased.
	 */
	public static void pointerDragged(Pointer ptr, PointerClient client)
	{
		ptr.client = client;
		PointerManager mgr = getInstance();
    	Pointer fromPtr = ptrBeingPressed;

		synchronized(mgr)
    	{
			// A drag with no press, hold or drag before it is ignored.
			if ((ptrBeingPressed == null) && (ptrBeingHeld == null)) {
				if (ptrBeingDragged == null)
					return;
			}
			else {
				// check if we're getting a drag from client that started the press

				ptrBeingDragged = ptrBeingPressed;
				if (ptrBeingHeld != null)
					ptrBeingDragged = ptrBeingHeld;
				if (ptrBeingDragged.client == client) {
					// that's okay
				}

				// forget the click and proceed to pointerDragged

				if (ptrBeingPressed != null)
					mgr.notify();
				// With the press cleared, run() finds nothing to repeat, so no hold or repeat
				// fires during a drag.
				ptrBeingHeld = ptrBeingPressed = null;
			}

			// update pointer codes to latest pointer position
			if (ptrBeingDragged != null)
				fromPtr = ptrBeingDragged;
			ptrBeingDragged = ptr;
		}

		if (fromPtr == null)
			return;

		if (ptrBeingDragged != null)
			ptrBeingDragged.client.handlePointerDrag(fromPtr, ptr);
	}

	/**
	 * Handle pointer release. Notifies the clients of the pressed, held and
	 * dragged pointer, if any.
	 */
	public static void pointerReleased(Pointer ptr, PointerClient client)
	{
		ptr.client = client;

		PointerClient pressClient = null;
		PointerClient heldClient = null;
		PointerClient dragClient = null;

    	PointerManager mgr = getInstance();
    	synchronized(mgr)
    	{
    		// Resets the counter so the next press starts with the 500 ms wait.
    		ptrPressedCount = 0;
    		if (ptrBeingPressed != null) {
				pressClient = ptrBeingPressed.client;
				ptrBeingPressed = null;
			}
			if (ptrBeingHeld != null) {
				heldClient = ptrBeingHeld.client;
				ptrBeingHeld = null;
			}
			if (ptrBeingDragged != null) {
				dragClient = ptrBeingDragged.client;
				ptrBeingDragged = null;
			}
       	}

		// Clients are called after the lock is released, in the order press, hold, drag.
		if (pressClient != null)
    		pressClient.handlePointerPressRelease(ptr);
		if (heldClient != null)
    		heldClient.handlePointerHeldDownRelease(ptr);
		if (dragClient != null)
    		dragClient.handlePointerDragRelease(ptr);
		synchronized(mgr) { mgr.notify(); }	// regardless of whether we've set the object to null,
											// let it go through another loop and notice the change
	}

	public void run()
	{
		long sleepTimeMs;
		Pointer ptrToRepeat;
		boolean interrupted = false;

		try {
			while (!Minuet.exiting)
			{
				PointerManager mgr = getInstance();

				// 1. while not interrupted, block until there is a pointer press

				synchronized(mgr) {
					// Block while we don't have an event
		        	while ((ptrBeingPressed == null || interrupted) && !Minuet.exiting) {
						interrupted = false;

						try { wait(); } catch (InterruptedException ignore) {
							interrupted = true;
						}
					}

					// 2. calculate for how long to wait
					if (ptrPressedCount == 0)
						sleepTimeMs = waitToBeginRepeatMs;
					else if (ptrPressedCount <= numSlowRepeats)
						sleepTimeMs = slowRepeatIntervalMs;
					else
						sleepTimeMs = fastRepeatIntervalMs;

					// increment the auto-repeat counter regardless of what pointer action we take
					// (repeat or nothing)
					ptrPressedCount ++;
				}

				long waitUpTime = System.currentTimeMillis() + sleepTimeMs;

				// 3. while not interrupted, sleep for the desired time

				while (!Minuet.exiting && (ptrBeingPressed != null)) {
					interrupted = false;
					try {
						Thread.sleep(sleepTimeMs);
					} catch (InterruptedException ignore) {
						sleepTimeMs = waitUpTime - System.currentTimeMillis();
						interrupted = true;

						if (System.currentTimeMillis() >= waitUpTime)
							break;
					}

					if (!interrupted)
						break;
				}

				// 4. check which pointer to repeat and repeat it

				ptrToRepeat = null;
				synchronized(mgr)
				{
					if (ptrBeingPressed != null)
						ptrToRepeat = ptrBeingPressed;
				}
				if (ptrToRepeat == null)
					continue;

				// At the first expiry the client is offered a hold. If it accepts, the press
				// becomes a hold and repeats stop, unless it was released meanwhile.
				if (ptrPressedCount == 1) {
					if (ptrToRepeat.client.handlePointerHeldDown(ptrToRepeat)) {
						synchronized(mgr)
						{
							if (ptrBeingPressed == ptrToRepeat) {
								ptrBeingHeld = ptrToRepeat;
								ptrBeingPressed = null;
								ptrPressedCount = 0;
							}
						}
						ptrToRepeat = null;
					}
				}
				if (ptrToRepeat != null)
					ptrToRepeat.client.handlePointerPress(ptrToRepeat);
			}
		}
		catch (Error e) { Globals.handleTrap(e); } catch (Exception e) {  Globals.handleTrap(e); } 

		// let a later getInstance() start a new thread
		if (!Minuet.exiting) instance = null;
	}

	/**
	 * Drops any gesture without calling any release handler.
	 */
	public static void refresh()
	{
		ptrBeingPressed = null;
		ptrBeingHeld = null;
		ptrBeingDragged = null;
	}
}
