/*
 * Key callbacks; a true return from handleKeyHeldDown makes KeyManager treat the press as a hold.
 */
package Views;

public interface KeyClient
{
	public boolean handleKeyPress(Key key);

	public boolean handleKeyPressRelease(Key key);

	public boolean handleKeyHeldDown(Key key);

	public boolean handleKeyHeldDownRelease(Key key);
}
