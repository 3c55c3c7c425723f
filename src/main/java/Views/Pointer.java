/*
 * Pointer coordinates plus a client and an event, which start as null and -1 until they are set.
 */
package Views;

public class Pointer
{
	public static final int PRESSED = 0;
	public static final int DRAGGED = 1;
	public static final int RELEASED = 2;

	public int x;
	public int y;

	public PointerClient client;
	public int event;

	public Pointer(int x, int y)
	{
		this.x = x;
		this.y = y;

		client = null;
		event = -1;
	}
}
