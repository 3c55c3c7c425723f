package Utils;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Screens.ActivationForm;

/**
 * This class starts a thread that shows the activation screen at regular
 * intervals while in demo mode, but only if the user is not in the process
 * of downloading something and is not currently looking at the nag screen.
 */
public class Nagger implements Runnable
{
	//---------------------------------------------------------------------------
	// Instance variables.
	//---------------------------------------------------------------------------
	
	private static Nagger instance = null;
	
	// The nag info message screen.
	private static ActivationForm actScreen = null;
	
	
	//---------------------------------------------------------------------------
	// Constructor/initializer.
	//---------------------------------------------------------------------------

	/**
	 * Can't be instantiated directly.
	 */
	private Nagger()
	{
	}

	
	/**
	 * Starts the thread.
	 */
	public static void go() 
	{
		if (instance == null)
		{
			instance = new Nagger();
			Thread t = new Thread(instance);
			t.start();
		}
	}
	
	
	//---------------------------------------------------------------------------
	// Operational methods.
	//---------------------------------------------------------------------------
	
	/**
	 * Nags the user if he isn't downloading or currently on the nag screen.
	 */
	public void run()
	{
		try
		{
			while (Preferences.isDemo() && !Minuet.exiting)
			{
				// Wait five minutes.  (But only ten seconds
				// if pages are downloading.)
				int downloadingCount = Minuet.numPagesLoading;
				try
				{
					if (downloadingCount > 0)
						Thread.sleep(10000);
					else
						Thread.sleep(300000);
				}
				catch (InterruptedException e)
				{
				}
				
				// Stop if no longer in demo mode.
				if (!Preferences.isDemo())
					return;
				
				// Check if downloading.
				if (downloadingCount <= 0)
				{
					// Check if currently not on nag screen.
					if (actScreen == Minuet.getCurrScreen())
						continue;
					
					// Check if paused.
					if (Minuet.paused)
						continue;
					
					// Nag the user.
					actScreen =new ActivationForm
						(LocalizationSupport.getMessage("L101"), 
						 Globals.getNagMessage(), false);
					Minuet.showNewScreen(actScreen);
				}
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
