package Sites;

import Utils.StringHelper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * Utility class that represents a cookie.
 */
public class Cookie {

	private static final boolean DEBUG = false;

	public String name, domain;
	public boolean discard;

	private String nameValue, comment, commentUrl,
		version, path;
	private long expires, maxAge, lastUsed;
	private int port;
	private boolean secure;

	/**
	 * expires and maxAge start at Long.MAX_VALUE, so hasExpired() stays false until an attribute
	 * sets them. The path defaults to "/", which every request path matches.
	 */
	private Cookie(String host) {
		nameValue = "";
		comment = "";
		commentUrl = "";
		domain = host;
		expires = Long.MAX_VALUE;
		maxAge = Long.MAX_VALUE;
		path = "/";
		port = -1;
		secure = false;
		version = "1";
		name = "";
		discard = false;
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Takes the contents of a <b>Set-Cookie</b> header and constructs a
	 * <tt>Cookie</tt> object from it.
	 * 
	 * @param field
	 *          The <b>Set-Cookie</b> field content from the HTTP header.
	 * @param host
	 *          The host of the domain from which the cookie was received.
	 * @return The constructed Cookie object.
	 */
	public static Cookie parseField(String field, String host) {
		// The first token must be the name=value pair. A null or empty first token yields no
		// cookie.
		String[] cookieAttributes = StringHelper.getTokens(field, ";");
		if (cookieAttributes == null
				|| StringHelper.isNull(cookieAttributes[0]))
			return null;

		Cookie cookie = new Cookie(host);
		cookie.nameValue = cookieAttributes[0];
		// extract the name out of the name-value pair
		cookie.name      = StringHelper.splitString(cookieAttributes[0], "=")[0];
		cookie.domain    = host;
		// Attributes are scanned from last to first. If an attribute repeats, the earliest
		// occurrence is applied last and wins.
		for (int i = cookieAttributes.length - 1; i > 0; i--) {
			// all the attributes of a cookie are stored as key-value pairs
			if (StringHelper.isNull(cookieAttributes[i])) continue;
			String[] subFields = StringHelper.splitString(cookieAttributes[i], "=");
			// Keys are lowercased so "Path" and "path" are treated alike. Values keep their case.
			subFields[0] = subFields[0].toLowerCase();
			// A flag attribute such as secure has no value part and gets an empty value.
			if (subFields[1] == null) subFields[1] = "";
			
			if (subFields[0].equals("comment")) {
				cookie.comment = subFields[1];
			} else if (subFields[0].equals("commenturl")) {
				cookie.commentUrl = subFields[1];
			} else if (subFields[0].equals("domain")) {
				// accept only cookies that match the current domain
				String attrDomain = subFields[1].startsWith(".")
						? subFields[1].substring(1) : subFields[1];
				if (domainMatches(host, subFields[1])
						&& (attrDomain.indexOf('.') > 0
								|| attrDomain.toLowerCase().equals(host.toLowerCase()))) {
					cookie.domain = subFields[1];
				}
			} else if (subFields[0].equals("expires")) {
				Date date = parseDate(subFields[1]);
				if (date != null) {
					cookie.expires = date.getTime();
				} else {
					// An unparseable expiry keeps the cookie in memory but marks it discard, so
					// saveCookies() never persists it.
					cookie.discard = true;
				}
			} else if (subFields[0].equals("max-age")) {
				long maxAge = -1;
				try {
					// A non-numeric value skips this attribute.
					maxAge = Long.parseLong(subFields[1]);
				} catch (NumberFormatException nfe) { continue; }
				// compute maxAge date
				cookie.maxAge = System.currentTimeMillis() + (maxAge * 1000);
			} else if (subFields[0].equals("path")) {
				cookie.path = subFields[1];
			} else if (subFields[0].equals("port")) {
				try {
					// An invalid port leaves port at -1.
					cookie.port = Integer.parseInt(subFields[1]);
				} catch (NumberFormatException nfe) {}
			} else if (subFields[0].equals("secure")) {
				cookie.secure = true;
			} else if (subFields[0].equals("version")) {
				cookie.version = subFields[1];
			}
		}

		return cookie;
	}

	/**
	 * Reconstructs a Cookie object from the byte array that was the result
	 * of a previous <tt>serialize()</tt> call.
	 * 
	 * @param data The data previously stored using the <tt>serialize()</tt> method.
	 * @return The reconstructed object.
	 * @see #serialize()
	 */
	public static Cookie deserialize(byte[] data) {
		// domain stays null unless the record holds it.
		Cookie cookie = new Cookie(null);
		
		ByteArrayInputStream bais = new ByteArrayInputStream(data);
		DataInputStream dis = new DataInputStream(bais);
		
		try {
			// The read order must mirror serialize(). name is not stored but rebuilt from
			// nameValue. discard is not stored either, so a reloaded cookie always has discard
			// false.
			cookie.lastUsed   = dis.readLong();
			cookie.nameValue  = dis.readUTF();
			cookie.name       = StringHelper.splitString(cookie.nameValue, "=")[0];
			cookie.comment    = dis.readUTF();
			cookie.commentUrl = dis.readUTF();
			cookie.domain     = dis.readUTF();
			cookie.expires    = dis.readLong();
			cookie.maxAge     = dis.readLong();
			cookie.path       = dis.readUTF();
			cookie.port       = dis.readInt();
			cookie.secure     = dis.readBoolean();
			cookie.version    = dis.readUTF();
		} catch (IOException ioe) {
			// do nothing
		}
		
		return cookie;
	}

	/**
	 * Serializing this <tt>Cookie</tt> object into a byte array which could be
	 * reversed into a <tt>Cookie</tt> object using the <tt>deserialize()</tt> method.
	 * 
	 * @see #deserialize(byte[])
	 */
	public byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		
		try {
			// This order is the record format. lastUsed must stay first for
			// CookieManager.compare().
			dos.writeLong(lastUsed);
			dos.writeUTF(nameValue);
			dos.writeUTF(comment);
			dos.writeUTF(commentUrl);
			dos.writeUTF(domain);
			dos.writeLong(expires);
			dos.writeLong(maxAge);
			dos.writeUTF(path);
			dos.writeInt(port);
			dos.writeBoolean(secure);
			dos.writeUTF(version);
			dos.flush();
		} catch (IOException ioe) {
			// do nothing
		}
		
		return baos.toByteArray();
	}

	public String toString() {
		String result = "Cookie: " + nameValue + "\n"
				+ " comment=" + comment + "\n"
				+ " commentUrl=" + commentUrl + "\n"
				+ " domain=" + domain + "\n"
				+ " expires=" + StringHelper.timeToDate(expires) + "\n"
				+ " maxAge=" + StringHelper.timeToDate(maxAge) + "\n"
				+ " path=" + path + "\n"
				+ " port=" + port + "\n"
				+ " secure=" + secure + "\n"
				+ " version=" + version + "\n" + " last used="
				+ StringHelper.timeToDate(lastUsed) + "\n";
		return result;
	}

	public String getNameValue() {
		return nameValue;
	}

	/**
	 * Attempts to parse a date from the given String. Returns <tt>null</tt> if
	 * the date could not be parsed.
	 */
	private static Date parseDate(String dateText) {
		String dateDelimiter = " ";
		// Day, month and year are split on "-" if the text has any dash anywhere, otherwise on
		// spaces.
		if (dateText.indexOf('-') != -1) dateDelimiter = "-";

		// when we can't parse, this should remain at -1
		int day = -1, month = -1, year = -1, hour = -1, minute = -1, second = -1;
		try {
			// remove leading weekday (we don't use this)
			int commaIndex = dateText.indexOf(',');
			int spaceIndex = dateText.indexOf(' ');
			String weekdayDelimit = null;
			// The text up to the first comma (if it comes before the first space) or the first
			// space is always dropped as the weekday.
			if (commaIndex < 0)
				weekdayDelimit = " ";
			else if (commaIndex < spaceIndex)
				weekdayDelimit = ",";
			else
				weekdayDelimit = " ";
			String[] tmp = StringHelper.splitString(dateText, weekdayDelimit);
			dateText = tmp[1];

			// get day of month
			tmp = StringHelper.splitString(dateText, dateDelimiter);
			day = Integer.parseInt(tmp[0]);
			dateText = tmp[1];

			// get name of month and convert to int
			tmp = StringHelper.splitString(dateText, dateDelimiter);
			// The month may be a number or a name. If it is not a number, parseMonth() is tried.
			try {
				// see if name of month was a number
				month = Integer.parseInt(tmp[0]);
			} catch (Exception e) {
			}
			if (month == -1) month = parseMonth(tmp[0]);
			if (month == -1) return null; // could not parse month
			dateText = tmp[1];

			// get year
			tmp = StringHelper.splitString(dateText, " ");
			// The year ends at a space because the time follows it.
			year = Integer.parseInt(tmp[0]);
			// A two-digit year such as 99 becomes 2099.
			if (year < 100) year += 2000;
			dateText = tmp[1];

			// get hour
			tmp = StringHelper.splitString(dateText, ":");
			hour = Integer.parseInt(tmp[0]);
			dateText = tmp[1];

			// get minute
			tmp = StringHelper.splitString(dateText, ":");
			minute = Integer.parseInt(tmp[0]);
			dateText = tmp[1];

			// get seconds
			tmp = StringHelper.splitString(dateText, " ");
			second = Integer.parseInt(tmp[0]);

			// set date fields
			Calendar c = Calendar.getInstance();
			// Fields are read as GMT, and getTime() gives absolute milliseconds that compare
			// directly with System.currentTimeMillis().
			c.setTimeZone(TimeZone.getTimeZone("GMT"));
			// Calendar months are zero-based, so 1 to 12 becomes 0 to 11.
			c.set(Calendar.MONTH, month - 1);
			c.set(Calendar.DAY_OF_MONTH, day);
			c.set(Calendar.YEAR, year);
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, second);
			c.set(Calendar.MILLISECOND, 0);
			return c.getTime();
		} catch (Exception e) {
			// could not parse date -- return null
			return null;
		}
	}

	/**
	 * Takes a name of a month and returns the month as an integer. This method
	 * only compares the first three characters so variations of the same month
	 * name like January, Jan would be interpreted the same.
	 */
	private static int parseMonth(String monthName) {
		// Only the first three letters count, in any case, so "SEPTEMBER" gives 9.
		monthName = monthName.toLowerCase();
		if (monthName.startsWith("jan"))
			return 1;
		else if (monthName.startsWith("feb"))
			return 2;
		else if (monthName.startsWith("mar"))
			return 3;
		else if (monthName.startsWith("apr"))
			return 4;
		else if (monthName.startsWith("may"))
			return 5;
		else if (monthName.startsWith("jun"))
			return 6;
		else if (monthName.startsWith("jul"))
			return 7;
		else if (monthName.startsWith("aug"))
			return 8;
		else if (monthName.startsWith("sep"))
			return 9;
		else if (monthName.startsWith("oct"))
			return 10;
		else if (monthName.startsWith("nov"))
			return 11;
		else if (monthName.startsWith("dec"))
			return 12;
		else
			return -1;
	}

	/**
	 * Checks the <i>expires</i> and <i>max-age</i> to determine if this cookie
	 * has expired.
	 * 
	 * @return Whether this cookie has expired.
	 */
	public boolean hasExpired() {
		long currTime = System.currentTimeMillis();
		// Past expires, or at maxAge (so Max-Age=0 expires at once), means expired. The
		// Long.MAX_VALUE defaults never trip.
		if (currTime > expires || currTime >= maxAge)
			return true;
		else
			return false;
	}

	/**
	 * Finds out whether this cookie can be sent with a request for the given
	 * host and path.
	 * 
	 * @param host The host of the domain that we are requesting the URL from.
	 * @param path The URL requested.
	 * @param connSecure Whether or not the HTTP connection is secure.
	 * @return Whether or not this cookie sends for this request.
	 */
	public boolean isMatching(String host, String path, boolean connSecure) {
		// Callers must pass a non-null path. Matching also refreshes lastUsed.
		if (!domainMatches(host, domain)) return false;
		// A plain prefix test: path "/a" matches "/abc" as well as "/a/b".
		if (!path.startsWith(this.path)) return false;
		if (secure && !connSecure) return false;
		lastUsed = System.currentTimeMillis();
		return true;
	}

	public void markUse() {
		lastUsed = System.currentTimeMillis();
	}

	/**
	 * Checks whether the host is the given domain or one of its subdomains.
	 */
	private static boolean domainMatches(String host, String domain) {
		if (host == null || domain == null) return false;
		host = host.toLowerCase();
		domain = domain.toLowerCase();
		if (domain.startsWith(".")) domain = domain.substring(1);
		if (domain.length() == 0) return false;
		if (host.equals(domain)) return true;
		return host.endsWith("." + domain);
	}

}
