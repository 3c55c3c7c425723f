/*
 * Keeps the app's preferences and site lists in memory and mirrors them in one record store named
 * by rsName. readRecords loads record 1 as the preferences and every other record as a site list.
 * When fewer than two records exist or any read fails, it falls back to initRecords, which deletes
 * the store and writes defaults. The static fields are shared state: the list vector holds the
 * quick list at index 0 and the other lists after it. Each mutator changes memory first and then
 * rewrites or deletes the matching record through updateRecord or deleteRecord, which open and
 * close the store on every call.
 */
package Main;

import Sites.Site;
import Sites.SiteList;

import Utils.LocalizationSupport;
import Utils.Storable;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * 
 * This class helps to manage the persistent data on the 
 * device
 * 
 */
public class RsManager {
	private static String rsName = "Settings";

	/**
	 * Id that readRecords parses as the preferences; every other id is parsed as a site list.
	 */
	private static final int RECID_PREFERENCES = 1;

	// Persisted data;
	private static Preferences preferences = null;
	private static SiteList quicklist = null;
	/**
	 * Quick list at index 0 and the remaining lists from index 1, as readRecords and
	 * resetAllSiteLists build it.
	 */
	private static Vector sitelists = new Vector();

	
	private RsManager() {
		
	}

	
	/**
	 * Must run before the getters, which return null or an empty vector until this or initRecords
	 * has filled the fields.
	 */
	public static void readRecords() {
		boolean recordsOK = true;
		RecordStore rs = null;
		
		try {
			rs = RecordStore.openRecordStore(rsName, true);

			// Fewer than two records means there is not both a preferences record and a list, so
			// the store is closed and rebuilt with defaults instead of parsed.
			if (rs.getNumRecords() < 2) {
				rs.closeRecordStore();
				initRecords();
				return;
			}
			
			if (Minuet.splash != null && Minuet.splash.isShown()) {
				Minuet.splash.setTitle(LocalizationSupport.getMessage("L120"));
			}

			preferences = new Preferences(rs.getRecord(RECID_PREFERENCES));
			// The id is kept so updatePreferences overwrites this record rather than adding a new
			// one.
			preferences.recId = RECID_PREFERENCES;
			RecordEnumeration re = rs.enumerateRecords(null, null, false);
			
			while (re.hasNextElement()) {
				int recId = re.nextRecordId();

				if (recId == RECID_PREFERENCES) {
					continue;
				}

				SiteList sl = new SiteList(rs.getRecord(recId));
				// Likewise for each list: updateRecord and deleteRecord act on this id.
				sl.recId = recId;
				
				if (Minuet.splash != null && Minuet.splash.isShown()) {
					Minuet.splash.setTitle(LocalizationSupport.getMessage("L118") + " " + sl.getName() + 
							" " + LocalizationSupport.getMessage("L117"));
				}
				
				// Matched on the fixed name, not a localized one, since resetAllSiteLists creates
				// the quick list under this exact name.
				if (sl.getName().equals("QuickList")) {
					quicklist = sl;
				} else {
					// Starting at 0 keeps the vector sorted while the quick list is held aside;
					// loaded names "News" then "Business" give Business, News.
					addSiteList(sl, 0);
				}
			}

			// Put in front only after the loop so the sorted inserts never compare against it; the
			// example becomes QuickList, Business, News.
			sitelists.insertElementAt(quicklist, 0);
			rs.closeRecordStore();
			// Cleared so the close below runs only when an exception left the store open.
			rs = null;
		} catch (RecordStoreNotFoundException e) {
			recordsOK = false;
		} catch (Error e) {
			Globals.handleTrap(e);
			recordsOK = false;
		} catch (Exception e) {
			Globals.handleTrap(e);
			recordsOK = false;
		}

		if (rs != null) {
			try {
				rs.closeRecordStore();
			} catch (RecordStoreNotOpenException e) {
				e.printStackTrace();
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}

		// Any failure, including one bad record, replaces all stored data with the defaults.
		if (!recordsOK) {
			initRecords();
		}
	}
	

	private static void initRecords() {
		try {
			// Incase we are here because of corruption, this will
			// help clean things up
			RecordStore.deleteRecordStore(rsName);
		} catch (RecordStoreNotFoundException e) {
			e.printStackTrace();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}

		if (Minuet.splash != null && Minuet.splash.isShown()) {
			Minuet.splash.setTitle(LocalizationSupport.getMessage("L116"));
		}

		// Preferences are written before any list, so on the store recreated after the delete they
		// receive the first record id, which readRecords expects for them.
		preferences = Preferences.getDefault();
		updateRecord(preferences);
		
		if (Minuet.splash != null && Minuet.splash.isShown()) {
			Minuet.splash.setTitle(LocalizationSupport.getMessage("L115"));
		}
		
		resetAllSiteLists();
	}
	

	public static Preferences getPreferences() {
		return preferences;
	}
	

	public static SiteList getQuickList() {
		return quicklist;
	}


	/**
	 * Linear search by exact name; a null name matches nothing, and the first of several equal
	 * names wins.
	 */
	public static SiteList getSiteList(String listName) {
		for (int i = 0; i < sitelists.size(); i++) {
			SiteList sl = (SiteList) sitelists.elementAt(i);

			if (listName != null && sl.getName().equals(listName)) {
				return sl;
			}
		}

		return null;
	}


	/**
	 * Returns the live vector, so callers changing it change the manager's lists without any
	 * record being written.
	 */
	public static Vector getAllSiteLists() {
		return sitelists;
	}


	/**
	 * Resets the loaded site lists
	 */
	public static void resetAllSiteLists() {
		// Each loaded list's record is removed before the vector is cleared, so no stale record is
		// read back later as an extra list.
		for (int i = 0; i < sitelists.size(); i++) {
			SiteList sl = (SiteList) sitelists.elementAt(i);
			deleteRecord(sl);
		}

		sitelists.removeAllElements();
		quicklist = new SiteList("QuickList");
		quicklist.resetQuickList();
		sitelists.addElement(quicklist);
		updateRecord(quicklist);

		if (!Preferences.isDemo()) {
			SiteList sports = new SiteList(LocalizationSupport.getMessage("L114"));
			sports.resetSports();
			// Every default list goes in at index 1, right behind the quick list, so the last
			// inserted ends up first: QuickList, business, entertainment, info, news, search,
			// shopping, sports. They are not name-sorted here, but a later readRecords sorts them.
			sitelists.insertElementAt(sports, 1);
			updateRecord(sports);
			SiteList shopping = new SiteList(LocalizationSupport.getMessage("L113"));
			shopping.resetShopping();
			sitelists.insertElementAt(shopping, 1);
			updateRecord(shopping);
			SiteList search = new SiteList(LocalizationSupport.getMessage("L112"));
			search.resetSearch();
			sitelists.insertElementAt(search, 1);
			updateRecord(search);
			SiteList news = new SiteList(LocalizationSupport.getMessage("L111"));
			news.resetNews();
			sitelists.insertElementAt(news, 1);
			updateRecord(news);
			SiteList info = new SiteList(LocalizationSupport.getMessage("L110"));
			info.resetInfo();
			sitelists.insertElementAt(info, 1);
			updateRecord(info);
			SiteList entertainment = new SiteList(LocalizationSupport.getMessage("L109"));
			entertainment.resetEntertainment();
			sitelists.insertElementAt(entertainment, 1);
			updateRecord(entertainment);
			SiteList business = new SiteList(LocalizationSupport.getMessage("L108"));
			business.resetBusiness();
			sitelists.insertElementAt(business, 1);
			updateRecord(business);
		}
	}
	

	public static void removeSiteList(int index) {
		// Indices past the end are ignored and nothing is written.
		if (index >= sitelists.size()) {
			return;
		}
		
		SiteList sl = (SiteList) sitelists.elementAt(index);
		deleteRecord(sl);
		sitelists.removeElementAt(index);
	}
	

	public static void updateSiteList(SiteList sl) {
		updateRecord(sl);
	}
	

	/**
	 * The given site itself is removed, not another of the same name. Nothing is written when it
	 * is not in the list.
	 */
	public static void removeSiteFromList(Site s, SiteList sl) {
		int i = 0;

		for (i = 0; i < sl.getVector().size(); i++) {
			Site currSite = (Site) sl.getVector().elementAt(i);

			if (currSite == s) {
				break;
			}
		}
		
		if (i >= sl.getVector().size()) {
			// site not found
			return;
		}

		sl.getVector().removeElementAt(i);
		updateRecord(sl);
	}
	

	public static void addSiteToList(Site s, SiteList sl) {
		// New sites go to the front, and the whole list is rewritten as one record.
		sl.getVector().insertElementAt(s, 0);
		updateSiteList(sl);
	}


	public static void updatePreferences() {
		updateRecord(preferences);
	}
	

	/**
	 * A recId of -1 marks an object that has never been stored. addRecord assigns the id, which is
	 * kept on the object so later saves overwrite that record. Errors are only printed, and the
	 * store is closed either way.
	 */
	private static void updateRecord(Storable s) {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore(rsName, true);
			byte ba[] = s.serialize();

			if (s.recId != -1) {
				rs.setRecord(s.recId, ba, 0, ba.length);
			} else {
				s.recId = rs.addRecord(ba, 0, ba.length);
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeStore(rs);
		}
	}
	

	private static void deleteRecord(Storable s) {
		RecordStore rs = null;
		try {
			// Opened without create, so a missing store raises an exception that is only printed,
			// and no store is created.
			rs = RecordStore.openRecordStore(rsName, false);
			rs.deleteRecord(s.recId);
		} catch (RecordStoreException e) {
			e.printStackTrace();
		} finally {
			closeStore(rs);
		}
	}

	/**
	 * Closes a store that was opened, also after a failed read or write.
	 */
	public static void closeStore(RecordStore rs) {
		try {
			if (rs != null) rs.closeRecordStore();
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	

	/**
	 * Inserts before the first list from firstIndex on whose name compares greater or equal
	 * (case-sensitive String.compareTo), else appends. With QuickList, Business, News and
	 * firstIndex 1, adding "Info" stops at News and lands at index 2; an equal name goes before
	 * the existing one.
	 */
	public static void addSiteList(SiteList sl, int firstIndex) {
		int i;
		
		for (i = firstIndex; i < sitelists.size(); i++) {
			SiteList currSl = (SiteList)sitelists.elementAt(i);
			
			if (currSl.getName().compareTo(sl.getName()) >= 0) {
				sitelists.insertElementAt(sl, i);
				return;
			}
		}
		
		sitelists.addElement(sl);
	}

}
