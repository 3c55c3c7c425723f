/*
 * Opens an HTTP or HTTPS connection through the MIDP Connector, sends the request headers and an
 * optional form body, and loops until a final response arrives. The loop in open sends the request
 * again after a 401 once Basic credentials come back from the prompt, after a first 400 without
 * the custom user agent, after a 3xx that siteRelocated resolves, and after a read or inflate
 * failure with gzip turned off. Each pass runs parseResponseHeaders, which refreshes content type,
 * charset, encoding, the auth challenge and cookies, and may rewrite currUri. Callers call open,
 * read getInputStream and the getters, then call close. stop sets a flag that is checked at the
 * top of each pass.
 */
package Sites;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.UserPasswordScreen;

import Utils.Base64;
import Utils.GZIP;
import Utils.LocalizationSupport;
import Utils.StringHelper;
import Utils.Triggerable;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.io.HttpsConnection;
import javax.microedition.io.SecurityInfo;

/**
 * Connects to a site, follows redirects, handles authentication, returns the input stream.
 */
public class WebConnector implements Triggerable {
	private static final boolean DEBUG = true;
	private HttpConnection httpConn;
	private String currUri;
	private String currUriProtocol;
	private String currUriDomain;
	private String currUriPath;
	private String referer;
	private String requestMethod;
	private String postString;
	/**
	 * Set to -1 at the start of each pass, so it stays -1 when getResponseCode throws.
	 */
	private int httpRespCode;
	protected InputStream iStrm;
	private OutputStream os;
	protected boolean abort;
	private SecurityInfo securityInfo;
	/**
	 * Byte offset for a Range request. httpError also uses it to demand a 206 reply.
	 */
	private int rangeOffset;
	private String authScheme;
	private String authRealm;
	private String authUsername;
	private String authPassword;
	/**
	 * Set by trigger from the prompt. parseResponseHeaders clears it on every response, so the
	 * Authorization header goes only on the request sent right after the prompt.
	 */
	private boolean authGotInput;
	/**
	 * Set after the first 400 and never cleared by this class, so later open calls on the same
	 * object also omit the custom User-Agent.
	 */
	private boolean tryAgainWithoutCustomUserAgent;
	private String contentType;
	private String charSet;
	public String contentEncoding;
	/**
	 * Bytes received on the wire, or -1 when unknown. contentLength is the same value, except
	 * after gunzipping, when it holds the inflated size.
	 */
	protected int transferLength;
	protected int contentLength;
	/**
	 * Cleared when reading or inflating the body fails. It stays cleared for later open calls on
	 * this object.
	 */
	public boolean allowGzip;

	public WebConnector() {
		this.postString = null;
		this.httpConn = null;
		this.iStrm = null;
		this.os = null;
		this.abort = false;
		this.currUri = null;
		this.currUriProtocol = null;
		this.currUriDomain = null;
		this.currUriPath = null;
		this.requestMethod = "GET";
		this.tryAgainWithoutCustomUserAgent = false;
		this.securityInfo = null;
		this.authScheme = null;
		this.authRealm = null;
		this.authUsername = null;
		this.authPassword = null;
		this.authGotInput = false;
		this.contentType = null;
		this.charSet = null;
		this.contentEncoding = null;
		this.transferLength = -1;
		this.contentLength = -1;
		this.allowGzip = true;
	}

	/**
	 * A non-null postString selects POST and a read-write connection. null behaves like the
	 * no-argument constructor.
	 */
	public WebConnector(String postString) {
		this.postString = postString;
		this.httpConn = null;
		this.iStrm = null;
		this.abort = false;
		this.currUri = null;
		this.currUriProtocol = null;
		this.currUriDomain = null;
		this.currUriPath = null;
		if (postString == null) {
			this.requestMethod = "GET";
		} else {
			this.requestMethod = "POST";
		}
		this.tryAgainWithoutCustomUserAgent = false;
		this.securityInfo = null;
		this.authScheme = null;
		this.authRealm = null;
		this.authUsername = null;
		this.authPassword = null;
		this.authGotInput = false;
		this.contentType = null;
		this.charSet = null;
		this.contentEncoding = null;
		this.transferLength = -1;
		this.contentLength = -1;
		this.allowGzip = true;
	}

	public boolean open(String uri) {
		return open(uri, 0);
	}
	
	public boolean open(String uri, int rangeOffset) {
		// open with default charset set earlier
		return open(uri, rangeOffset, this.charSet);
	}
	
	public boolean open(String uri, int rangeOffset, String newCharSet) {
		this.charSet = newCharSet;
		this.currUri = uri;
		int poundPos = uri.indexOf('#');
		if (poundPos >= 0) {
			this.currUri = uri.substring(0, poundPos);
		}
		this.rangeOffset = rangeOffset;
		this.securityInfo = null;
		this.abort = false;
		this.referer = null;
		try {
			boolean keepTrying;
			do {
				keepTrying = false;
				if (this.abort) {
					return false;
				}
				this.securityInfo = null;
				this.transferLength = -1;
				this.contentLength = -1;
				this.httpRespCode = -1;
				String openUriString = this.currUri;
				// The suffix after the URI is a connection parameter that asks for end-to-end
				// security. The preference picks whether it is only desired or required.
				if (this.currUri.startsWith("https:")) {
					if (!Preferences.endToEndSecurityRequired) {
						openUriString = openUriString + ";EndToEndDesired";
					} else {
						openUriString = openUriString + ";EndToEndRequired";
					}
				}
				// Releases streams and the connection left by a previous pass or a previous open
				// before a new connection replaces them.
				this.close();
				if (this.postString != null) {
					this.httpConn = (HttpConnection) Connector.open(openUriString, Connector.READ_WRITE, true);
				} else {
					this.httpConn = (HttpConnection) Connector.open(openUriString, Connector.READ, true);
				}
				Minuet.totalConnOpened++;
				this.httpConn.setRequestMethod(this.requestMethod);
				if (!StringHelper.isNull(Preferences.userAgent) && !this.tryAgainWithoutCustomUserAgent) {
					this.httpConn.setRequestProperty("User-Agent", Preferences.userAgent);
				}
				this.httpConn.setRequestProperty("Accept", "*/*");
				this.httpConn.setRequestProperty("Accept-Language", Preferences.getLocale());
				// Accept-Charset: iso-8859-5, unicode-1-1;q=0.8
				String outCharSet = Platform.getCharset();
				// With a platform charset of "iso-8859-1" the header becomes
				// "iso-8859-1,utf-8;q=0.9". Without one, only utf-8 is offered.
				if (outCharSet != null) {
					outCharSet = outCharSet + ",utf-8;q=0.9";
				} else {
					outCharSet = "utf-8;q=0.9";
				}
				this.httpConn.setRequestProperty("Accept-Charset", outCharSet);
				if (this.allowGzip) {
					// allow gzipping
					this.httpConn.setRequestProperty("Accept-Encoding", "gzip;q=1.0, identity;q=0.5, *;q=0");
				}
				// An offset of 500 sends "bytes=500-", which asks for the rest of the body from
				// byte 500. reopen uses this to resume.
				if (rangeOffset > 0) {
					this.httpConn.setRequestProperty("Range", "bytes=" + rangeOffset + "-");
				}
				// Must run before the cookie lookup, because domain and path are derived from
				// currUri, which a redirect may have changed since the last pass.
				updateCurrUri();
				if (Preferences.handleCookies) {
					Cookie[] cookies = CookieManager.getCookies(this.currUriDomain, this.currUriPath,
							this.currUri.startsWith("https://"));
					if (cookies != null) {
						String cookieStr = null;
						// Joins every matching cookie into one header, as "a=1; b=2".
						for (int i = 0; i < cookies.length; i++) {
							if (cookieStr == null) {
								cookieStr = cookies[i].getNameValue();
							} else {
								cookieStr += ("; " + cookies[i].getNameValue());
							}
						}
						this.httpConn.setRequestProperty("Cookie", cookieStr);
					}
				}
				if (this.authGotInput) {
					this.httpConn.setRequestProperty("Authorization", "Basic "
							+ Base64.encode(this.authUsername + ":" + this.authPassword));
				}
				// siteRelocated sets referer to the URI it redirected from. It is cleared here so
				// only the first request after that redirect carries it.
				if (this.referer != null) {
					this.httpConn.setRequestProperty("Referer", this.referer);
					this.referer = null;
				}
				// The body is written before getResponseCode, because that call is what sends the
				// request.
				if (this.postString != null) {
					this.httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					this.httpConn.setRequestProperty("Content-Length", Integer.toString(this.postString.length()));
					this.os = this.httpConn.openOutputStream();
					this.os.write(this.postString.getBytes());
				}
				// A failure here ends open with false and leaves the connection to the caller's
				// close.
				try {
					this.httpRespCode = this.httpConn.getResponseCode();
				} catch (Exception e) {
					Globals.handleTrap(e);
					return false;
				}
				this.transferLength = (int) this.httpConn.getLength();
				this.contentLength = this.transferLength;
				// Kept with its "://" so siteRelocated can rebuild URIs from protocol, domain and
				// path.
				this.currUriProtocol = this.httpConn.getProtocol() + "://";
				parseResponseHeaders();
				// The opening thread waits on this object's monitor until trigger, called from the
				// password screen, stores the answer and calls notify.
				if (this.httpRespCode == HttpConnection.HTTP_UNAUTHORIZED) {
					// authentication
					synchronized (this) {
						// show a prompt screen
						UserPasswordScreen ups = new UserPasswordScreen("Prompt",
								LocalizationSupport.getMessage("L129") + " \"" + this.authRealm + "\" "
										+ LocalizationSupport.getMessage("L128") + " " + this.currUriDomain, this);
						Minuet.showNewScreen(ups);

						// wait for the authentication to complete
						wait();
						Minuet.showLastScreenOrExit();
					}
					// Stops retrying when the user cancels or the scheme is not Basic. break
					// leaves the loop without opening a stream, so httpError then reports the 401
					// and open returns false.
					if (!this.authGotInput || !this.authScheme.toLowerCase().startsWith("basic")) {
						break;
					}
					// try again
					keepTrying = true;
				} else if (this.httpRespCode == HttpConnection.HTTP_BAD_REQUEST) {
					// A second 400 ends the loop the same way and open returns false.
					if (this.tryAgainWithoutCustomUserAgent) {
						break;
					}
					// try again with a straight default user agent
					this.tryAgainWithoutCustomUserAgent = true;
					keepTrying = true;
				} else if (siteRelocated()) {
					// site relocated
					// try again
					keepTrying = true;
				}
				// Only a final response reaches here. For gzip, the whole body is read into memory
				// and inflated. For example, 3000 wire bytes that inflate to 12000 give
				// transferLength 3000, contentLength 12000 and an in-memory stream over the
				// inflated data.
				if (!keepTrying) {
					try {
						this.iStrm = this.httpConn.openInputStream();
						if (this.contentEncoding != null && this.contentEncoding.indexOf("gzip") >= 0) {
							byte[] streamData = XmlHelper.readStream(this.iStrm, this.transferLength);
							// calculate new transferLength after reading
							this.transferLength = streamData.length;
							// gzipped content
							streamData = GZIP.inflate(streamData);
							this.contentLength = streamData.length;
							this.iStrm = new DataInputStream(new ByteArrayInputStream(streamData));
						}
					} catch (Error ee) {
						if (this.allowGzip) {
							this.allowGzip = false;
							keepTrying = true;
						} else {
							Globals.handleTrap(ee);
							return false;
						}
					} catch (Exception ee) {
						if (this.allowGzip) {
							this.allowGzip = false;
							keepTrying = true;
						} else {
							Globals.handleTrap(ee);
							return false;
						}
					}
				}
				if (keepTrying) {
					this.close();
				}
			} while (keepTrying);
			// The connection is still open here, so its TLS details can be read. The cast holds
			// because the URI scheme is https.
			if (this.currUri.startsWith("https:")) {
				this.securityInfo = ((HttpsConnection) this.httpConn).getSecurityInfo();
				if (this.securityInfo != null) {
					this.securityInfo.getServerCertificate();
				}
			}
			if (httpError()) {
				return false;
			}
			return true;
		} catch (Exception e) {
			Globals.handleTrap(e);
			return false;
		}
	}

	public InputStream getInputStream() {
		return this.iStrm;
	}
	
	/**
	 * Closes the input stream, then the output stream, then the connection. Only a closed
	 * connection increments the counter.
	 */
	public void close() {
		try {
			if (this.iStrm != null) {
				this.iStrm.close();
				this.iStrm = null;
			}
			if (this.os != null) {
				this.os.close();
				this.os = null;
			}
			if (this.httpConn != null) {
				this.httpConn.close();
				this.httpConn = null;
				Minuet.totalConnClosed++;
			}
		} catch (IOException e) {
			Globals.handleTrap(e);
		}
	}
	
	/**
	 * Returns false for any code outside 300-399. Otherwise it points currUri at the Location
	 * header and returns true so open repeats the request. Only 302 and 303 turn the request into
	 * a GET without a body, and other 3xx codes keep the method and body.
	 */
	private boolean siteRelocated() throws IOException {
		if (this.httpRespCode < 300 || this.httpRespCode > 399) {
			// no relocation
			return false;
		}
		String newLocation = this.httpConn.getHeaderField("location");
		switch (this.httpRespCode) {
		case HttpConnection.HTTP_MOVED_TEMP: // moved temporarily
		case HttpConnection.HTTP_SEE_OTHER: // see other
			// follow the redirect with a plain GET
			this.requestMethod = "GET";
			this.postString = null;
			break;
		}
		this.referer = this.currUri;
		if (newLocation.startsWith("http://") || newLocation.startsWith("https://")) {
			this.currUri = newLocation;
		} else if (newLocation.startsWith("/")) {
			this.currUri = this.currUriProtocol + this.currUriDomain + newLocation;
		} else {
			// relative location; check if currUriPath is directory only without resource requested
			String uriDirOnly = this.currUriPath;
			// A path holding '.', '&', '?' or '=' is treated as naming a resource and cut back to
			// its last slash. "/dir/page.html" plus "next.html" gives "/dir/next.html", and "/dir"
			// plus "next.html" gives "/dir/next.html".
			if (uriDirOnly.indexOf('.') >= 0 || uriDirOnly.indexOf('&') >= 0 || uriDirOnly.indexOf('?') >= 0
					|| uriDirOnly.indexOf('=') >= 0) {
				// remove the resource part from the path
				int lastSlashPos = uriDirOnly.lastIndexOf('/');
				if (lastSlashPos >= 0) {
					uriDirOnly = uriDirOnly.substring(0, lastSlashPos + 1);
				} else {
					uriDirOnly = "/";
				}
			} else if (!uriDirOnly.endsWith("/")) {
				// a directory without its closing slash
				uriDirOnly += "/";
			}
			this.currUri = this.currUriProtocol + this.currUriDomain + uriDirOnly + newLocation;
		}
		return true;
	}
	
	/**
	 * A range request counts as failed unless the reply is 206, because a 200 would resend the
	 * body from byte zero. Otherwise 400-599 are errors.
	 */
	private boolean httpError() {
		boolean error = false;
		if (this.rangeOffset > 0 && this.httpRespCode != HttpConnection.HTTP_PARTIAL) {
			error = true;
		} else if (this.httpRespCode >= 400 && this.httpRespCode <= 599) {
			error = true;
		}
		return error;
	}
	
	public void stop() {
		this.abort = true;
	}
	
	public String getUriProtocol() {
		return this.currUriProtocol;
	}
	
	/**
	 * Rebuilt from the parsed parts, so it has no fragment and reflects redirects and
	 * Content-Location.
	 */
	public String getUri() {
		return this.currUriProtocol + this.currUriDomain + this.currUriPath;
	}
	
	/**
	 * Clears every value derived from the previous response, then walks the headers by index until
	 * the key or value comes back null. Cookies are collected and stored together after the loop.
	 */
	private void parseResponseHeaders() throws IOException {
		this.contentType = null;
		this.charSet = null;
		this.authGotInput = false;
		this.authScheme = null;
		this.authRealm = null;
		this.authUsername = null;
		this.authPassword = null;
		this.contentEncoding = null;
		String fieldName;
		String fieldValue;
		int index = 0;
		Vector cookiesVec = new Vector();
		while (true) {
			fieldName = this.httpConn.getHeaderFieldKey(index);
			fieldValue = this.httpConn.getHeaderField(index);
			if (fieldName == null || fieldValue == null) {
				break;
			}
			// The index advances before any continue below, so a malformed header cannot make the
			// loop repeat the same index.
			index += 1;
			fieldName = fieldName.toLowerCase();
			if (Preferences.handleCookies && fieldName.startsWith("set-cookie")) {
				// set-cookie: sid=121iil11sbt7fm6y8x23pw%253d%253d;
				// path=/;domain=.www.example;expires=Sat, 01-Jan-2000
				// 06:00:00 GMT
				Cookie cookie = Cookie.parseField(fieldValue, this.currUriDomain);
				if (cookie != null) {
					cookiesVec.addElement(cookie);
				}
			} else if (fieldName.startsWith("content-type")) {
				// content-type: text/html; charset=UTF-8
				String[] subStrings = StringHelper.splitString(fieldValue, ";");
				if (!StringHelper.isNull(subStrings[0])) {
					this.contentType = subStrings[0].toLowerCase();
				}
				// Lowercases the token, drops the 7 letters of "charset", then the '=', so
				// "charset=UTF-8" gives "utf-8" before Platform.checkCharset maps it.
				if (!StringHelper.isNull(subStrings[1]) && subStrings[1].startsWith("charset")) {
					this.charSet = subStrings[1].toLowerCase();
					this.charSet = this.charSet.substring(7).trim(); // skip 'charset'
					this.charSet = this.charSet.substring(1).trim(); // skip '='
					this.charSet = Platform.checkCharset(this.charSet);
				}
			} else if (fieldName.startsWith("content-location")) {
				// content-location: findapassword.aspx
				// or content-location: http://www.example:80/default.aspx:absoluteuri
				int colonPos = fieldValue.indexOf(':');
				if (colonPos >= 0 && fieldValue.startsWith("http")) {
					colonPos = fieldValue.indexOf(':', colonPos + 1);
				}
				if (colonPos >= 0) {
					String absRel = fieldValue.substring(colonPos + 1, fieldValue.length());
					fieldValue = fieldValue.substring(0, colonPos);
					if (absRel != null && "absoluteuri".equals(absRel.toLowerCase()) && !fieldValue.startsWith("http")) {
						fieldValue = this.currUriProtocol + fieldValue;
					}
				}
				if (fieldValue.startsWith("http://") || fieldValue.startsWith("https://")) {
					this.currUri = fieldValue;
				} else {
					// relative to the server's root or to the current URI's folder
					this.currUri = (fieldValue.startsWith("/") ? XmlHelper.getBaseUri(this.currUri)
							: XmlHelper.getPathUri(this.currUri)).concat(fieldValue);
				}
				updateCurrUri();
			} else if (fieldName.startsWith("www-authenticate")) {
				// WWW-Authenticate: Basic realm="ss"
				fieldValue = fieldValue.trim();
				int spacePos = fieldValue.indexOf(' ');
				if (spacePos <= 0) {
					continue;
				}
				this.authScheme = fieldValue.substring(0, spacePos);
				fieldValue = fieldValue.substring(spacePos + 1, fieldValue.length());
				fieldValue = fieldValue.trim();
				if (!fieldValue.startsWith("realm=\"")) {
					continue;
				}
				fieldValue = fieldValue.substring(7);
				int quotePos = fieldValue.indexOf('"');
				if (quotePos <= 0) {
					continue;
				}
				this.authRealm = fieldValue.substring(0, quotePos);
			} else if (fieldName.startsWith("content-encoding")) {
				// content-encoding: gzip
				fieldValue = fieldValue.trim();
				// turn uppercase to lowercase
				fieldValue = fieldValue.toLowerCase();
				this.contentEncoding = fieldValue;
			}
		}
		if (Preferences.handleCookies) {
			if (cookiesVec.size() > 0) {
				// add cookies to manager
				Cookie[] cookies = new Cookie[cookiesVec.size()];
				for (int i = 0; i < cookiesVec.size(); i++) {
					cookies[i] = (Cookie) cookiesVec.elementAt(i);
				}
				CookieManager.setCookies(cookies);
			}
		}
	}
	
	public SecurityInfo getSecurityInfo() {
		return this.securityInfo;
	}
	
	public void updateCurrUri() {
		// parse URI into constituents
		// uri = protocol://domain/path?query
		this.currUriDomain = this.currUri.substring(this.currUri.indexOf("//") + 2);
		this.currUriPath = this.currUriDomain;
		int index = this.currUriDomain.indexOf('/');
		if (index >= 0) {
			this.currUriDomain = this.currUriDomain.substring(0, index);
		}
		this.currUriPath = this.currUriPath.substring(this.currUriDomain.length());
		if (StringHelper.isNull(this.currUriPath)) {
			this.currUriPath = "/";
		}
	}
	
	/**
	 * Reopens the current URI at the given offset, keeping the charset of the last response.
	 * Returns a reader in the platform's default encoding, or null when open fails.
	 */
	public InputStreamReader reopen(int rangeOffset) {
		InputStreamReader isr = null;
		// stop current download
		this.close();
		if (this.open(this.currUri, rangeOffset)) {
			try {
				isr = new InputStreamReader(this.iStrm);
			} catch (Exception e) {
			}
		}
		return isr;
	}
	
	/**
	 * Returns null when there is no connection or when the message cannot be read.
	 */
	public String getStatusMsg() {
		String msg = null;
		if (this.httpConn != null) {
			try {
				msg = this.httpConn.getResponseMessage();
			} catch (Exception e) {
			}
		}
		return msg;
	}
	
	/**
	 * The credentials are stored before notify, so open sees them once it wakes and takes the
	 * monitor back. A cancelled prompt leaves authGotInput false.
	 */
	public void trigger(Object obj) {
		if (obj instanceof UserPasswordScreen) {
			UserPasswordScreen ups = (UserPasswordScreen) obj;
			this.authGotInput = false;
			if (ups.gotYes) {
				this.authGotInput = true;
				this.authUsername = ups.username;
				this.authPassword = ups.password;
			}
			synchronized (this) {
				notify();
			}
		}
	}
	
	public String getContentType() {
		return this.contentType;
	}
	
	public String getCharSet() {
		return this.charSet;
	}
	
	public int getTransferLength() {
		return this.transferLength;
	}
	
	public int getContentLength() {
		return this.contentLength;
	}
	
}
