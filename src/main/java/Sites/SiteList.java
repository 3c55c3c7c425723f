/*
 * Holds a named, ordered collection of Site objects and converts it to and from a byte array for
 * storage. serialize() writes the list name as UTF, the site count as an int, and then a name/URI
 * UTF pair for each site; deserialize() reads these fields back in the same order. Only each
 * site's name and URI are kept, so all other Site state starts fresh after loading. The reset
 * methods append preset sites without clearing the vector first, so calling one twice, or after
 * deserialize(), duplicates entries.
 */
package Sites;

import Main.Minuet;
import Main.Preferences;

import Utils.Storable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

//
// A collection of Site objects
//
// It is serializable so that it can be saved
// via DataOutputStream and DataInputStream
//

public class SiteList extends Storable
{
    /**
     * The no-argument and byte-array constructors start this as null. serialize() passes it
     * straight to writeUTF, so it has to be set by then.
     */
    protected String name;
    /**
     * Every element is cast to Site by serialize(), so storing any other type there makes
     * serialization throw ClassCastException.
     */
    protected Vector myVector;

    public SiteList(String name)
    {
        this.name = name;
        this.myVector = new Vector();
    }
    
    protected SiteList()
    {
        name = null;
        myVector = new Vector();
    }
    
    /**
     * The vector is created before deserialize() runs, because deserialize() appends to it.
     * Truncated or malformed data makes this constructor throw IOException.
     */
    public SiteList(byte[] data)
        throws IOException
    {
        name = null;
        myVector = new Vector();
        
        deserialize(data);
    }

    public String getName()    { return(name); }
    public Vector getVector()  { return(myVector); }
    
    public byte[] serialize()
        throws IOException
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos       = new DataOutputStream(baos);
        
        dos.writeUTF(this.name);
        
        int numSites = myVector.size();
        dos.writeInt(numSites);
        
        for (int i=0; i<numSites; i++)
        {
            Site site = (Site)myVector.elementAt(i);
            
            // Title, charset, post data and refresh settings are not written, so they do not
            // survive a save and load.
            dos.writeUTF(site.getName());
            dos.writeUTF(site.getUri());
        }
        
        return(baos.toByteArray());
    }

    /**
     * Adds the decoded sites to whatever the vector already holds instead of replacing it. The
     * return value is always true; failures surface as IOException, for example an EOFException
     * when the data ends early. A count of zero or less adds nothing.
     */
    public boolean deserialize(byte[] data)
        throws IOException
    {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        DataInputStream dis       = new DataInputStream(bais);
        
        this.name = dis.readUTF();
        
        int numSites = dis.readInt();

        for (int i=0; i<numSites; i++)
        {
            // Built with placeholder values because setName() and setUri() replace them at once;
            // setName() also sets the title to the stored name.
            Site site = new Site("dummy", "dummy");         // "dummy" will get overwritten
            site.setName(dis.readUTF());
            site.setUri(dis.readUTF());
            myVector.addElement(site);
        }

        return(true);
    }
    
    /**
     * Outside demo mode this appends seven sites; in demo mode it appends three, which are the
     * first three of the full list.
     */
    public void resetQuickList()
    {
        // Static content for quicklist
        if (!Preferences.isDemo())
        {
            myVector.addElement(new Site("Google", "http://www.google.com"));                                      // Search
            myVector.addElement(new Site("CNN", "http://www.cnn.com"));                                           // News
            myVector.addElement(new Site("Yahoo Finance", "http://finance.yahoo.com"));                            // Business
            myVector.addElement(new Site("BBC News", "http://news.bbc.co.uk/text_only.stm"));                      // International
            myVector.addElement(new Site("CBC News", "http://www.cbc.ca"));                                        // International
            myVector.addElement(new Site("Time (Mobile)", "http://mobile.time.com"));                               // News
            myVector.addElement(new Site("Business Week (Mobile)", "http://businessweek.mobi"));                   // Business
        }
        else
        {
            myVector.addElement(new Site("Google", "http://www.google.com"));                                      //Search
            myVector.addElement(new Site("CNN", "http://www.cnn.com"));                                           // News
            myVector.addElement(new Site("Yahoo Finance", "http://finance.yahoo.com"));                            // Business
        }
    }
	
    /**
     * Like every reset method here, this appends to the current contents without clearing them
     * first.
     */
    public void resetBusiness()
    {
            myVector.addElement(new Site("Yahoo Finance", "http://finance.yahoo.com"));
            myVector.addElement(new Site("CNN Money", "http://money.cnn.com"));
            myVector.addElement(new Site("MSN MoneyCentral", "http://moneycentral.msn.com"));
            myVector.addElement(new Site("Fortune", "http://www.fortune.com/fortune"));
            myVector.addElement(new Site("Wall Street Journal", "http://online.wsj.com"));
            myVector.addElement(new Site("Business Week", "http://www.businessweek.com"));
	}

    public void resetEntertainment()
	{
            myVector.addElement(new Site("E!online", "http://www.eonline.com"));
            myVector.addElement(new Site("Yahoo TV", "http://tv.yahoo.com"));
            myVector.addElement(new Site("TV Guide", "http://www.tvguide.com"));
            myVector.addElement(new Site("Movies.com", "http://movies.go.com"));
            myVector.addElement(new Site("Billboard", "http://www.billboard.com"));
            myVector.addElement(new Site("MTV", "http://www.mtv.com"));
            myVector.addElement(new Site("The Hollywood Reporter", "http://www.hollywoodreporter.com"));
	}
	
    public void resetInfo()
	{
            myVector.addElement(new Site("Pinstack", "http://www.pinstack.com"));
            // The Treo entry is added only on Palm OS, so this list holds either five or six sites
            // depending on the platform.
            if (Minuet.isPalmOS)
            {
                myVector.addElement(new Site("Treo Central (Mobile)", "http://treo.treocentral.com/"));
            }
            myVector.addElement(new Site("Intellicast Weather", "http://www.intellicast.com"));
            myVector.addElement(new Site("Traffic.com", "http://www.traffic.com"));
            myVector.addElement(new Site("Restaurants.com", "http://www.restaurants.com"));
            myVector.addElement(new Site("Dictionary.com", "http://www.dictionary.com"));
	}

    public void resetNews()
	{
            myVector.addElement(new Site("CNN", "http://www.cnn.com"));
            myVector.addElement(new Site("AOL News", "http://news.channel.aol.com"));
            myVector.addElement(new Site("USA Today", "http://www.usatoday.com"));
            myVector.addElement(new Site("Google News", "http://news.google.com"));
            myVector.addElement(new Site("NY Times", "http://nytimes.com"));
            myVector.addElement(new Site("ABC News", "http://www.abcnews.com"));
            myVector.addElement(new Site("Washington Post", "http://www.washingtonpost.com"));
            myVector.addElement(new Site("Fox News", "http://www.foxnews.com"));
            myVector.addElement(new Site("Yahoo News", "http://news.yahoo.com"));
            myVector.addElement(new Site("CSPAN", "http://www.c-span.org"));
            myVector.addElement(new Site("BBC News", "http://news.bbc.co.uk/text_only.stm"));
            myVector.addElement(new Site("CBC News", "http://www.cbc.ca"));
            myVector.addElement(new Site("Time", "http://www.time.com"));
	}
	
    public void resetSearch()
	{
            myVector.addElement(new Site("Google", "http://www.google.com"));
            myVector.addElement(new Site("Yahoo", "http://www.yahoo.com"));
            myVector.addElement(new Site("Go", "http://www.go.com"));
            myVector.addElement(new Site("Web Crawler", "http://www.webcrawler.com"));
            myVector.addElement(new Site("Hot Bot", "http://www.hotbot.com"));
	}
	
    public void resetShopping()
	{
            myVector.addElement(new Site("Amazon", "http://www.amazon.com"));
            myVector.addElement(new Site("CNET", "http://www.cnet.com"));
            myVector.addElement(new Site("EBay", "http://www.ebay.com"));
            myVector.addElement(new Site("Best Buy", "http://www.bestbuy.com"));
	}
	
    public void resetSports()
	{
            myVector.addElement(new Site("ESPN", "http://espn.go.com"));
            myVector.addElement(new Site("Sports Illustrated", "http://sportsillustrated.cnn.com"));
            myVector.addElement(new Site("NFL", "http://www.nfl.com"));
            myVector.addElement(new Site("The Sports Network", "http://www.sportsnetwork.com"));
            myVector.addElement(new Site("Sports Central", "http://www.sports-central.org"));
            myVector.addElement(new Site("Rivals.com", "http://www.rivals.com"));
            myVector.addElement(new Site("Our Sports Central", "http://www.oursportscentral.com"));
	}
}
