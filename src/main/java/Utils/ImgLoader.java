package Utils;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Segments.ImgSegment;

/**
 * This class extends the Runnable class, which allows it to be a thread.  
 * Once created, this thread will loop processing requests that image segments 
 * place on its queue.
 */
public class ImgLoader implements Runnable
{
	//---------------------------------------------------------------------------
	// Constants.
	//---------------------------------------------------------------------------
	
	// Debug.
	private static final boolean DEBUG = false;
	
	
	//---------------------------------------------------------------------------
	// Class variables.
	//---------------------------------------------------------------------------
	
	/**
	 * Counts the stop requests sent to the image loader thread.  The thread
	 * continues normally as long as this number equals the stop server counter.
	 */
	public static int stopReqCount = 0;
	
	/**
	 * The stop server counter tracks the number of times the thread has
	 * stopped.  (The stop request count is used to determine if an 
	 * image segment on the queue requests that the thread stop temporarily.)
	 */
	public static int stopServCount = 0;
	
	
	//---------------------------------------------------------------------------
	// Instance variables.
	//---------------------------------------------------------------------------
	
	// The singleton handle to the image loader.
	private static ImgLoader instance = null;
	
	// Queue on which to place the request.
	private static Queue iSegQueue = null;
	
	// The thread handle.
	private Thread thread;
	
	
	//---------------------------------------------------------------------------
	// Constructor/initialization.
	//---------------------------------------------------------------------------
	
	/**
	 * Creates and starts a thread to process image loading requests.
	 */
	public ImgLoader() 
	{
		// Create a queue.
		iSegQueue = new Queue();
		
		// Create and start the thread.
		thread = new Thread(this);
		thread.setPriority(Thread.MIN_PRIORITY + 1);
		thread.start();
	}
	
	
	/**
	 * Returns the (singleton) image loader.
	 */
	public static synchronized ImgLoader getInstance()
	{
		try
		{
			if (instance == null)
			{
				instance = new ImgLoader();
			}
		}
		catch (Error e)
		{
			Globals.handleTrap(e);
		}
		catch (Exception e)
		{
			Globals.handleTrap(e);
		}
		
		return instance;
	}


	//---------------------------------------------------------------------------
	// Interface methods.
	//---------------------------------------------------------------------------
	
	/**
	 * Loads an img from the web or disk.  The call is non-blocking; the
	 * request is handed to the loader thread.
     * 
     * @param iSeg Img segment requesting an image.
	 */
	public void loadAndAppendImage (ImgSegment iSeg, boolean fitted)
	{
		// Act as if image is being downloaded.
		iSeg.loading = true;
		iSeg.toLoadFitted = fitted;
		iSeg.tmpImage = iSeg.icon;
		iSeg.text = LocalizationSupport.getMessage("L141");
		iSeg.icon = Minuet.imgIcon;
		iSeg.imgLoaded = false;
		iSeg.view.getMainSection().appendAgain(iSeg);
		
		// Queue the request for an image.  Use a lock around the get to ensure
		// that it doesn't get pre-empted and cause multiple threads to 
		// simultaneously access the queue.
		synchronized (iSegQueue)
		{
			iSegQueue.send(iSeg);
			iSegQueue.notify();
		}
	}
	
	
	/**
	 * This thread starts by checking the queue of segments and loading images
	 * for the segments as needed.
	 */
	public void run() 
	{
		try
		{
			// Continue indefinitely.
			while (!Minuet.exiting && Thread.currentThread() == thread)
			{
				// Check queue for requests.
				ImgSegment img = null;
				synchronized (iSegQueue)
				{
					// Keep trying until queue is not empty.
					while (iSegQueue.size() <= 0 && !Minuet.exiting)
					{
						try
						{
							iSegQueue.wait();
						}
						catch (InterruptedException e)
						{
						}
					}
					img = (ImgSegment) iSegQueue.tryReceive();

					// Check if a stop request has been sent.
					if (stopServCount != stopReqCount && img == null)
					{
						stopServCount++;
						continue;
					}
				}

				// Process image load request.
				
				// In load image mode 1, wait while any pages are loading
				// so page downloads take priority.
				while (Preferences.loadImageMode == Preferences.LOAD_IMAGE_AFTER_TEXT && 
					   Minuet.numPagesLoading > 0 &&
					   !Minuet.exiting)
				{
					Thread.sleep(1000);
				}
				
				// Load image in a bubble in case we need to free heap memory and
				// try again.
				boolean reload = false;
				do
				{
					reload = false;
					
					// Process image load request.
					try
					{
						// Process the image.
						img.load();
						
						img.loading = false;
						img = null;
					}
					catch (Error e)
					{
						// Free memory and retry if image fails.
						if (Minuet.freeBottomScreen())
						{
							reload = true;
						}
						else
						{
							Globals.handleTrap(e);
							img.loading = false;
						}
					}
					catch (Exception e)
					{
						Globals.handleTrap(e);
						img.loading = false;
					}
				}
				while (reload && !Minuet.exiting);
			}
		}
		catch (Error e)
		{
			Globals.handleTrap(e);
		}
		catch (Exception e)
		{
			Globals.handleTrap(e);
		}
		
		// Allow a new loader to be created unless exiting.
		if (!Minuet.exiting)
		{
			instance = null;
		}
	}
	
	
	/**
	 * A request sent to stop the image loading thread temporarily.
	 */
	public void stopLoading()
	{
		try
		{
			synchronized (iSegQueue)
			{
				stopReqCount++;
				iSegQueue.send(null);
				iSegQueue.notify();
			}
		}
		catch (Error e)
		{
			Globals.handleTrap(e);
		}
		catch (Exception e)
		{
			Globals.handleTrap(e);
		}
	}
}
