/*
 * Runs the application as a MIDlet: it owns the screen stack, a set of shared static flags and
 * icons, and two background threads that both run this object. Host input such as commands, key
 * and pointer events and redraw requests goes through the process methods onto one callback queue,
 * and a single high-priority thread handles each item in order. A low-priority tick thread calls
 * handleTick on the current screen every half second while holding the screenStack lock, which
 * every navigation method also holds. startApp must create the splash screen before loadData sets
 * its title, and startMinuet builds the first screens before starting both threads.
 */
package Main;

import Screens.ActivationForm;
import Screens.Alerts.SimpleInfoAlert;
import Screens.LicenseScreen;
import Screens.OpenScreen;
import Screens.Settings.PrefInput;
import Screens.Settings.PrefLanguage;
import Screens.SiteListScreen;
import Screens.SplashScreen;
import Screens.SuperListScreen;
import Screens.WebDisplayScreen;

import Sites.CookieManager;
import Sites.Site;

import Utils.LocalizationSupport;
import Utils.Logger;
import Utils.Nagger;
import Utils.Navigatable;
import Utils.Queue;
import Utils.Stk;
import Utils.Triggerable;

import Views.Key;
import Views.KeyClient;
import Views.KeyManager;
import Views.Pointer;
import Views.PointerClient;
import Views.PointerManager;
import Views.View;

import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class Minuet extends MIDlet implements Runnable, Triggerable {
    
    private static final boolean DEBUG = false;
    
    public static String version;
    public static String description;
    
    /**
     * supportsColor and supportsPen are set in startApp; isPalmOS and supportFile are set by the
     * constructor.
     */
    public static boolean supportsColor = false;
    public static boolean supportsKeyboard = false;
    public static boolean isPalmOS = false;
    public static boolean supportsPen = false;
    public static boolean supportFile = false;
    
    /**
     * All icons stay null until loadData runs; siteIcon and siteListIcon point at two of the small
     * logo images rather than loading separate files.
     */
    public static Image siteIcon = null;
    public static Image imgIcon = null;
    public static Image frameIcon = null;
    public static Image siteListIcon = null;
    public static Image brokenImgIcon = null;
    
    public static Image toFittedButton = null;
    public static Image toMaxSizeButton = null;
    
    public static Image radioSelectedButton = null;
    public static Image radioUnselectedButton = null;
    
    public static Image checkboxSelectedButton = null;
    public static Image checkboxUnselectedButton = null;
    
    public static Image lockIcon = null;
    public static Image logo = null;
    
    public static Image logoSmallOrange = null;
    public static Image logoSmallBlue = null;
    public static Image logoSmallGreen = null;
    public static Image logoSmallPurple = null;
    public static Image logoSmallRed = null;
    
    public static Image folder = null;
    
    /**
     * Created by startApp on first start and again by destroyApp; loadData calls setTitle on it,
     * so it must exist by then.
     */
    public static SplashScreen splash = null;
    /**
     * Changed only through updateNumPagesLoading, which is synchronized on the class.
     */
    public static int numPagesLoading = 0;
    
    /**
     * Every navigation method resets this to false before it changes screens.
     */
    public static boolean textInputMode = false;
    public static boolean paused = false;
    /**
     * Once true, both thread loops stop and neither runTick nor runCallback clears its thread
     * field, so no replacement thread is started.
     */
    public static boolean exiting = false;
    
    public static int totalConnOpened = 0;
    public static int totalConnClosed = 0;
    
    /**
     * Set by the constructor and used as the Runnable for both background threads.
     */
    private static Minuet instance = null;
    /**
     * Serves as the navigation history, bottom being oldest, and as the lock that keeps the tick
     * thread and navigation from touching currentScreen at the same time.
     */
    private static Stk screenStack = null;
    /**
     * Normally the top of screenStack, and it is the only screen that receives ticks and queued
     * commands.
     */
    private static Navigatable currentScreen = null;
    /**
     * run() picks its loop by comparing the current thread with these fields; setting one to null
     * lets checkTickThread or getCallbackQ start a replacement.
     */
    private static Thread screenTick = null;
    private static Thread sysCallback = null;
    private static Queue callbackQ = null;
    
    /**
     * Create a new Minuet instance.
     */
    public Minuet() {
        instance = this;
	screenStack = new Stk();
	// getAppProperty reads attributes from the application descriptor or manifest.
	version = getAppProperty("MIDlet-Version");
	description = getAppProperty("MIDlet-Description");
        
        // A prerelease tag is appended with a space, so version "1.0" with tag "b2" becomes "1.0
        // b2".
        if (Globals.PRERELEASE_VERSION != null) {
            version = version + " " + Globals.PRERELEASE_VERSION;
        }
        
        try {
            // This system property is defined only where the FileConnection optional API is
            // present, so a non-null value marks file access as available.
            String fcVer = System.getProperty("microedition.io.file.FileConnection.version");
            if (fcVer != null) {
                supportFile = true;
                Logger.event("File Connection version: " + fcVer);
            }
        } catch (Exception e) {
		    Globals.handleTrap(e);
        }
        Logger.event("Support files: " + (supportFile ? "Yes" : "No"));
        
        String platform = System.getProperty("microedition.platform");
        // Case-insensitive substring test, so any platform string containing "Palm" in any case
        // sets the flag.
        if (platform != null && platform.toLowerCase().indexOf("palm") >= 0) isPalmOS = true;
        
        Platform.initParams();
    }
    
    /**
     * Return a reference to the single instance of Minuet running.
     */
    public static synchronized Minuet getInstance() {
        return instance;
    }
    
    /**
     * Start/resume an application. Root entry point.
     */ 
    public void startApp() {
	Display display = Display.getDisplay(this);
        // Color support can only be queried from a Display, which is first available here rather
        // than in the constructor.
        supportsColor = display.isColor();
        
        paused = false;
        // On resume the existing screen is refreshed and shown again; only the first start shows
        // the splash screen.
        if (currentScreen != null) {
            currentScreen.refresh();
            display.setCurrent((Displayable) currentScreen);
            
        } else {
            try {
		splash = new SplashScreen("/Res/splash.png", display);
		display.setCurrent(splash);
                // Pen support is read from the splash canvas because it is the first Canvas on
                // screen.
                supportsPen = splash.hasPointerEvents();
                Logger.event("Support pen input: " + (supportsPen ? "Yes" : "No"));
            } catch (IOException e) {
                // If the splash image cannot be loaded, nothing is displayed and splash keeps its
                // previous value.
                e.printStackTrace();
            }
	}
    }
    
    /**
     * Pause an application.
     */
    public void pauseApp() {
        // Only records the state; the tick and callback loops test exiting, not paused, so they
        // keep running.
        paused = true;
    }
    
    /**
     * Destroy an application.
     */
    public void destroyApp(boolean unconditional) {
        try {
            // Set before anything else so both thread loops end on their next pass, even if
            // showing the splash screen fails.
            exiting = true;
            Display display = Display.getDisplay(this);
            splash = new SplashScreen("/Res/splash.png", display);
            display.setCurrent(splash);
        } catch (Error e) {
        } catch (Exception e) {
        }
    }

    /**
     * Navigate to newScreen and display it immediately.
     *
     * @param newScreen        New screen to navigate to.
     */
    public static void showNewScreen(Navigatable newScreen) {
        // Pushes newScreen and displays it at once.
        showNewScreen(newScreen, true);
    }
    
    /**
     * With displayNow false the screen is pushed and becomes current but is not put on the
     * display, which startMinuet uses to stack several first-run screens.
     */
    private static void showNewScreen(Navigatable newScreen, boolean displayNow) {
        textInputMode = false;
        synchronized (screenStack) {
            // A tabbable screen first closes every non-tabbable screen on top of the stack, each
            // close freeing it and briefly showing the screen below. For stack [Web, Alert] with
            // Alert non-tabbable, opening a tabbable SiteList pops Alert and gives [Web,
            // SiteList].
            if (newScreen.isTabbable()) {
                while (currentScreen != null && !currentScreen.isTabbable() && screenStack.size() > 0) {
                    showLastScreen();
                    currentScreen = (Navigatable) screenStack.peek();
                }
            }
            currentScreen = newScreen;
            screenStack.push(newScreen);
        }
        if (displayNow) {
	    MIDlet m = Minuet.getInstance();
            // Refreshed before it is shown: the host reads the commands on its own thread.
            newScreen.refresh();
	    Display.getDisplay(m).setCurrent((Displayable) newScreen);
            // Called after setCurrent so the pointer manager works with the newly displayed
            // screen.
            PointerManager.refresh();
        }
    }
    
    /**
     * Show the previous screen if one exists.  If not, show Exit confirmation screen.
     */
    public static void showLastScreenOrExit() {
        // Holding the lock across both steps keeps another thread from pushing a screen between
        // the pop and the empty check.
        synchronized (screenStack) {
            showLastScreen();
            if (screenStack.size() == 0) {
                // The alert is given this MIDlet as its callback, so trigger() receives it and
                // exits on a yes answer.
                showNewScreen(
		    new SimpleInfoAlert(
		        LocalizationSupport.getMessage(
                            "L123"),
                        LocalizationSupport.getMessage(
                            "L122"),
                        true, true, false, getInstance())
		);
            }
        }
    }
    
    /**
     * Show the previous screen if one exists.  This method is meant for cancel-type commands.
     */
    private static void showLastScreen() {
        textInputMode = false;
        synchronized (screenStack) {
            if (screenStack.size() > 0) {
                // The leaving screen frees its resources and loses its command listener before it
                // is popped, so it receives no further commands from the host.
                currentScreen.freeResources();
                ((Displayable) currentScreen).setCommandListener(null);
                screenStack.pop();
                currentScreen = (Navigatable) screenStack.peek();
            }
        }
        // Display work runs outside the lock; currentScreen is refreshed before setCurrent, as in
        // showNewScreen.
        if (currentScreen != null) {
	    MIDlet m = Minuet.getInstance();
            currentScreen.refresh();
	    Display.getDisplay(m).setCurrent((Displayable) currentScreen);
            PointerManager.refresh();
        }
    }
    
    /**
     * Show the previous screen if one exists.  If not, show the home screen.
     */
    public static void showLastOrHomeScreen() {
        synchronized (screenStack) {
            showLastScreen();
            // An empty stack is rebuilt from the start screen preference instead of offering to
            // exit.
            if (screenStack.size() == 0) {
                setHomeScreen(true);
            }
        }
    }
    
    /**
     * Bring the screen at the given stack position to the top and show it,
     * first closing any non-tabbable screens on top of the stack.
     */
    public static void showScreen(int pos) {
        textInputMode = false;
        Navigatable screen = null;
        
        synchronized (screenStack) {
            // The chosen screen is taken out first and pushed back on top later. For stack [A, B,
            // C] with only C non-tabbable, showScreen(0) removes A, pops C, and leaves [B, A] with
            // A shown.
            screen = (Navigatable) screenStack.remove(pos);
            // A null result leaves the stack and the display unchanged.
            if (screen != null) {
                while (currentScreen != null && !currentScreen.isTabbable() && screenStack.size() > 0) {
                    showLastScreen();
                    currentScreen = (Navigatable) screenStack.peek();
                }
                currentScreen = screen;
                screenStack.push(screen);
            }
        }
        if (screen != null) {
            MIDlet m = Minuet.getInstance();
            screen.refresh();
            Display.getDisplay(m).setCurrent((Displayable) screen);
            PointerManager.refresh();
        }
    }
    
    /**
     * Remove the given Navigatable from the screen stack.
     */
    public static void removeScreen(int pos) {
        // Only removes the entry; the screen's resources are not freed and currentScreen is left
        // as it was.
        synchronized (screenStack) {
            screenStack.remove(pos);
        }
    }
    
    /**
     * Load internal images and stored records, update splash screen title,
     * and reset site lists in demo mode.
     */
    public static void loadData() {
        // All images share one try block, so the first load failure skips the rest and leaves the
        // remaining fields null.
        try {
            logoSmallOrange = Image.createImage("/Res/splash-sm.png");
            logoSmallBlue = Image.createImage("/Res/splash-sm-blue.png");
            logoSmallGreen = Image.createImage("/Res/splash-sm-green.png");
            logoSmallPurple = Image.createImage("/Res/splash-sm-purple.png");
            logoSmallRed = Image.createImage("/Res/splash-sm-red.png");
            siteIcon = logoSmallOrange;
            imgIcon = Image.createImage("/Res/ImgIcon.PNG");
            frameIcon = Image.createImage("/Res/FrameIcon.PNG");
            siteListIcon = logoSmallBlue;
            logo = Image.createImage("/Res/splash.png");
            brokenImgIcon = Image.createImage("/Res/BrokenImgIcon.PNG");
            
            toFittedButton = Image.createImage("/Res/ToFittedButton.PNG");
            toMaxSizeButton = Image.createImage("/Res/ToMaxSizeButton.PNG");
            
            radioSelectedButton = Image.createImage("/Res/RadioSelected.PNG");
            radioUnselectedButton = Image.createImage("/Res/RadioUnselected.PNG");
            
            checkboxSelectedButton = Image.createImage("/Res/CheckboxSelected.PNG");
            checkboxUnselectedButton = Image.createImage("/Res/CheckboxUnselected.PNG");
            
            lockIcon = Image.createImage("/Res/Lock.PNG");
            folder = Image.createImage("/Res/Folder.PNG");
            
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
        
	// Stored records are read after the images, and the splash title then changes to mark
	// progress.
	RsManager.readRecords();
    splash.setTitle(LocalizationSupport.getMessage("L121"));
    
        // initialize cookie manager
        CookieManager.getInstance();
        
        // In demo mode every load resets all site lists.
        if (!Preferences.isDemo()) {
            Logger.event("*** Running Full version ***");
        } else {
            Logger.event("*** Running Demo version ***");
            RsManager.resetAllSiteLists();
        }
    }
    
    /**
     * Return current screen.
     */
    public static Navigatable getCurrScreen() {
        // Read without taking the screenStack lock.
        return currentScreen;
    }
    
    /**
     * Internal method to generate frequently used string hashcodes.
     */
    private static void genStringHashes() {
        // Prints Java source for int constants built from String.hashCode, whose formula is fixed
        // by the Java language, so the printed values are the same on every VM. For example "a"
        // gives 97 and "i" gives 105; lines printed with // come out as commented-out constants.
        System.out.println("    //*** String Hashes - generated by genStringHashes() ***");
        System.out.println("    private static final int HASHCODE_a = " + "a".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_abbr = " + "abbr".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_acronym = " + "acronym".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_address = " + "address".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_applet = " + "applet".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_b = " + "b".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_base = " + "base".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_body = " + "body".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_button = " + "button".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_div = " + "div".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_font = " + "font".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_form = " + "form".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_frameset = " + "frameset".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h1 = " + "h1".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h2 = " + "h2".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h3 = " + "h3".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h4 = " + "h4".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h5 = " + "h5".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_h6 = " + "h6".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_i = " + "i".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_img = " + "img".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_input = " + "input".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_label = " + "label".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_map = " + "map".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_meta = " + "meta".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_option = " + "option".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_p = " + "p".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_script = " + "script".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_select = " + "select".hashCode() + ";");
        System.out.println("    //private static final int HASHCODE_span = " + "span".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_style = " + "style".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_table = " + "table".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_td = " + "td".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_textarea = " + "textarea".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_th = " + "th".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_tr = " + "tr".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_title = " + "title".hashCode() + ";");
        System.out.println("    private static final int HASHCODE_u = " + "u".hashCode() + ";");
    }
    
    /**
     * Allocates 50 blank 100x100 images twice and then 50 byte arrays of 10000 bytes (500000 bytes
     * in all), logging the memory in use after each allocation and after each release, to show
     * whether released memory is reclaimed on this device.
     */
    private static void checkPlatform() {
        int numItems = 50;
        
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Creating " + numItems + " images ...");
        Image[] ia = new Image[numItems];
        for (int i=0; i<numItems; i++) ia[i] = Image.createImage(100, 100);
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Freeing " + numItems + " images ...");
        for (int i=0; i<numItems; i++) ia[i] = null;
        ia = null;
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Creating " + numItems + " images (again) ...");
        ia = new Image[numItems];
        for (int i=0; i<numItems; i++) ia[i] = Image.createImage(100, 100);
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Freeing " + numItems + " images (again) ...");
        for (int i=0; i<numItems; i++) ia[i] = null;
        ia = null;
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Creating " + numItems + " arrays ...");
        byte[][] ba = new byte[numItems][];
        for (int i=0; i<numItems; i++) ba[i] = new byte[10000];
        Logger.event("Memory used: " + memUsed());
        
        Logger.event("Freeing " + numItems + " arrays ...");
        for (int i=0; i<numItems; i++) ba[i] = null;
        ba = null;
        Logger.event("Memory used: " + memUsed());
    }
    
    private static long memUsed() {
        // Requests a collection first so the reading reflects live objects; System.gc is only a
        // hint, so the figure is approximate.
        System.gc();
        return Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory();
    }
    
    /**
     * Start Minuet up.
     */
    public static void startMinuet() {
	
        // A zero acceptance time is treated as no license acceptance on record.
        boolean showLicenseFirst = (Preferences.licenseAcceptTime == 0);
        
        // show main screen
        setHomeScreen(!showLicenseFirst);
        
        // An expired demo shows the activation form on top of the home screen and skips the
        // first-run sequence.
        if (Preferences.isDemoAndExpired()) {
            Minuet.showNewScreen(
                new ActivationForm("Demo Expired", Globals.getNagMessage(), true)
            );
        } else {
            if (Preferences.isDemo()) Nagger.go();
	    
            // On first run PrefInput and LicenseScreen are pushed without being shown and
            // PrefLanguage is pushed and shown, giving from the bottom: home, PrefInput,
            // LicenseScreen, PrefLanguage. Going back then steps through the license and input
            // settings before reaching home.
            if (Preferences.licenseAcceptTime == 0) {
                showNewScreen(
                    new PrefInput(true),
                    !showLicenseFirst
                );
                showNewScreen(
                    new LicenseScreen(),
                    !showLicenseFirst
                );
                showNewScreen(
                    new PrefLanguage(true)
                );
            }
        }
        
        // Threads start only after the stack is built, so the first tick already finds a current
        // screen.
        checkTickThread();
        getCallbackQ();
    }
    
    /**
     * Run the appropriate thread - screen tick or callback processor.
     */
    public void run() {
        // Both threads share this Runnable; any other thread calling run returns at once.
        if (Thread.currentThread() == screenTick) runTick();
        else if (Thread.currentThread() == sysCallback) runCallback();
    }
    
    /**
     * Primary tick thread used to perform some background
     * work for the current screen.
     */
    public void runTick() {
        
        try {
            // The loop also ends if screenTick has been replaced or cleared, so only the thread
            // named in screenTick keeps ticking.
            while (!exiting && Thread.currentThread() == screenTick) {
                
                try {Thread.sleep(500);} catch (InterruptedException e) {}
                                    
                // Holding the stack lock means navigation cannot swap currentScreen while
                // handleTick runs.
                synchronized (screenStack) {
                    if (currentScreen != null) currentScreen.handleTick();
                }
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
        
        // if exiting intentionally, don't recreate the tick thread
        if (!exiting) {
            // An exception from handleTick ends the loop; clearing the field lets checkTickThread,
            // called after each callback item, start a fresh tick thread.
            screenTick = null;
        }
    }
    
    /**
     * Process UI callbacks as they occur by popping them off
     * the callback Queue.
     */
    public void runCallback() {
        
        try {
            while (!exiting && Thread.currentThread() == sysCallback) {
                
                try {
                    // Items arrive in the order they were sent, so commands, input events and
                    // redraws are all handled on this one thread in sequence.
                    Object obj = callbackQ.receive();
                    if (obj instanceof SysCommand) {
                        SysCommand sc = (SysCommand) obj;
                        // A command is handled only if its screen is still current; commands from
                        // a screen that has since been replaced are dropped.
                        if (isCurrentScreen(sc.n)) sc.n.handleCommandAction(sc.c, sc.d);
                    } else if (obj instanceof Key) {
                        Key key = (Key) obj;
                        if (key.event == Key.PRESSED) KeyManager.keyPressed(key, key.client);
                        else if (key.event == Key.RELEASED) KeyManager.keyReleased(key, key.client);
                    } else if (obj instanceof Pointer) {
                        Pointer ptr = (Pointer) obj;
                        if (ptr.event == Pointer.PRESSED) PointerManager.pointerPressed(ptr, ptr.client);
                        else if (ptr.event == Pointer.DRAGGED) PointerManager.pointerDragged(ptr, ptr.client);
                        else if (ptr.event == Pointer.RELEASED) PointerManager.pointerReleased(ptr, ptr.client);
                    } else if (obj instanceof View) {
                        View v = (View) obj;
                        // The flag is cleared before redrawing, so a processRedraw call during the
                        // redraw queues another pass instead of being lost.
                        v.redrawPending = false;
                        v.redraw();
                    }
                } catch (Error e) {
                    // Per-item catches keep one failing item from ending the loop.
                    Globals.handleTrap(e);
                } catch (Exception e) {
                    Globals.handleTrap(e);
                }

                // restart the tick thread if it has stopped
                checkTickThread();
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
        
        // if exiting intentionally, don't recreate the callback thread or Queue
        if (!exiting) {
            // Clearing both fields lets the next getCallbackQ call build a new queue and thread.
            sysCallback = null;
            callbackQ = null;
        }
    }
    
    /**
     * Remove the very bottom UI component from processing.
     * Try to free any associated resources.
     */
    public static boolean freeBottomScreen() {
        synchronized (screenStack) {
            // The last remaining screen is never removed; false tells getCallbackQ that nothing
            // more can be freed.
            if (screenStack.size() <= 1) return false;
            
            // Removes the oldest screen, leaving the current one in place.
            Navigatable bottomScreen = (Navigatable) screenStack.popBottom();
            bottomScreen.freeResources();
            ((Displayable) bottomScreen).setCommandListener(null);
            return true;
        }
    }
    
    /**
     * Exit the application.
     */
    public static synchronized void exit() {
        Minuet m = Minuet.getInstance();
        // Goes through destroyApp, which sets exiting and shows the splash screen.
        m.destroyApp(true);
    }
    
    /**
     * Callback for SimpleInfoAlert from screen stack when exiting.
     */
    public void trigger(Object returnObj) {
        // Only the exit confirmation alert from showLastScreenOrExit uses this MIDlet as its
        // callback, so the cast assumes that alert.
        SimpleInfoAlert sia = (SimpleInfoAlert) returnObj;
        if (sia.gotYes) exit();
    }
    
    /**
     * Return an Navigatable array of the screen stack.
     */
    public static Navigatable[] getTabsList() {
        Navigatable[] tabsList = null;
        
        synchronized (screenStack) {
            // Copied under the lock into a typed array, so the caller gets a snapshot that later
            // navigation does not change.
            Object[] objArray = screenStack.getArray();
            tabsList = new Navigatable[objArray.length];
            for (int i=0; i<objArray.length; i++) {
                tabsList[i] = (Navigatable) objArray[i];
            }
        }
        return tabsList;
    }
    
    /**
     * Return true if screen is the current screen.
     */
    public static boolean isCurrentScreen(Navigatable screen) {
        // Compares references without taking the lock.
        return (screen == currentScreen);
    }
    
    /**
     * Update number of concurrent pages loading.
     */
    public static synchronized void updateNumPagesLoading(int value) {
        // The value is added, so a negative value lowers the count.
        numPagesLoading += value;
    }
    
    /**
     * Return true if displayable is in the screen stack.
     */
    public static boolean inTabsList(Navigatable screen) {
        // Matches by reference, not by equals.
        synchronized (screenStack) {
            Object[] sa = screenStack.getArray();
            for (int i=0; i<sa.length; i++) if (screen == sa[i]) return true;
            return false;
        }
    }
    
    /**
     * Set the home screen appropriately based on user preference.
     */
    private static void setHomeScreen(boolean displayNow) {
        // if site category is displayed
        if (Preferences.startScreen == Preferences.START_SCREEN_QUICKLIST) {
            // One of four start screen preferences picks the screen; any other value pushes
            // nothing.
            showNewScreen(new SiteListScreen(0), displayNow);
        
        // if home page is displayed
        } else if (Preferences.startScreen == Preferences.START_SCREEN_HOME_PAGE) {
            WebDisplayScreen webScreen = null;
            // The home page value is passed to Site for both constructor arguments.
            Site site = new Site(Preferences.homePage, Preferences.homePage);
            webScreen = new WebDisplayScreen(site);
            showNewScreen(webScreen, displayNow);
            
        // if super list is displayed
        } else if (Preferences.startScreen == Preferences.START_SCREEN_BOOKMARKS) {
            showNewScreen(new SuperListScreen(), displayNow);
            
        } else if (Preferences.startScreen == Preferences.START_SCREEN_OPEN) {
            showNewScreen(new OpenScreen(true), displayNow);
        }
    }
    
    /**
     * Return UI processing callback Queue.
     */
    private static synchronized Queue getCallbackQ() {
        // Synchronized on the class, so concurrent callers cannot start two callback threads.
        if (callbackQ == null && !exiting) {
            // If creating the queue or thread throws an Error, the oldest screen is freed and
            // creation is retried; once only one screen is left the loop gives up and the last
            // created queue, possibly null, is returned.
            while (callbackQ == null || sysCallback == null) {
                try {
                    callbackQ = new Queue();
                    sysCallback = new Thread(instance);
                    sysCallback.setPriority(Thread.MAX_PRIORITY);
                    sysCallback.start();
                } catch (Error e) {
                    if (!freeBottomScreen()) break;
                }
            }
        }
        return callbackQ;
    }
    
    /**
     * Exit commands run right away on the caller's thread; all other commands are queued with
     * their screen so runCallback can drop them if that screen is no longer current.
     */
    public static void processCommandAction(Command c, Displayable d, Navigatable n) {
        try {
            if (c.getCommandType() == Command.EXIT) {
                exit();
            } else {
                getCallbackQ().send(new SysCommand(c, d, n));
            }
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    public static void processKeyPressed(Key key, KeyClient client) {
        try {
            // The client and event type are stored on the Key itself, which is the object
            // runCallback reads back from the queue.
            key.client = client;
            key.event = Key.PRESSED;
            getCallbackQ().send(key);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    public static void processKeyReleased(Key key, KeyClient client) {
        try {
            key.client = client;
            key.event = Key.RELEASED;
            getCallbackQ().send(key);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    /**
     * As for keys, the Pointer carries its client and event type through the queue.
     */
    public static void processPointerPressed(Pointer ptr, PointerClient client) {
        try {
            ptr.client = client;
            ptr.event = Pointer.PRESSED;
            getCallbackQ().send(ptr);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    public static void processPointerDragged(Pointer ptr, PointerClient client) {
        try {
            ptr.client = client;
            ptr.event = Pointer.DRAGGED;
            getCallbackQ().send(ptr);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    public static void processPointerReleased(Pointer ptr, PointerClient client) {
        try {
            ptr.client = client;
            ptr.event = Pointer.RELEASED;
            getCallbackQ().send(ptr);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    /**
     * Synchronized so the redrawPending check and set happen together; a view that is hidden or
     * already waiting for a redraw is skipped, keeping at most one redraw per view in the queue.
     */
    public static synchronized void processRedraw(View view) {
        try {
            if (!view.isShown()) return;
            if (view.redrawPending) return;
            
            view.redrawPending = true;
            getCallbackQ().send(view);
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }
    
    /**
     * If tick thread is not running, start it.
     */
    private static synchronized void checkTickThread() {
        // A null field means no tick thread is running or the last one stopped after an exception.
        if (screenTick == null) {
            screenTick = new Thread(instance);
            // Minimum priority keeps ticks behind the maximum-priority callback thread.
            screenTick.setPriority(Thread.MIN_PRIORITY);
            screenTick.start();
        }
    }
    
    /**
     * Bundles a command with its displayable and the screen that issued it, so runCallback can
     * check whether that screen is still current.
     */
    private static class SysCommand {
        Command c;
        Displayable d;
        Navigatable n;
        
        public SysCommand(Command c, Displayable d, Navigatable n) {
            this.c = c;
            this.d = d;
            this.n = n;
        }
    }
}
