/*
 * Holds a key's code, game action and name; client and event start as null and -1, and getCopy
 * leaves them that way.
 */
package Views;

public class Key
{
	public static final int PRESSED = 0;
	public static final int RELEASED = 1;

	public int code;
	public int action;
	public String name;

	public KeyClient client;
	public int event;

	public Key(int keyCode, int gameAction, String keyName)
	{
		code = keyCode;
		action = gameAction;
		name = keyName;

		client = null;
		event = -1;
	}

	public Key getCopy() { return new Key(code, action, name); }
}
