package Sites;

import Main.Preferences;
import Main.RsManager;

import Utils.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Singleton class that handles all stored cookies. Keeps them loaded into
 * memory for speedy retrieval. Stores cookies into the RMS record store
 * "Cookies".
 */
public class CookieManager implements RecordComparator {

	private static final boolean DEBUG = false;

	private static String storeName = "Cookies";
	private static CookieManager instance = null;

	private Vector cookieJar;

	/**
	 * Instantiate the manager and loads cookies from storage if required.
	 */
	private CookieManager() {
		cookieJar = new Vector();
		// Stored cookies are loaded only when storeCookies is set, and at most numCookies of them.
		if (!Preferences.storeCookies) return;
		RecordStore rs = null;
		try {
			// load cookies from storage
			rs = RecordStore.openRecordStore(storeName, false);
			// Records come back in compare() order, most recently used first. Expired records are
			// skipped and do not count toward the cap.
			RecordEnumeration re = rs.enumerateRecords(null, this, false);
			while (re != null && re.hasNextElement()
					&& cookieJar.size() < Preferences.numCookies) {
				int recId = re.nextRecordId();
				byte[] data = rs.getRecord(recId);
				Cookie cookie = Cookie.deserialize(data);
				if (cookie.hasExpired()) continue;
				cookieJar.addElement(cookie);
			}
		} catch (RecordStoreException rse) {
			rse.printStackTrace();
		} finally {
			RsManager.closeStore(rs);
		}
	}

	/**
	 * Returns an instance of the CookieManager singleton. Creates one if there
	 * isn't one already.
	 */
	public synchronized static CookieManager getInstance() {
		if (instance == null) instance = new CookieManager();
		return instance;
	}

	/**
	 * Stores the given cookies. Replaces any old cookies with the same
	 * name and host.
	 */
	public static void setCookies(Cookie[] cookies) {
		CookieManager mgr = getInstance();
		synchronized (mgr) {
			// An expired incoming cookie still removes the stored cookie with the same name and
			// host, and is not added in its place. Each incoming cookie replaces at most one
			// stored cookie.
			for (int i = 0; i < cookies.length; i++) {
				// remove any previous cookies with same name and host
				Cookie c = getCookieByNameAndHost(cookies[i]);
				if (c != null) mgr.cookieJar.removeElement(c);
				// put this cookie in our jar unless it's expired
				if (!cookies[i].hasExpired()) mgr.addCookieToJar(cookies[i]);
			}
		}
	}

	/**
	 * Looks through the cookies to find cookies that match the given host and
	 * requested URL and returns those cookies.
	 * 
	 * @param host
	 *          The host we are requesting the URL from.
	 * @param path
	 *          The URL requested.
	 * @param connSecure
	 *          Whether we are connected securely (HTTPS).
	 * @return The matching cookies.
	 */
	public static Cookie[] getCookies(String host, String path,
			boolean connSecure) {
		// Returns null, not an empty array, both for an empty host and when nothing matches.
		if (StringHelper.isNull(host)) return null;

		CookieManager mgr = getInstance();
		synchronized (mgr) {
			// find matching cookies
			Vector tmpJar = new Vector();
			int numCookies = mgr.cookieJar.size();
			for (int i = 0; i < numCookies; i++) {
				Cookie cookie = (Cookie) mgr.cookieJar.elementAt(i);
				// isMatching() also updates lastUsed as a side effect.
				if (cookie.isMatching(host, path, connSecure)) tmpJar.addElement(cookie);
			}
			int numMatchingCookies = tmpJar.size();
			if (numMatchingCookies <= 0) return null;

			// copy matching cookies to a new array and return it
			Cookie[] matchingCookies = new Cookie[numMatchingCookies];
			// mark matching cookies as last used and move them to the front
			// of the jar
			for (int i = 0; i < numMatchingCookies; i++) {
				// Each match is moved to index 0 in turn, so the last match ends up first. The
				// front of the jar holds recently used cookies, and eviction takes from the end.
				matchingCookies[i] = (Cookie) tmpJar.elementAt(i);
				matchingCookies[i].markUse();
				mgr.cookieJar.removeElement(matchingCookies[i]);
				mgr.cookieJar.insertElementAt(matchingCookies[i], 0);
			}
			return matchingCookies;
		}
	}

	/**
	 * Removes the stored cookies.
	 */
	public static void deleteStoredCookies() {
		CookieManager mgr = getInstance();
		synchronized (mgr) {
			// delete cookie record store
			try {
				RecordStore.deleteRecordStore(storeName);
			} catch (RecordStoreException rse) {
				// do nothing
			}
		}
	}

	/**
	 * Removes all cookies.
	 */
	public static void deleteAllCookies() {
		CookieManager mgr = getInstance();
		synchronized (mgr) {
			deleteStoredCookies();
			mgr.cookieJar = new Vector();
		}
	}

	/**
	 * Looks through our cookie jar to see if there is a cookie with the same name
	 * and host as the one given. Ignores value.
	 */
	private static Cookie getCookieByNameAndHost(Cookie cookieRef) {
		// Reads the static instance directly. Callers must already have called getInstance() and
		// hold its lock.
		int numCookies = instance.cookieJar.size();
		for (int i = 0; i < numCookies; i++) {
			Cookie cookie = (Cookie) instance.cookieJar.elementAt(i);
			// The same name on the same domain; another host's cookie is another cookie.
			if (cookieRef.name.equals(cookie.name)
					&& cookieRef.domain.equals(cookie.domain)) return cookie;
		}
		return null;
	}

	private void addCookieToJar(Cookie cookie) {
		int numCookiesInJar = cookieJar.size();
		Vector removedCookies = null;
		// if the jar is full, remove some
		if (numCookiesInJar >= Preferences.numCookies) {
			// remove any cookies that have expired
			removedCookies = new Vector();
			for (int i = 0; i < numCookiesInJar; i++) {
				Cookie c = (Cookie) cookieJar.elementAt(i);
				if (c.hasExpired()) removedCookies.addElement(c);
			}
			// if no cookies have expired, remove the last cookie in the jar
			int numRemoved = removedCookies.size();
			if (numRemoved <= 0) {
				removedCookies.addElement(cookieJar.lastElement());
				numRemoved = 1;
			}
			for (int i = 0; i < numRemoved; i++) {
				Cookie c = (Cookie) removedCookies.elementAt(i);
				cookieJar.removeElement(c);
			}
		}
		// The new cookie is appended at the end, which is the first place eviction looks next
		// time.
		cookieJar.addElement(cookie);
	}

	/**
	 * For use in sorting of records.
	 */
	public int compare(byte[] rec1, byte[] rec2) {
		// A record too short to hold a long counts as time 0. A larger lastUsed precedes, giving
		// newest-first order.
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
		if (c1LastUsed > c2LastUsed)
			return RecordComparator.PRECEDES;
		return RecordComparator.FOLLOWS;
	}

	/**
	 * Saves the fresh cookies to the record store.
	 */
	public static void saveCookies() {
		// The whole store is deleted and rewritten. If opening or adding fails, the exception is
		// swallowed and the store may hold some cookies or none; it is closed either way. The jar
		// is read under the manager's lock.
		if (!Preferences.storeCookies) return;

		// first clear previous persisted cookies
		deleteStoredCookies();

		CookieManager mgr = getInstance();

		synchronized (mgr) {
			int numCookiesInJar = mgr.cookieJar.size();
			if (numCookiesInJar <= 0) return;
			RecordStore rs = null;
			try {
				rs = RecordStore.openRecordStore(storeName, true);
				// Records are written back to front, skipping expired and discard cookies. Load
				// order comes from compare(), not from record ids.
				for (int i = numCookiesInJar - 1; i >= 0; i--) {
					Cookie cookie = (Cookie) mgr.cookieJar.elementAt(i);
					if (cookie.hasExpired()) continue;
					if (cookie.discard) continue;
					byte[] ba = cookie.serialize();
					rs.addRecord(ba, 0, ba.length);
				}
			} catch (RecordStoreException rse) {
				// do nothing
			} finally {
				RsManager.closeStore(rs);
			}
		}
	}

	public static int getNumCookies() {
		CookieManager mgr = getInstance();
		synchronized (mgr) {
			return mgr.cookieJar.size();
		}
	}

}
