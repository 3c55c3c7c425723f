package Views;

import javax.microedition.lcdui.Canvas;

import Main.Globals;
import Main.Minuet;
import Main.Platform;

/**
 * One background thread times hold and auto-repeat for a single key. The shared static state is
 * changed under the instance lock.
 */
public class KeyManager implements Runnable
{

	private static final boolean DEBUG = false;

	/**
	 * After 500 ms comes the hold offer or first repeat. The next 8 repeats come every 200 ms,
	 * then every 50 ms.
	 */
	private static final int textInputMs = 750;
	private static final int waitToBeginRepeatMs = 500;
	private static final int slowRepeatIntervalMs = 200;
	private static final int fastRepeatIntervalMs = 50;
	private static final int numSlowRepeats = 8;

	private static Key keyBeingPressed = null;
	private static Key keyBeingHeld = null;
	private static int autoRepeatCount = 0;

	private static KeyManager instance = null;

	private Thread thread;

	private KeyManager()
	{
		keyBeingPressed = null;
		keyBeingHeld = null;
		autoRepeatCount = 0;

		thread = new Thread(this);
		thread.setPriority(Thread.MAX_PRIORITY - 1);
        thread.start();
	}

	private static synchronized KeyManager getInstance()
	{
		if (instance == null)
			instance = new KeyManager();
		return instance;
	}

	/**
	 * Handle key presses. If a key is already pressed or held, any further
	 * key presses are ignored. The ending action, here called a key-release among
	 * other things, is made by keyReleased for this key press.
	 */
	public static void keyPressed(Key key, KeyClient client)
	{
		// Only one key is tracked. Presses while another key is down are dropped and get no
		// release.
		if ((keyBeingPressed != null) || (keyBeingHeld != null))
			return;

		// discard any passed in previous events, and set to the new one
		// assumption here is that no other threads are manipulating
		// keyBeingPressed or keyBeingHeld

		key.client = client;
		KeyManager mgr = getInstance();

    	synchronized(mgr)
    	{
			autoRepeatCount = 0;
			keyBeingPressed = key;
			keyBeingHeld = null;
			// Wakes run() so it starts timing this press.
			mgr.notify();
   		}

    	// Called after the lock is released, so client code never runs while holding it.
    	client.handleKeyPress(key);
	}

	/**
	 * Handle key release. Notifies the clients of the pressed and of the
	 * held key, if any.
	 */
	public static void keyReleased(Key key, KeyClient client)
	{
		key.client = client;

		KeyClient repeatClient = null;
		KeyClient heldClient = null;

    	KeyManager mgr = getInstance();
    	synchronized(mgr)
    	{
			// A pressed key gets handleKeyPressRelease and a held key gets
			// handleKeyHeldDownRelease. Both calls come after the lock is released. The release
			// of a dropped press, another key, ends nothing.
			if (keyBeingPressed != null && keyBeingPressed.code == key.code) {
				repeatClient = keyBeingPressed.client;
				keyBeingPressed = null;
			}
			if (keyBeingHeld != null && keyBeingHeld.code == key.code) {
				heldClient = keyBeingHeld.client;
				keyBeingHeld = null;
			}
       	}
		if (repeatClient != null)
    		repeatClient.handleKeyPressRelease(key);
		if (heldClient != null)
    		heldClient.handleKeyHeldDownRelease(key);
	}

	public void run()
	{
		long sleepTimeMs;
		Key keyToRepeat;
		boolean interrupted = false;

		try
		{
			while (!Minuet.exiting) {
				KeyManager mgr = getInstance();

				// 1. while not interrupted, block until there is a key press

				synchronized(mgr)
				{
					// Block while we don't have an event
		        	while ((keyBeingPressed == null || interrupted) && !Minuet.exiting) {
						// An interrupt during wait() forces one more wait before timing starts.
						interrupted = false;

						try { wait(); } catch (InterruptedException ignore) {
							interrupted = true;
						}
					}

					// 2. calculate for how long to wait
					// if this is text input mode, keep waiting for each key
					if (Minuet.textInputMode && !Platform.isDeleteKey(keyBeingPressed) &&
							keyBeingPressed.action != Canvas.UP &&
							keyBeingPressed.action != Canvas.DOWN &&
							keyBeingPressed.action != Canvas.LEFT &&
							keyBeingPressed.action != Canvas.RIGHT)
						sleepTimeMs = textInputMs;
					// otherwise, do shorter auto-repeat waits
					else if (autoRepeatCount == 0)
						sleepTimeMs = waitToBeginRepeatMs;
					else if (autoRepeatCount <= numSlowRepeats)
						sleepTimeMs = slowRepeatIntervalMs;
					else
						sleepTimeMs = fastRepeatIntervalMs;

					// increment the auto-repeat counter regardless of what key action we take
					// (repeat or nothing)
					autoRepeatCount ++;
				}

				// This is a fixed deadline, so an interrupted sleep resumes only for the time that
				// is left.
				long waitUpTime = System.currentTimeMillis() + sleepTimeMs;

				// 3. while not interrupted, sleep for the desired time

				while (!Minuet.exiting && (keyBeingPressed != null))
				{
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

				// 4. check which key to repeat and repeat it

				keyToRepeat = null;
				synchronized(mgr)
				{
					// If the key was released during the sleep, nothing fires.
					if ((keyBeingPressed != null) && (autoRepeatCount > 0))
						keyToRepeat = keyBeingPressed;
				}
				if (keyToRepeat == null)
					continue;

				// At the first expiry the client is offered a hold. If it accepts, the key becomes
				// held and repeats stop, unless it was released meanwhile. Otherwise the press is
				// delivered again as a repeat.
				if (autoRepeatCount == 1) {
					if (keyToRepeat.client.handleKeyHeldDown(keyToRepeat)) {
						synchronized(mgr)
						{
							if (keyBeingPressed == keyToRepeat) {
								keyBeingHeld = keyToRepeat;
								keyBeingPressed = null;
								autoRepeatCount = 0;
							}
						}
						keyToRepeat = null;
					}
				}
				if (keyToRepeat != null)
					keyToRepeat.client.handleKeyPress(keyToRepeat);
			}
		}
		catch (Error e) { Globals.handleTrap(e); } catch (Exception e) {  Globals.handleTrap(e); } 

		// let a later getInstance() start a new thread
		if (!Minuet.exiting) instance = null;
	}
}
