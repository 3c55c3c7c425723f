package Utils;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;

/**
 * All screens in the application must be navigatable so the navigator
 * controlling screen flow can properly display them and handle 
 * transitions between them.
 */
public interface Navigatable
{
	/**
	 * Refreshes the screen.
	 * 
	 * @return  Refreshed navigate object.
	 */
	public Navigatable refresh();
	
	
	/**
	 * Free the non-grid resources on the screen to save memory before
	 * going back.
	 */
	public void freeResources();
	
	
	/**
	 * Tell the navigator if the screen allows tabbing.
	 */
	public boolean isTabbable();
	
	
	/**
	 * Performs a periodic task.
	 */
	public void handleTick();
	
	
	/**
	 * Returns a name for the navigatable screen.
	 */
	public String getName();
	
	
	/**
	 * Properly handles any commands associated with the navigatable screen.
	 * 
	 * @param key Command to process.
	 * @param displayable Item from which command originated.
	 */
	public void handleCommandAction(Command key, Displayable displayable);
}
