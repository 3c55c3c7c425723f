package Utils;

import java.io.IOException;

/**
 * Storable enables an object to be serialized and deserialized for storage
 * in the record store.
 */
public abstract class Storable
{
	//---------------------------------------------------------------------------
	// Instance variables.
	//---------------------------------------------------------------------------
	
	// Optional field tracks a record id, so object can fill needed fields on record store update.
	public int recId = -1;

	
	//---------------------------------------------------------------------------
	// Serialization/deserialization interface. 
	//---------------------------------------------------------------------------
	
	/**
	 * Converts an object to a byte array so it can be stored in the recorde store.
	 * 
	 * @return		The byte array representation of the file.
	 * @exception	IOException If there is a problem writing data to a byte array.
	 */
	public abstract byte[] serialize() throws java.io.IOException;
	
	
	
	/**
	 * Loads the contents of a byte array into the object.
	 * 
	 * @return		true if deserializaton was successful.
	 * @exception	IOException If there is a problem reading data from a byte array.
	 */
	public abstract boolean deserialize (byte[] data) throws IOException;
}
