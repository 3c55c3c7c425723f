/*
 * Keeps log messages in a static in-memory list and can mirror it to a record store named "Logs".
 * The level methods filter messages against Preferences.logLevel, tag them with a letter prefix
 * and pass them to log(). log() creates the list on first use, which also reloads entries saved by
 * an earlier run. When Preferences.storeLogs is set, every message rewrites the whole saved
 * record, so each write costs more as the log grows.
 */
package Utils;

import Main.Preferences;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

public class Logger
{
	private static Logger instance = null;
	private static Vector logs = null;     // A vector used to track, store, and retrieve logs.
	private static String storeName = "Logs";
	private static final int REC_ID = 1;
	
	private Logger()
	{
	}
	
	/**
	 * Made on first use, with the entries stored by an earlier run.
	 */
	private static synchronized Logger getInstance()
	{
		// Reads record REC_ID as an int count followed by that many UTF strings. A missing store
		// or a read failure is swallowed, leaving whatever entries were read before the failure.
		if (instance == null) {
			instance = new Logger();
			logs = new Vector();
			try {
				RecordStore rs = RecordStore.openRecordStore(storeName, false);
				DataInputStream dis = new DataInputStream(new ByteArrayInputStream(rs.getRecord(REC_ID)));
				for (int n = dis.readInt(); n > 0; n--) logs.addElement(dis.readUTF());
				rs.closeRecordStore();
			} catch (Exception e) {
				// nothing stored yet
			}
		}
		return instance;
	}
	
	public static void error(String msg)
	{
		if (Preferences.logLevel >= Preferences.LOG_LEVEL_ERROR) log("E: " + msg);
	}
	public static void warn(String msg)
	{
		if (Preferences.logLevel >= Preferences.LOG_LEVEL_WARN) log("W: " + msg);
	}
	public static void debug(String msg)
	{
		if (Preferences.logLevel >= Preferences.LOG_LEVEL_DEBUG) log("D: " + msg);
	}
	public static void info(String msg)
	{
		if (Preferences.logLevel >= Preferences.LOG_LEVEL_INFO) log("I: " + msg);
	}
	public static void event(String msg)
	{
		// Skips the level check and the stored list, so events only reach standard output.
		System.out.println(msg);
	}
	
	private static synchronized void log(String msg)
	{
		getInstance();
		logs.addElement(msg);
		if (Preferences.storeLogs) store();
	}
	
	public synchronized static String[] getLogs()
	{
		getInstance();
		String[] array = new String[logs.size()];
		logs.copyInto(array);
		return array;
	}

	public static synchronized void clearLogs()
	{
		getInstance();
		logs.removeAllElements();
		try {
			RecordStore.deleteRecordStore(storeName);
		} catch (Exception e) {
			// nothing stored
		}
	}
	
	private static void store()
	{
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(bos);
			// Writes the same layout that getInstance reads back: the count first, then each
			// entry.
			dos.writeInt(logs.size());
			for (int i = 0; i < logs.size(); i++) dos.writeUTF((String) logs.elementAt(i));
			byte[] data = bos.toByteArray();
			RecordStore rs = RecordStore.openRecordStore(storeName, true);
			// The first record added to a new store receives id 1, which matches REC_ID, so later
			// writes can overwrite that record.
			if (rs.getNumRecords() == 0) rs.addRecord(data, 0, data.length);
			else rs.setRecord(REC_ID, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			// the log stays in memory
		}
	}
}
