/*
 * Static helpers for the site readers: reading attributes from XmlParser, cutting an http or https
 * URI down to its server root or folder, fetching images through WebConnector, parsing comma
 * lists, escaping URLs and buffering streams. An image fetch runs from getImage(uri), which opens
 * a connector, to getImage(connector), then to the private stream reader that buffers the body and
 * decodes it. That reader checks the ImgLoader stop counters before, during and after reading, and
 * drops the image when they differ. readStream is the buffering helper WebConnector uses for
 * gzipped bodies.
 */
package Sites;

import Main.Globals;
import Main.Preferences;

import Utils.ImgLoader;
import Utils.StringHelper;
import Utils.URLUTF8Encoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

public class XmlHelper {
	private static final boolean DEBUG = false;

	/**
	 * The result runs parallel to attrNames. Parser names are lowercased before matching, so
	 * matching needs lowercase attrNames. A missing attribute stays null, and one that is present
	 * but has a null value becomes "". The break leaves only the inner loop.
	 */
	public static String[] getAttributes(XmlParser xpp, String[] attrNames) {
		int numAttrs = attrNames.length;
		String[] attrValues = new String[numAttrs];
		int attrCount = xpp.getAttributeCount();
		int numAttrToGo = numAttrs;
		for (int i = 0; i < attrCount; i++) {
			String attrName = xpp.getAttributeName(i).toLowerCase();
			for (int j = 0; j < numAttrs; j++) {
				if (attrValues[j] == null) {
					if (attrName.equals(attrNames[j])) {
						attrValues[j] = xpp.getAttributeValue(i);
						if (attrValues[j] == null) {
							// if the attribute exists but is null, fill the array with blank
							// string which means it exists but it's empty ie '' or ""
							attrValues[j] = "";
						}
						numAttrToGo -= 1;
						if (numAttrToGo <= 0) {
							break;
						}
					}
				}
			}
		}
		return attrValues;
	}

	/**
	 * Rejects only null.
	 */
	public static boolean isGoodLink(String link) {
		if (link == null) {
			return false;
		}
		return true;
	}

	public static String getBaseUri(String uri) {
		if (uri == null) {
			return null;
		}
		int offset;
		if (uri.startsWith("http://")) {
			offset = 7;
		} else if (uri.startsWith("https://")) {
			offset = 8;
		} else {
			return null;
		}
		String path = uri;
		int i = uri.indexOf("/", offset);
		if (i > 0) {
			path = uri.substring(0, i);
		}
		return path;
	}

	public static String getPathUri(String uri) {
		if (uri == null) {
			return null;
		}
		int offset;
		if (uri.startsWith("http://")) {
			offset = 7;
		} else if (uri.startsWith("https://")) {
			offset = 8;
		} else {
			return null;
		}
		String path = uri;
		boolean foundPath = false;
		int i;
		while (true) {
			i = uri.indexOf("/", offset + 1);
			if (i < 0) {
				break;
			}
			foundPath = true;
			offset = i;
		}
		if (foundPath) {
			path = uri.substring(0, offset);
		}
		path += "/";
		return path;
	}

	/**
	 * The connector is closed after decoding on every path, including failures caught here.
	 */
	public static Image getImage(String uri) {
		Image img = null;
		WebConnector imgCon = null;
		try {
			imgCon = new WebConnector(null);
			if (imgCon.open(uri)) {
				img = getImage(imgCon);
			}
		} catch (Error e) {
			// out of memory
			Globals.handleTrap(e);
		} catch (Exception e) {
			Globals.handleTrap(e);
		}
		if (imgCon != null) {
			imgCon.close();
		}
		return img;
	}

	public static Image getImage(WebConnector webConn) {
		if (webConn == null) {
			return null;
		}
		try {
			InputStream iStrm = webConn.getInputStream();
			if (iStrm == null) {
				return null;
			}
			// Passes the content length, which after gunzipping is the inflated size that
			// WebConnector's in-memory stream holds.
			return getImage(webConn.getInputStream(), webConn.getContentLength());
		} catch (Error e) {
			Globals.handleTrap(e);
		} catch (Exception e) {
			Globals.handleTrap(e);
		}
		return null;
	}

	/**
	 * Returns null when there is no loader instance or a stop request is pending. The stream is
	 * closed and the byte count recorded in finally, even when reading fails.
	 */
	private static Image getImage(InputStream iStrm, int length) {
		Image image = null;
		ImgLoader imgLdr = ImgLoader.getInstance();
		if (imgLdr == null) {
			return null;
		}
		if (ImgLoader.stopReqCount == ImgLoader.stopServCount) {
			byte[] imageData = null;
			int bytesRead = 0;
			try {
				ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
				// An unknown length (-1) means reading byte by byte until end of stream.
				if (length <= 0) {
					int ch;
					while ((ch = iStrm.read()) != -1) {
						bStrm.write(ch);
						bytesRead += 1;
						if (length > 0) {
							if (bytesRead > length) {
								break;
							}
						}
						if (ImgLoader.stopReqCount != ImgLoader.stopServCount) {
							break;
						}
					}
					imageData = bStrm.toByteArray();
					bStrm.close();
				} else {
					// read all data first, instead of decoding on the fly
					byte[] buf = new byte[Math.min(length, 1024)];
					int readLen = 0;
					do {
						if (ImgLoader.stopReqCount != ImgLoader.stopServCount) {
							break;
						}
						int bytes = iStrm.read(buf, 0, Math.min(buf.length, length - readLen));
						if (bytes <= 0) {
							break;
						}
						bStrm.write(buf, 0, bytes);
						readLen += bytes;
						bytesRead += bytes;
					} while (readLen < length);
					imageData = bStrm.toByteArray();
					bStrm.close();
				}
			} catch (Error e) {
				Globals.handleTrap(e);
			} catch (Exception e) {
				Globals.handleTrap(e);
			} finally {
				try {
					if (iStrm != null) {
						iStrm.close();
					}
				} catch (Exception ee) {
				}
				Preferences.incrRxBytesSession(bytesRead);
			}
			// Decodes only if no stop request arrived while the bytes were being read.
			if (ImgLoader.stopReqCount == ImgLoader.stopServCount) {
				try {
					image = Image.createImage(imageData, 0, imageData.length);
				} catch (IllegalArgumentException ea) {
					Globals.handleTrap(ea);
				} catch (Exception e) {
					Globals.handleTrap(e);
				}
			}
		}
		return image;
	}

	/**
	 * Sizes the array by counting commas: "14, 5,21" gives [14,5,21]. A bad entry stops parsing
	 * and leaves the rest as 0, so "1,2," gives [1,2,0].
	 */
	public static int[] parseIntList(String str) {
		// a comma-separated list of ints, e.g., "14,5,21"
		if (StringHelper.isNull(str)) {
			return null;
		}
		int sepPos;
		// count the number of commas to determine number of ints
		int numInts = 1;
		int index = 0;
		while (index >= 0 && index < str.length()) {
			index = str.indexOf(",", index);
			if (index != -1) {
				numInts += 1;
				index += 1; // advance past found string
			}
		}
		int[] intArray = new int[numInts];
		String subStr = null;
		try {
			for (int i = 0; i < numInts; i++) {
				sepPos = str.indexOf(',');
				subStr = null;
				if (sepPos >= 0) {
					subStr = str.substring(0, sepPos);
				} else {
					subStr = str;
				}
				subStr = subStr.trim();
				intArray[i] = Integer.parseInt(subStr);
				if (sepPos >= 0) {
					str = str.substring(sepPos + 1, str.length());
				}
			}
		} catch (NumberFormatException e) {
			Globals.handleTrap(e);
		} catch (Exception e) {
			Globals.handleTrap(e);
		}
		return intArray;
	}

	/**
	 * Returns null whenever StringHelper.isNull accepts the input.
	 */
	public static String urlEncode(String inText) {
		if (StringHelper.isNull(inText)) {
			return null;
		}
		return URLUTF8Encoder.encode(inText);
	}

	/**
	 * Only spaces are escaped: "a b" becomes "a%20b".
	 */
	public static String checkUrl(String text) {
		if (StringHelper.isNull(text)) {
			return null;
		}
		StringBuffer inBuf = new StringBuffer(text);
		StringBuffer outBuf = new StringBuffer();
		for (int i = 0; i < inBuf.length(); i++) {
			switch (inBuf.charAt(i)) {
				case ' ':
					outBuf.append("%20");
					break;
				default:
					outBuf.append(inBuf.charAt(i));
			}
		}
		return outBuf.toString();
	}
	
	/**
	 * Like the image reader without the stop checks. A length of zero or less reads to end of
	 * stream. Otherwise it reads at most length bytes, fewer if the stream ends first.
	 */
	public static byte[] readStream(InputStream is, int length) throws OutOfMemoryError, IOException {
		byte[] streamData = null;
		int ch;
		int bytesRead = 0;
		ByteArrayOutputStream bStrm = new ByteArrayOutputStream();
		if (length <= 0) {
			while ((ch = is.read()) != -1) {
				bStrm.write(ch);
				bytesRead += 1;
				if (length > 0) {
					if (bytesRead > length) {
						break;
					}
				}
			}
			streamData = bStrm.toByteArray();
			bStrm.close();
		} else {
			// read all data first, instead of decoding on the fly
			byte[] buf = new byte[Math.min(length, 1024)];
			int readLen = 0;
			do {
				int bytes = is.read(buf, 0, Math.min(buf.length, length - readLen));
				if (bytes <= 0) {
					break;
				}
				bStrm.write(buf, 0, bytes);
				readLen += bytes;
			} while (readLen < length);
			streamData = bStrm.toByteArray();
			bStrm.close();
		}
		return streamData;
	}
}
