/*
 * Pointer callbacks; a true return from handlePointerHeldDown makes PointerManager turn the press
 * into a hold.
 */
package Views;

public interface PointerClient
{
	public boolean handlePointerPress(Pointer ptr);

	public boolean handlePointerPressRelease(Pointer ptr);

	public boolean handlePointerHeldDown(Pointer ptr);

	public boolean handlePointerHeldDownRelease(Pointer ptr);

	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr);

	public boolean handlePointerDragRelease(Pointer ptr);
}
