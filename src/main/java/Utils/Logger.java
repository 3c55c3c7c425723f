package Utils;

import java.util.Vector;

public class Logger
{
	private static Logger instance = null;
	private static Vector logs = null;     // A vector used to track, store, and retrieve logs.
	private static String storeName = "Logs";
	private static final int REC_ID = 1;
	
	private Logger()
	{
	}
	
	private static synchronized Logger getInstance()
	{
		return null;
	}
	
	public static void error(String msg)
	{
	}
	public static void warn(String msg)
	{
	}
	public static void debug(String msg)
	{
	}
	public static void info(String msg)
	{
	}
	public static void event(String msg)
	{
		System.out.println(msg);
	}
	
	private static synchronized void log(String msg)
	{
	}
	
	public synchronized static String[] getLogs()
	{
		return null;
	}

	public static void clearLogs()
	{
	}
}
