package Sites;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.SaveFileScreen;
import Screens.WebDisplayScreen;

import Segments.ImgSegment;
import Segments.LabelSegment;
import Segments.TextSegment;

import Tags.TagParser;

import Utils.LocalizationSupport;
import Utils.StringHelper;

import javax.microedition.io.SecurityInfo;
import javax.microedition.io.file.FileConnection;

/**
 * One page to load. It holds the original and current URIs and the content type and charset
 * learned from the connection. While a download runs it also holds the connection and the tag
 * parser.
 */
public class Site
{
    public  int        refreshInSec;            // Number of seconds to refresh the page (meta HTTP refresh)
    public  String     refreshUri;              // What URI to refresh to
    
    protected String name;
    private   String uri;                       // Original URI to download
    protected String baseUri;                   // Used by getAbsLink
    protected String currUri;                   // Used to keep track of updates to a site
    protected String pathUri;                   // Base + path
    private   String postString;
    private   SecurityInfo securityInfo;
    private   String title;                     // Used as title for page
    private   String contentType;               // Used to determine what is in the website
    private   String charSet;                   // Used to determine character encoding 
    private   boolean charsetUpdated;           // If true, the next charSet updates (from meta tag) will be ignored
    protected WebDisplayScreen page;              
    private   WebConnector webConn;
    private   boolean stopDownloading;          // Set to true to cancel download
    private   int numBytesRead;                 // Number of bytes read so far after updateProgress
    protected long startTime;                   // Time started download in milliseconds
    public    boolean allowGzip;                // Whether or not to allow downloading of compressed input streams
    private   Object fc;                        // Reference of javax.microedition.io.file.FileConnection
    protected TagParser tagParser; 
    
    /**
     * Constructor used to download a site
     * @param name     Name of site
     * @param uri      URI to download
     */
    public Site(String name, String uri)
    {
        this.name = name;
        this.uri = uri;
        
        postString = null;
        webConn = null;
 
        currUri = uri;
        refreshInSec = -1;
        refreshUri = null;
        
        securityInfo = null;
        
        title = name;
        contentType = "text/html";   // Default, overwritten by the connection's content type
        charSet = Platform.getCharset();
        charsetUpdated = false;      // See comment for updateCharSet below
        allowGzip = true;
        fc = null;
    }
    
    /**
     * Constructor used to download a site
     * @param name        Name of site
     * @param uri         URI to download
     * @param postString  Data to HTTP post
     */
    public Site(String name, String uri, String postString)
    {
        this.name = name;
        this.uri = uri;
        this.postString = postString;
        
        webConn = null;
        
        currUri = uri;
        refreshInSec = -1;
        refreshUri = null;
        
        securityInfo = null;
        
        title = name;
        contentType = "text/html";   // Default, overwritten by the connection's content type
        charSet = Platform.getCharset();
        charsetUpdated = false;
        allowGzip = true;
        fc = null;
    }

    /**
     * Builds a site from a local file connection. If the file API is absent, name, uri and title
     * stay null.
     */
    public Site(Object fc)
    {
        this.fc = fc;
        
        try 
        {
            Class.forName("javax.microedition.io.file.FileConnection");
            
            name = ((FileConnection)fc).getName();
            uri = ((FileConnection)fc).getURL();
        }
        catch (Error e)
        {
            Globals.handleTrap(e);
        }
        catch (Exception e)
        {
            Globals.handleTrap(e);
        }

        postString = null;
        
        webConn = null;
 
        currUri = uri;
        refreshInSec = -1;
        refreshUri = null;
        
        securityInfo = null;
        
        title = name;
        contentType = "text/html";             // Default, overwritten by the connection's content type
        charSet = Platform.getCharset();
        charsetUpdated = false;                // See comment for updateCharSet below
        allowGzip = true;
    }

    /*
     * Go off and get the website or amend the page with new information
     * 
     * 1) Open the site and fetch info on it (True if valid)
     * 2) Set up a stream for the content
     * 3) Get the content and parse it
     */
    public boolean refresh(WebDisplayScreen s, boolean reuseWebConn)
        throws Error, LoadException, Exception
    {
        // With reuseWebConn true, the current connection, currUri and refresh info are kept as
        // they are. webConn must therefore already be set.
        try
        {
            s.downloading = true;

            // Cancels any download still running on this site before its page is cleared, then
            // lets stop() cancel this load.
            stop();
            stopDownloading = false;
            
            startTime = System.currentTimeMillis();
            
            page = s;
            s.getMainSection().loadId++;
            s.deleteAll();
            
            //
            // Get an open web connection and info about it
            //

            if (!reuseWebConn)
            {
                // A file connection is used only when file support is on and this site was built
                // from one.
                if ( Minuet.supportFile && (fc != null) )
                {
                    webConn = new FileWebConnector(fc);
                }
                else
                {
                    webConn = new WebConnector(postString);
                }
                
                webConn.allowGzip = allowGzip;

                // Use new URI and reset refresh info
                if (!StringHelper.isNull(refreshUri))
                {
                    // A pending meta refresh replaces the original URI for this load.
                    currUri = refreshUri;
                }
                else
                {
                    currUri = uri;
                }

                // Cleared so a meta refresh is followed only once. The new page must call
                // setRefresh again to repeat it.
                refreshInSec = -1;
                refreshUri = null;
            }

            s.getStatusBar().setText(LocalizationSupport.getMessage("L151"));
            // A failed open still renders the page if the connection produced a stream, with its
            // status message as the title. Only a missing stream counts as page not found.
            if (!webConn.open(currUri, 0, charSet))
            {
                if (webConn.getInputStream() == null )
                {
                    try { webConn.close(); webConn = null; } catch (Exception e) { Globals.handleTrap(e); }
                    s.getStatusBar().setText(null);
                    handlePageNotFound();
                    return(false);
                }
                else
                {
                    setTitle(webConn.getStatusMsg());
                }
            }
            
            // From here currUri follows the connection, which may differ from the requested URI.
            // baseUri and pathUri, and so every relative link, derive from it.
            currUri = webConn.getUri();

            securityInfo = webConn.getSecurityInfo();
            if (!StringHelper.isNull(webConn.getContentType()))
            {
                contentType = webConn.getContentType();
            }
            
            /*
             * Capture the page charset from the connection.  If it differs from the
             * current one, later updateCharSet() calls (e.g. from meta tags) are ignored.
             */
            
            String newCharSet = webConn.getCharSet();
            // If the connection repeats the current charset, charsetUpdated stays false and a meta
            // tag may still change it.
            if ( !StringHelper.isNull(newCharSet) && !newCharSet.equals(charSet) )
            {
                charSet = newCharSet;
                charsetUpdated = true;
            }
            
            s.getStatusBar().setSecure(webConn.getUriProtocol().equals("https://"));
            s.getStatusBar().setText(currUri);
            baseUri = XmlHelper.getBaseUri(currUri);
            pathUri = XmlHelper.getPathUri(currUri);
            
            //
            // Use contentType to decide how to handle content
            //
            
            if (contentType.startsWith("text"))
            {
                if (contentType.startsWith("text/html"))
                {
                    handleMimeTextHtml();
                }
                else
                {
                    handleMimeTextPlain();                    
                }
            }
            else if (contentType.startsWith("image"))
            {
                handleMimeImageAll();
            }
            else if (Minuet.supportFile)
            {
                // Any other content type goes to a save screen when file support exists.
                Minuet.showLastOrHomeScreen();
                Minuet.showNewScreen(new SaveFileScreen(webConn));
                // The save screen now owns the connection. Clearing it here keeps stop() and
                // close() on this site from touching it.
                webConn = null;
            }
            else
            {
                // Without file support, unknown types are shown as plain text.
                handleMimeTextPlain();
            }
        }
        catch (Error e)
        {
            throw(e);
        }
        catch (Exception e)
        {
            throw(e);
        }
        finally
        {
            s.downloading = false;
        }
        
        return(true);
    }

    /**
     * Renaming also changes the title shown for the page.
     */
    public void setName(String name)   { this.name = name; this.title = name; /* Show on main title */ }  
    public String getName()            { return(name); }
    
    public void setUri(String uri)     { this.uri = uri; }
    public String getUri()             { return(uri); }
    public String getCurrUri()         { return(currUri); }

    public void   setBase(String base)    { baseUri = XmlHelper.getBaseUri(base); pathUri = XmlHelper.getPathUri(base); }
    
    public void setTitle(String title) { this.title = title; }  
    public String getTitle()           { return(title); }
    
    public void stop()
    {
        // stopDownloading doubles as a guard: repeated stop() calls do nothing until
        // handleMimeTextHtml resets it for a new load.
        if (!stopDownloading)
        {
            stopDownloading = true;
            
            if (tagParser != null)
            {
                tagParser.stop();
            }
            
            if (webConn!= null)
            {
                webConn.stop();
            }
        }
    }

    public void updateProgress(int readCount)
    {
        // Skip the status bar update if nothing changed.
        
        if (numBytesRead == readCount)
        {
            return;
        }
        else
        {
            // The raw count is stored before clamping, so the same count on the next call is
            // skipped.
            numBytesRead = readCount;
        }
        
        int length = webConn.getContentLength();
        
        if (readCount > length)
        {
            // Clamped so the bar never passes 100 percent.
            readCount = length;
        }
        
        // No update is made while the length is unknown (zero or less) or nothing has arrived. For
        // example, 500 of 2000 bytes gives 25 percent.
        if ((readCount > 0) && (length > 0))
        {
            int percent = (readCount * 100) / length;
            
            page.getStatusBar().setProgressPercentage(percent);
        }
    }

    /**
     * Converts a possibly relative link into an absolute address.
     * 
     * @param link the possibly relative address
     * @return An absolute address, or null for anchors.
     */
    public String getAbsLink(String link)             
    {
        String absLink = null;
        
        if (link != null)
        {
            link = link.trim();
            
            if (link.startsWith("http://") || link.startsWith("https://"))
            {
                // Must be absolute - handle it as is
                absLink = link;
            }
            else if (link.startsWith("/"))
            {
                // This is from the root of the domain
                absLink = baseUri + link;
            }
            else if (link.startsWith("#"))
            {
                // This refers to an anchor
                absLink = null;
            }
            else
            {
                // If we are already at base, strip any leading "../"
                // since there is no parent to go up to.

                if (link.startsWith("../"))
                {
                    String compare = baseUri + "/";
                    if (pathUri.equals(compare))
                    {
                        while (link.startsWith("../"))
                        {
                            link = link.substring(3, link.length());
                        }
                    }
                }

                // Every other form, including bare file names, is appended to pathUri unchanged.
                absLink = pathUri + link;
            }
        }
        
        return(absLink);
    }
    
    /**
     * Set up to refresh based on meta tag
     *  
     * @param sec Number of seconds to wait until continuing
     * @param uri New uri to go to.
     */
    public void setRefresh(int sec, String uri)
    {
        this.refreshInSec = sec;
        this.refreshUri = uri;
        // The post data is dropped so the refresh target is not posted again when refresh() builds
        // the next connection.
        postString = null;
    }

    /**
     * Error handler for page not found and non-file handling error
     */
    public void handlePageNotFound()
    {
        page.getTitleBar().setText(LocalizationSupport.getMessage("L139"));

        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L138") + " " + uri));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L137") + ":"));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L136")));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L135")));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L134")));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L133")));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L132")));
        page.getMainSection().append(new TextSegment(page, LocalizationSupport.getMessage("L131")));

        page.getMainSection().append(new TextSegment(page, "Minuet requires either BES or a service provider-hosted IP gateway.  If you have access to a BES, please check with your corporate IT department regarding getting access to the BES and using MDS (Mobile Data Service.)"));
        page.getMainSection().append(new TextSegment(page, "If you are a BIS user, you will need to set up access to the IP gateway from your service provider.  Please check with your service provider for the proper configuration settings.  Note that an IP gateway is different from a WAP gateway, which is used by the default browser.  So Minuet may not work even though your default browser works."));
        page.getMainSection().append(new TextSegment(page, "The following are some settings that are known to work with various US service providers (with more from around the world listed in the User Guide.) These settings are subject to change without notice, so please check with your service provider to make sure they are current.  Please also reboot the device after making these changes."));
        page.getMainSection().append(new TextSegment(page, "Set up the values in Tools->APN (or Options->APN)"));

        page.getMainSection().append(new LabelSegment(page, "Cingular:"));
        page.getMainSection().append(new TextSegment(page, "(You may still need to call them with these settings.)"));
        page.getMainSection().append(new TextSegment(page, "* APN: isp.cingular"));
        page.getMainSection().append(new TextSegment(page, "* Username: ISPDA@CINGULARGPRS.COM"));
        page.getMainSection().append(new TextSegment(page, "* Password: CINGULAR1"));

        page.getMainSection().append(new LabelSegment(page, "Cingular:"));
        page.getMainSection().append(new TextSegment(page, "(An alternate that might work.)"));
        page.getMainSection().append(new TextSegment(page, "* APN: wap.cingular"));
        page.getMainSection().append(new TextSegment(page, "* Username: WAP@CINGULARGPRS.COM"));
        page.getMainSection().append(new TextSegment(page, "* Password: CINGULAR1"));
        
        page.getMainSection().append(new LabelSegment(page, "T-Mobile:"));
        page.getMainSection().append(new TextSegment(page, "* APN: wap.voicestream.com"));
        page.getMainSection().append(new TextSegment(page, "* Username: (blank)"));
        page.getMainSection().append(new TextSegment(page, "* Password: (blank)"));

        page.getMainSection().append(new LabelSegment(page, "Cellular One:"));
        page.getMainSection().append(new TextSegment(page, "* APN: cellular1wap"));
        page.getMainSection().append(new TextSegment(page, "* Username: (blank)"));
        page.getMainSection().append(new TextSegment(page, "* Password: (blank)"));

        page.getMainSection().append(new LabelSegment(page, "Rogers:"));
        page.getMainSection().append(new TextSegment(page, "* APN: internet.com"));
        page.getMainSection().append(new TextSegment(page, "* Username: wapuser1"));
        page.getMainSection().append(new TextSegment(page, "* Password: wap"));
        
        page.getMainSection().append(new LabelSegment(page, "Bell Mobility:"));
        page.getMainSection().append(new TextSegment(page, "* Gateway IP: 207.236.197.199"));                      
        page.getMainSection().append(new TextSegment(page, "* Port: 9203"));                   
        page.getMainSection().append(new TextSegment(page, "* APN: internet.com"));
        page.getMainSection().append(new TextSegment(page, "* Username: (blank)"));
        page.getMainSection().append(new TextSegment(page, "* Password: (blank)"));
    }

    /**
     * Allows getting the certificate data
     * @return the security info of the site
     */
    public SecurityInfo getSecurityInfo()
    {
        return securityInfo;
    }
    
    public void close()
    {
        // The page is released even if closing the connection fails; any exception from close is
        // discarded.
        page = null;

        try
        {
            if (webConn != null)
            {
                webConn.close();
                webConn = null;
            }
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * Returns the current char set for the stream.
     */
    public String getCharSet()
    {
        return(charSet);
    }
    
    /**
     * Updates the char set for the stream.  Only the first attempt to update the
     * charset takes effect; later attempts are ignored.
     * 
     * @param newCharSet the new char set
     * @return boolean True if the char set was updated, false if it had been updated before
     */
    public boolean updateCharSet(String newCharSet)
    {
        if (charsetUpdated)
        {
            return(false);
        }
        else
        {
            charsetUpdated = true;
            charSet = newCharSet;  
            return(true);
        }
    }
    
    /*
     * Handle HTML text, which is incrementally loaded and parsed by the tag parser
     */
    private void handleMimeTextHtml()
        throws Exception
    {
        try
        {
            // Set up a new tag parser
            stopDownloading = false;
            // stopDownloading was reset just above so stop() can cancel this parse. numBytesRead
            // restarts so the first progress report is not skipped.
            numBytesRead = 0;
            tagParser = new TagParser(webConn, this, page);
            // The finally block runs whether parsing ends, is stopped or throws. It counts the
            // received bytes, resets the progress bar and closes the parser.
            tagParser.parse();  
        }
        catch (Error e)
        {
            page.getMainSection().append(new TextSegment(page, "!!! " + LocalizationSupport.getMessage("L152") + " !!!"));
            // The Error still propagates after a visible marker is appended to the page.
            throw e;
        }
        finally
        {
            // Track received bytes
            Preferences.incrRxBytesSession(webConn.getTransferLength());

            // Clean up
            page.getStatusBar().setProgressPercentage(-1);
            tagParser.close();
            tagParser = null;
        }
    }
    
    /*
     * Handle image
     */
    private void handleMimeImageAll()
    {
        new ImgSegment(page, webConn);   	
	}    
    
    /*
     * Read in all the text in one shot and drop it in the display.  The data is assumed
     * to be in text format with line delimiters  
     */
    private void handleMimeTextPlain()
    {
        try
        {
            int textLength = webConn.getContentLength();
            // Content of unknown or zero length shows nothing.
            if (textLength <= 0)
            {
                return;
            }

            byte[] bBuf = XmlHelper.readStream(webConn.getInputStream(), textLength);
            
            // Decoded with the page's charset, or the platform's where that is not known.
            String strToDisplay;
            try
            {
                strToDisplay = new String(bBuf, charSet);
            }
            catch (Exception e)
            {
                strToDisplay = new String(bBuf);
            }

            while (strToDisplay.length() > 0)
            {
                // The first \r or \n ends a line, and \r\n counts as one break. So "a\rb\r\nc\nd"
                // gives the segments "a", "b", "c" and "d".
                int nextBreak = strToDisplay.indexOf('\r'); 
                int nextLf = strToDisplay.indexOf('\n');

                if (nextBreak < 0 || (nextLf >= 0 && nextLf < nextBreak))
                {
                    nextBreak = nextLf; 
                }
                
                if (nextBreak < 0)
                {
                    page.getMainSection().append(new TextSegment(page, strToDisplay));
                    return;
                }

                String currText = strToDisplay.substring(0, nextBreak);
                // The break is dropped, both characters of a \r\n.
                strToDisplay = strToDisplay.substring(nextBreak + (strToDisplay.startsWith("\r\n", nextBreak) ? 2 : 1), strToDisplay.length());

                page.getMainSection().append(new TextSegment(page, currText));
            }
        }
        catch (Exception e)
        {
            // Read failures go to handleTrap; lines already appended stay on the page.
            Globals.handleTrap(e);
        }
        catch (Error e)
        {
            Globals.handleTrap(e);
        }
    }
}
