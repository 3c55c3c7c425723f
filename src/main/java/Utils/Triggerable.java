package Utils;

/**
 * A triggerable object executes a method when a trigger is fired off.
 * Include additional discrete functionality for an object without
 * building it into the base class.
 */
public interface Triggerable
{
	/**
	 * Performs a discrete operation using an arbitrarily-specified parameter.
	 * 
	 * @param parm Value passed in.
	 */
	void trigger (Object parm);
}
