package Sites;

import Tags.FormTag;
import Tags.Inputs.InputTag;

import Utils.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Class that stores the field attributes of an InputTag object.
 */
public class Autofill {

	/**
	 * All fields start as "" from clear(), and the constructor copies an attribute only when it is
	 * non-null, so missing form or input attributes are stored as "" rather than null.
	 */
	private String uri, formAction, formId, formMethod, inputId, inputType,
										inputName, inputValue;
	private long lastUsed;

	/**
	 * Captures the form and input attributes of the given field together with its current value.
	 * The input must have a non-null formTag, which is dereferenced without a check.
	 */
	public Autofill(String uri, InputTag it) {
		// initialize all vars with default values
		clear();

		this.uri = uri;
		FormTag form = it.formTag;
		if (form.attrAction != null)
			formAction = form.attrAction;
		if (form.attrId != null)
			formId = form.attrId;
		if (form.attrMethod != null)
			formMethod = form.attrMethod;
		if (it.attrId != null)
			inputId = it.attrId;
		if (it.attrName != null)
			inputName = it.attrName;
		if (it.attrType != null)
			inputType = it.attrType;
		if (it.attrValue != null)
			inputValue = it.attrValue;
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Used by the static <tt>deserialize(byte[])</tt> method for recreating a
	 * Autofill object that were serialized with byte representation.
	 * 
	 * @see #deserialize(byte[])
	 */
	private Autofill() {
		clear();
	}

	private void clear() {
		uri = "";
		formAction = "";
		formId = "";
		formMethod = "";
		inputId = "";
		inputType = "";
		inputName = "";
		inputValue = "";
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Reconstructs a Autofill object from the byte array that was the result
	 * of a previous <tt>serialize()</tt> call.
	 * 
	 * @param data The data previously stored using the <tt>serialize()</tt> method.
	 * @return The reconstructed object.
	 * @see #serialize()
	 */
	public static Autofill deserialize(byte[] data) {
		Autofill af = new Autofill();
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		// The read order must mirror the write order in serialize(). If the data is truncated, the
		// IOException is swallowed and every field not yet read keeps its value from clear().
		try {
			af.lastUsed = dis.readLong();
			af.uri = dis.readUTF();
			af.formAction = dis.readUTF();
			af.formId = dis.readUTF();
			af.formMethod = dis.readUTF();
			af.inputId = dis.readUTF();
			af.inputType = dis.readUTF();
			af.inputName = dis.readUTF();
			af.inputValue = dis.readUTF();
		} catch (IOException ioe) {
			// do nothing
		}
		
		return af;
	}

	/**
	 * Serializing this <tt>Autofill</tt> object into a byte array which could be
	 * reversed into a <tt>Autofill</tt> object using the <tt>deserialize()</tt> method.
	 * 
	 * @see #deserialize(byte[])
	 */
	public byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// This order is the record format shared with deserialize(). lastUsed must stay first
			// because AutofillManager.compare() reads only the leading long to sort records.
			dos.writeLong(lastUsed);
			dos.writeUTF(uri);
			dos.writeUTF(formAction);
			dos.writeUTF(formId);
			dos.writeUTF(formMethod);
			dos.writeUTF(inputId);
			dos.writeUTF(inputType);
			dos.writeUTF(inputName);
			dos.writeUTF(inputValue);
			dos.flush();
		} catch (IOException ioe) {
			// do nothing
		}
		
		// Returns whatever bytes were written before any IOException.
		return baos.toByteArray();
	}

	/**
	 * Display this Autofill object as a string.
	 * 
	 * @return This Autofill as a string.
	 */
	public String toString() {
		String result = 
				"uri = "         + uri        + "\n" +
			  "formAction = "  + formAction + "\n" +
			  " formId = "     + formId     + "\n" +
			  " formMethod = " + formMethod + "\n" +
			  " inputId = "    + inputId    + "\n" +
			  " inputType = "  + inputType  + "\n" +
			  " inputName = "  + inputName  + "\n" +
			  " inputValue = " + inputValue + "\n" +
			  " last used = "  + StringHelper.timeToDate(lastUsed) + "\n";
		return result;
	}

	/**
	 * Returns the value stored for this Autofill object.
	 * 
	 * @return The value stored for this Autofill object.
	 */
	public String getValue() {
		return inputValue;
	}

	/**
	 * Checks if the given InputTag and the URI match the settings
	 * stored for this Autofill object.
	 * 
	 * @param uri The URI to check for match.
	 * @param it The InputTag to check for match.
	 * @return A flag indicating if the two given objects match.
	 */
	public boolean isMatching(String uri, InputTag it) {
		// autofill only works for type=text/password
		if (!it.attrType.equals("text") && !it.attrType.equals("password"))
			return false;

		FormTag form = it.formTag;
		// All seven location fields must match. inputValue and lastUsed are not compared, so a
		// match is found no matter what value was saved.
		if (
				StringHelper.equals(uri,           this.uri)          &&
				StringHelper.equals(form.attrAction, formAction)      &&
				StringHelper.equals(form.attrId,     formId)          &&
				StringHelper.equals(form.attrMethod, formMethod)      &&
				StringHelper.equals(it.attrId,       inputId)         &&
				StringHelper.equals(it.attrName,     inputName)       &&
				StringHelper.equals(it.attrType,     inputType)
				)
			return true;

		return false;
	}

	/**
	 * Mark this <tt>Autofill</tt> object as used.
	 */
	public void markUse() {
		lastUsed = System.currentTimeMillis();
	}

}
