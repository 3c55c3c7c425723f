/*
 * Lets a local file be loaded like a web page by wrapping a JSR-75 file connection in the
 * WebConnector interface. The constructor caches the file's name, path and URL. open() attaches an
 * input stream to that connection and records its size, and close() releases both the stream and
 * the connection. Each method first probes for the FileConnection class with Class.forName, so on
 * a device without JSR-75 it falls into a catch block.
 */
package Sites;

import Main.Globals;

import Utils.Triggerable;

import javax.microedition.io.file.FileConnection;

public class FileWebConnector extends WebConnector implements Triggerable
{
    /**
     * Typed as Object and cast only after the probe succeeds. It stays null if the probe fails,
     * and close() sets it back to null.
     */
    private Object fc;                 // Reference of javax.microedition.io.file.FileConnection
    
    private String name;
    private String path;
    private String url;
    
    public FileWebConnector(Object fc)
    {
        super();
        
        try
        {
            Class.forName("javax.microedition.io.file.FileConnection");
            
            this.fc = fc;

            url = null;
            path = null;
            name = null;
            
            try
            {
                // Read in this order, so a failure partway leaves the later fields null; getUri()
                // then returns null.
                name = ((FileConnection)fc).getName();
                path = ((FileConnection)fc).getPath();
                url = ((FileConnection)fc).getURL();
            }
            catch (Error e)
            {
                Globals.handleTrap(e);
            }
            catch (Exception e)
            {
                Globals.handleTrap(e);
            }
        }
        catch (Exception e)
        {
            // JSR-75 must not be on system
        }
    }

    /**
     * All three overloads ignore the URI, offset and charset. The file read is always the one
     * given to the constructor.
     */
    public boolean open(String uri)                     { return open(); }
    public boolean open(String uri, int rangeOffset)    { return open(); }
    public boolean open(String uri, int rangeOffset, String newCharSet)   { return open(); }
    
    private boolean open()
    {
        boolean result = false;
        
        try
        {
            Class.forName("javax.microedition.io.file.FileConnection");
            
            // Succeeds only if the connection is already open, because this method never opens it
            // itself.
            result = ((FileConnection)fc).isOpen();
            
            if (result)
            {
                iStrm = ((FileConnection)fc).openInputStream();
                
                // Set up transfer info
                transferLength = 0;
                // Site.updateProgress divides the bytes read by this value to get the progress
                // percentage.
                contentLength  = (int)(((FileConnection)fc).fileSize());
            }
        }
        catch (Error e)
        {
            Globals.handleTrap(e);
            result = false;
        }
        catch (Exception e)
        {
            Globals.handleTrap(e);
            result = false;
        }
            
        return(result);
    }
    
    public void close()
    {
        try 
        {
            Class.forName("javax.microedition.io.file.FileConnection");
            
            // The stream is closed before its connection, and both are nulled so a second close()
            // skips them.
            if (iStrm != null)
            {
                iStrm.close();
                iStrm = null;
            }

            if (fc != null)
            {
                ((FileConnection)fc).close();
                fc = null;
            }
        }
        catch (Error e)
        {
            Globals.handleTrap(e);
        }  
        catch (Exception e)
        {
            Globals.handleTrap(e);
        }  
    }

    public String getUriProtocol()    { return "file://"; }
    public String getUri()            { return url; }

    public String getContentType()
    {
        try
        {
            Class.forName("javax.microedition.io.file.FileConnection");
            
            String fileNameLowerCase = ((FileConnection)fc).getName().toLowerCase();
            
            if ( fileNameLowerCase.endsWith("htm") || fileNameLowerCase.endsWith("html") )
            {
                return("text/html");
            }
            else if ( fileNameLowerCase.endsWith("jpg") || fileNameLowerCase.endsWith("jpeg"))
            {
                return("image/jpeg");
            }
            else if ( !fileNameLowerCase.endsWith("gif") )
            {
                return("image/*");
            }
            else
            {
                return("image/gif");
            }
        }
        catch (Exception e)
        {
            return("image/*");
        }  
    }
    
    /**
     * Site.refresh adopts this value when it differs from its current charset, which then blocks
     * later meta-tag updateCharSet() calls.
     */
    public String getCharSet()        { return "utf-8"; }
}
