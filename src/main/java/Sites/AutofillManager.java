package Sites;

import Main.Preferences;
import Main.RsManager;

import Tags.Inputs.InputTag;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Singleton that keeps autofills in memory, capped at Preferences.numAutofills. It persists them
 * to the RMS record store "Autofills".
 */
public class AutofillManager implements RecordComparator {

	private static final boolean DEBUG = false;

	private static String storeName = "Autofills";
	private static AutofillManager instance = null;

	private Vector autofills;

	/**
	 * Instantiate the manager.
	 */
	private AutofillManager() {
		autofills = new Vector();
		// A limit of zero or less turns the feature off, so nothing is loaded.
		if (Preferences.numAutofills <= 0) return;
		RecordStore rs = null;
		try {
			// load autofills from storage
			rs = RecordStore.openRecordStore(storeName, false);
			// Records come back in compare() order, most recently used first, so the size cap
			// keeps the newest ones. Each goes to the front, so the list is oldest first, as
			// setAutofill keeps it.
			RecordEnumeration re = rs.enumerateRecords(null, this, false);
			while (re != null && re.hasNextElement()
					&& autofills.size() < Preferences.numAutofills) {
				int recId = re.nextRecordId();
				byte[] data = rs.getRecord(recId);
				Autofill af = Autofill.deserialize(data);
				autofills.insertElementAt(af, 0);
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			RsManager.closeStore(rs);
		}
	}

	/**
	 * Returns the singleton instance of the autofill manager.
	 */
	private synchronized static AutofillManager getInstance() {
		if (instance == null) instance = new AutofillManager();
		return instance;
	}

	/**
	 * Create a new Autofill object and replace any old objects
	 * with same attributes.
	 */
	public static void setAutofill(String uri, InputTag it) {
		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			// getAutofill locks mgr again, which works because Java monitors are reentrant. A
			// matching entry is replaced by a new one holding the current value and time.
			Autofill af = getAutofill(uri, it);
			if (af != null) mgr.autofills.removeElement(af);
			af = new Autofill(uri, it);
			mgr.autofills.addElement(af);

			// make sure we don't have too many autofills
			while (
					!mgr.autofills.isEmpty() &&
					mgr.autofills.size() > Preferences.numAutofills) {
				mgr.autofills.removeElementAt(0);
			}
		}
	}

	/**
	 * Find an Autofill if it matches the given URI and input field.
	 */
	public static Autofill getAutofill(String uri, InputTag it) {
		// can't do anything with a null
		if (it == null) return null;

		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			// find a matching autofill
			int numAutofills = mgr.autofills.size();
			for (int i = 0; i < numAutofills; i++) {
				Autofill af = (Autofill) mgr.autofills.elementAt(i);
				if (af.isMatching(uri, it)) return af;
			}
			return null;
		}
	}

	/**
	 * Removes the stored autofills.
	 */
	public static void deleteStoredAutofills() {
		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			// delete autofill record store
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException rse) {
				// do nothing
			}
		}
	}

	/**
	 * Removes all autofills.
	 */
	public static void deleteAllAutofills() {
		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			deleteStoredAutofills();
			mgr.autofills = new Vector();
		}
	}

	/**
	 * For use in sorting of records.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		// A record too short to hold a long counts as time 0, so it sorts after every real
		// timestamp.
		long c1LastUsed = 0, c2LastUsed = 0;

		ByteArrayInputStream bais1 = new ByteArrayInputStream(rec1);
		DataInputStream dis1 = new DataInputStream(bais1);
		ByteArrayInputStream bais2 = new ByteArrayInputStream(rec2);
		DataInputStream dis2 = new DataInputStream(bais2);

		try {
			c1LastUsed = dis1.readLong();
			c2LastUsed = dis2.readLong();
		} catch (IOException ioe) {
			// do nothing
		}

		// compare times
		if (c1LastUsed == c2LastUsed)
			return RecordComparator.EQUIVALENT;
		// A larger lastUsed precedes, which gives newest-first order.
		if (c1LastUsed > c2LastUsed)
			return RecordComparator.PRECEDES;
		return RecordComparator.FOLLOWS;
	}

	/**
	 * Saves the Autofill items to the record store.
	 */
	public static void saveAutofills() {
		// The whole store is deleted and then rewritten from the in-memory list.
		if (Preferences.numAutofills <= 0) return;

		// first clear previously persisted autofills
		deleteStoredAutofills();

		AutofillManager mgr = getInstance();

		int numAutofills = mgr.autofills.size();
		if (numAutofills <= 0) return;
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(storeName, true);
			// Records are written from the last index to the first. Load order comes from
			// compare(), not from record ids.
			for (int i = numAutofills - 1; i >= 0; i--) {
				Autofill af = (Autofill) mgr.autofills.elementAt(i);
				byte[] ba = af.serialize();
				rs.addRecord(ba, 0, ba.length);
			}
		} catch (RecordStoreException rse) {
			// do nothing
		} finally {
			RsManager.closeStore(rs);
		}
	}

	public static int getNumAutofills() {
		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			return mgr.autofills.size();
		}
	}

	public static void adjustNumAutofills(int numAutofills) {
		AutofillManager mgr = getInstance();
		synchronized (mgr) {
			if (mgr.autofills != null) {
				// reduce number of Autofill items
				while (mgr.autofills.size() > numAutofills)
					mgr.autofills.removeElementAt(0);
			}
		}
	}

}
