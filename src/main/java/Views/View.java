/*
 * Abstract MIDP canvas that is the base for the browser's screens. It splits the canvas into a
 * title bar, a main section and a status bar, then paints and lays them out. Host key and pointer
 * callbacks are passed to Minuet, which calls back the matching handle methods; each one gives the
 * event to the main section, or to a section that has captured the pointer, and asks Minuet to
 * redraw when the event is consumed. Shortcut commands are added according to the subclass's type
 * and dispatched by identity, and all command changes are queued to the display thread. The canvas
 * size is kept in static fields shared by every view.
 */
package Views;

import Main.Globals;
import Main.Minuet;
import Main.Platform;
import Main.Preferences;

import Screens.OpenScreen;
import Screens.PreferencesScreen;
import Screens.SiteListScreen;
import Screens.SuperListScreen;
import Screens.TabsScreen;

import Segments.Segment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Ticker;

public abstract class View extends Canvas
	implements KeyClient, PointerClient {

	/**
	 * Replaced by deleteAll, so a reference taken earlier from getTitleBar goes stale after a
	 * reset; the status bar is replaced the same way.
	 */
	private TitleBar titleBar;
	private StatusBar statusBar;
	private MainSection mainSection;

	private Command open;
	private Command back;
	private Command tabs;
	private Command quickList;
	private Command bookmarks;
	private Command preferences;
	private Command exit;
	private Command logs;

	/**
	 * Static, so every view shares one size; each constructor overwrites it, and redraw refreshes
	 * it from the current canvas.
	 */
	private static int canvasWidth 	= 0;
	private static int canvasHeight = 0;
	
	public boolean redrawPending;
	
	/**
	 * While non-null, this section receives every pointer event in place of the main section; each
	 * release handler clears it.
	 */
	private Section currPtrClientSection;
	
	/**
	 * While true, setSectionSizes keeps the bars visible even when auto-show would hide them.
	 */
	public boolean downloading;

	/**
	 * The bars must exist before the main section is sized: its height is the canvas height minus
	 * one segmentHeight per visible bar. For example, a 320 high canvas with segmentHeight 20 on a
	 * non-tabbable view gives 300. addShortcutCommands relies on instanceof, which already sees
	 * the subclass's runtime type here.
	 */
	public View() {
		canvasWidth = getWidth();
		canvasHeight = getHeight();

		titleBar = new TitleBar(this);

		statusBar = new StatusBar(this);
		if (!isTabbable()) {
			statusBar.hide();
		}

		int w = canvasWidth, h = canvasHeight;
		if (!titleBar.isHidden()) {
			h = h - Preferences.scheme.segmentHeight;
		}
		if (!statusBar.isHidden()) {
			h = h - Preferences.scheme.segmentHeight;
		}
		mainSection = new MainSection(this, w, h);
		
		addShortcutCommands();
		
		Segment.currBgColor = Preferences.scheme.backgroundColor;
		
		redrawPending = false;
		
		downloading = false;
			
	}
	
	// *********************************
	// Section Stuff
	// *********************************

	public void paint(Graphics g) {
		// Views that Minuet does not treat as the current screen draw nothing.
		if (!isShown()) {
			return;
		}
		
		// Errors and exceptions thrown while painting go to Globals.handleTrap and do not reach
		// the host.
		try {
			if (!titleBar.isHidden()) {
				titleBar.paint(g);
			}

			getMainSection().paint(g);
			
			if (!statusBar.isHidden()) {
				statusBar.paint(g);
			}
		}
		catch (Error e) {
			Globals.handleTrap(e);
		}
		catch (Exception e) {
			Globals.handleTrap(e);
		}
	}

	/**
	 * Returns true when not shown; otherwise the result comes from the main section after the
	 * layout is redone.
	 */
	public boolean redraw() {
		if (!isShown()) {
			return true;
		}

		// canvas sizes
		if (getWidth() != canvasWidth || getHeight() != canvasHeight) {
			canvasWidth = getWidth();
			canvasHeight = getHeight();
		}

		// Must run after the canvas size is refreshed, because the layout is computed from the
		// static size.
		setSectionSizes();

		return getMainSection().redraw();
	}

	public void deleteAll() {
		titleBar = new TitleBar(this);

		getMainSection().deleteAll();
		
		// The hidden state is read before the bar is replaced, so the new bar keeps the old
		// visibility.
		boolean hideStatus = statusBar.isHidden();
		statusBar = new StatusBar(this);
		if (hideStatus) {
			statusBar.hide();
		} else {
			statusBar.unhide();
		}
		

		// Only non-tabbable views change the ticker: they show the days left while a demo is still
		// running and clear it otherwise.
		if (!isTabbable()) {
			if (Preferences.isDemo() && !Preferences.isDemoAndExpired()) {
				setTicker(new Ticker(LocalizationSupport.getMessage("L148")+" "+Preferences.demoDaysLeft()+" "+LocalizationSupport.getMessage("L147")));
			} else {
				setTicker(null);
			}
		}
	}

	// *********************************
	// KeyClient Implementation
	// *********************************

	public boolean handleKeyPress(Key key) {
		if (!isShown()) {
			return false;
		}
		
		// False is returned when the main section declines the key, so the caller can try other
		// handling.
		if (getMainSection().handleKeyPress(key)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}

	public boolean handleKeyPressRelease(Key key) {
		if (!isShown()) {
			return false;
		}
		
		if (getMainSection().handleKeyPressRelease(key)) {
			Minuet.processRedraw(this);
			return true;
		}
		
		return false;
	}
	
	public boolean handleKeyHeldDown(Key key) {
		if (!isShown()) {
			return false;
		}
		
		if (getMainSection().handleKeyHeldDown(key)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}
	
	/**
	 * Held-down releases are never consumed by the view.
	 */
	public boolean handleKeyHeldDownRelease(Key key) {
		return false;
	}

	/**
	 * Keys are not handled here; Minuet receives them and calls back the handle methods.
	 */
	protected void keyPressed(int keyCode) {
		Minuet.processKeyPressed(getKey(keyCode), this);
	}

	protected void keyReleased(int keyCode) {
		Minuet.processKeyReleased(getKey(keyCode), this);
	}

	/**
	 * Repeat events from the host are ignored.
	 */
	protected void keyRepeated(int keyCode) {
	}

	private Key getKey(int keyCode) {
		String name = null;
		
		try {
			name = getKeyName(keyCode);
		} catch(Exception e) {
			// getKeyName may throw for some key codes
		}
				
		// The game action is taken from the host; the switch below clears it for digit, star and
		// hash keys.
		int gameAction = getGameAction(keyCode);

		// digit, star and hash keys carry their character and no game action
		switch (keyCode) {
		case '0':
			name = "0";
			gameAction = 0;
			break;
		case '1':
			name = "1";
			gameAction = 0;
			break;
		case '2':
			name = "2";
			gameAction = 0;
			break;
		case '3':
			name = "3";
			gameAction = 0;
			break;
		case '4':
			name = "4";
			gameAction = 0;
			break;
		case '5':
			name = "5";
			gameAction = 0;
			break;
		case '6':
			name = "6";
			gameAction = 0;
			break;
		case '7':
			name = "7";
			gameAction = 0;
			break;
		case '8':
			name = "8";
			gameAction = 0;
			break;
		case '9':
			name = "9";
			gameAction = 0;
			break;
		case '*':
			name = "*";
			gameAction = 0;
			break;
		case '#':
			name = "#";
			gameAction = 0;
			break;
		}
		
		// On BB_QWERTY and SureType keyboards, a game action is kept only when it equals the key
		// code, so any other key that the host maps to an action is treated as a plain key.
		if (gameAction != 0)
			if ((Preferences.keyboardType == Platform.Keyboard.BB_QWERTY || Preferences.keyboardType == Platform.Keyboard.SURETYPE)
				&&
				gameAction != keyCode)
				gameAction = 0;
				

		// PLATFORM DEPENDENT
		if (Platform.isEnterKey(new Key(keyCode, gameAction, name))) {
			// The enter check uses the key as built so far; when it matches, the platform's own
			// enter key is returned in place of it.
			return Platform.getEnterKey();
		}

		// Instead of SPACE will be " "
		if (!StringHelper.isNull(name)){
			// The comparison ignores case, and "tab" also becomes a single space.
			String nameLower = name.toLowerCase();
			if (nameLower.equals("space")) {
				name = " ";
			} else if (nameLower.equals("tab")) {
				name = " ";
			}
		}
		
		// When StringHelper.isNull reports no name, the key is named "?".
		if (StringHelper.isNull(name)) {
			name = "?";
		}

		return new Key(keyCode, gameAction, name);
	}

	/**
	 * Takes the same lock as handleTick, so the bars are not rebuilt while a tick is reading them.
	 */
	protected void freeResources() {
		synchronized(this) {
			deleteAll();
		}
	}
	// *********************************
	// Attributes Management Stuff
	// *********************************

	public TitleBar getTitleBar() {
		return titleBar;
	}

	public MainSection getMainSection() {
		return mainSection;
	}

	public StatusBar getStatusBar() {
		return statusBar;
	}

	// *********************************
	// Shortcut Commands Stuff
	// *********************************

	protected boolean handleShortcutOpen() {
		Minuet.showNewScreen(new OpenScreen(true));

		return true;
	}

	protected boolean handleShortcutBackward() {
		Minuet.showLastScreenOrExit();

		return true;
	}

	protected boolean handleShortcutTabs() {
		Minuet.showNewScreen(new TabsScreen());

		return true;
	}

	protected boolean handleShortcutQuicklist() {
		// QUICKLIST
		Minuet.showNewScreen(new SiteListScreen(0));

		return true;
	}

	protected boolean handleShortcutBookmarks() {
		// BOOKMARKS + HISTORY
		Minuet.showNewScreen(new SuperListScreen());

		return true;
	}

	protected boolean handleShortcutPreferences() {
		Minuet.showNewScreen(new PreferencesScreen());

		return true;
	}

	protected boolean handleShortcutExit() {
		Minuet.exit();

		return true;
	}

	// *********************************
	// Helper
	// *********************************

	public boolean isTabbable() {
		// Subclasses override this. It decides whether the status bar is shown at construction and
		// in setSectionSizes, and whether deleteAll sets the ticker.
		return false;
	}

	// *********************************
	// TimerTask Stuff
	// *********************************

	public void handleTick() {
		
		if (!isShown()) {
			return;
		}
		
		boolean needsUpdateTitle = false;
		boolean needsUpdateStatus = false;
		
		// The ticks run under the view's lock, but the redraw request is made after the lock is
		// released.
		synchronized(this) {
			if (!titleBar.isHidden()) {
				needsUpdateTitle = titleBar.handleTick();
			}
			if (!statusBar.isHidden()) {
				needsUpdateStatus = statusBar.handleTick();
			}
		}
		
		if (needsUpdateTitle || needsUpdateStatus) {
			Minuet.processRedraw(this);
		}
	}

	// *********************************
	// Commands Stuff
	// *********************************

	public void addShortcutCommands() {
		// Priorities begin at 10 and rise only for commands actually added. On a TabsScreen, for
		// example, back gets 10, open 11, quick list 12, bookmarks 13, preferences 14 and exit 15.
		int priority = 10;
		back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, priority++);
		addCommand(back);
		
		// A screen gets no command for itself, and the matching field stays null.
		if (!(this instanceof OpenScreen)) {
			open = new Command(LocalizationSupport.getMessage("L75"), Command.SCREEN, priority++);
			addCommand(open);
		}
		if (!(this instanceof TabsScreen)) {
			tabs = new Command(LocalizationSupport.getMessage("L11"), Command.SCREEN, priority++);
			addCommand(tabs);
		}
		if (!(this instanceof SiteListScreen)) {
			quickList = new Command(LocalizationSupport.getMessage("L150"), Command.SCREEN, priority++);
			addCommand(quickList);
		}
		if (!(this instanceof SuperListScreen)) {
			bookmarks = new Command(LocalizationSupport.getMessage("L32"), Command.SCREEN, priority++);
			addCommand(bookmarks);	
		}
		
		if (!(this instanceof PreferencesScreen)) {
			preferences = new Command(LocalizationSupport.getMessage("L119"), Command.SCREEN, priority++);
			addCommand(preferences);
		}
		
		exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, priority++);
		addCommand(exit);
	}

	
	/**
	 * Fields left null are skipped by the removeCommand override.
	 */
	public void removeShortcutCommands() {
		removeCommand(open);
		removeCommand(back);
		removeCommand(tabs);
		removeCommand(quickList);
		removeCommand(bookmarks);
		removeCommand(preferences);
		removeCommand(exit);
	}


	/**
	 * Handle IN SCREEN COMMANDS
	 * 
	 */
	public boolean handleShortcutCommands(Command command) {
		if (command == open) {
			handleShortcutOpen();
		} else if (command == back) {
			handleShortcutBackward();
		} else if (command == tabs) {
			handleShortcutTabs();
		} else if (command == quickList) {
			handleShortcutQuicklist();
		} else if (command == bookmarks) {
			handleShortcutBookmarks();
		} else if (command == preferences) {
			handleShortcutPreferences();
		} else if (command == exit) {
			handleShortcutExit();
		} else {
			// Commands that are not shortcuts return false so the subclass can handle them.
			return false;
		}

		return true;
	}

	/**
	 * True only when a segment is selected and that segment is editable.
	 */
	protected boolean getTextEditMode() {
		Segment seg = getMainSection().getSelectedSegment();
		
		if (seg != null) {
			return seg.isEditable();
		}
		
		return false;
	}
	
	public boolean isShown() {
		// The cast requires every subclass to implement Navigatable.
		return Minuet.isCurrentScreen((Navigatable) this);
	}
	
	/**
	 * The new size is not used here; redraw reads getWidth and getHeight itself.
	 */
	public void sizeChanged(int w, int h) {
		if (!isShown()) {
			return;
		}
		
		Minuet.processRedraw(this);
	}	

	
	// ***********************
	// Pointer Stuff
	// *********************
	
	//touch
	protected void pointerDragged(int x, int y) {
		// Pointer callbacks wrap the coordinates and go through Minuet, like key events.
		Minuet.processPointerDragged(new Pointer(x,y), this);
	}
	protected void pointerPressed(int x, int y) {
		Minuet.processPointerPressed(new Pointer(x,y),this);
	}
	protected void pointerReleased(int x, int y) {
		Minuet.processPointerReleased(new Pointer(x,y),this);
	}	
	

	/**
	 * A captured section gets the press with no fallback: if it declines, the main section is not
	 * tried. The main section is asked only when the point lies inside it.
	 */
	public boolean handlePointerPress(Pointer ptr) {
		if (currPtrClientSection != null) {
			if (currPtrClientSection.handlePointerPress(ptr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		if (getMainSection().isInHere(ptr)) {
				if (getMainSection().handlePointerPress(ptr)) {
					Minuet.processRedraw(this);
					return true;
				}
		}
		return false;
	}
		
	public boolean handlePointerPressRelease(Pointer ptr) {
		if (currPtrClientSection != null) {
			// Capture is cleared before dispatch, so the gesture ends even if the section declines
			// the release.
			PointerClient pc = currPtrClientSection;
			currPtrClientSection = null;
			if (pc.handlePointerPressRelease(ptr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		if (getMainSection().isInHere(ptr)) {
				if (getMainSection().handlePointerPressRelease(ptr)) {
					Minuet.processRedraw(this);
					return true;
				}
		}
			
		return false;
	}
	
	public boolean handlePointerHeldDown(Pointer ptr) {
		if (currPtrClientSection != null) {
			if (currPtrClientSection.handlePointerHeldDown(ptr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		// Unlike press and press-release, held-down and drag events reach the main section without
		// an isInHere check.
		if (getMainSection().handlePointerHeldDown(ptr)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}
	
	public boolean handlePointerHeldDownRelease(Pointer ptr) {
		if (currPtrClientSection != null) {
			PointerClient pc = currPtrClientSection;
			currPtrClientSection = null;
			if (pc.handlePointerHeldDownRelease(ptr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		if (getMainSection().handlePointerHeldDownRelease(ptr)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}
	
	public boolean handlePointerDrag(Pointer fromPtr, Pointer toPtr) {
		
		if (currPtrClientSection != null) {
			if (currPtrClientSection.handlePointerDrag(fromPtr, toPtr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		if (getMainSection().handlePointerDrag(fromPtr, toPtr)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}
	
	public boolean handlePointerDragRelease(Pointer ptr) {
		if (currPtrClientSection != null) {
			PointerClient pc = currPtrClientSection;
			currPtrClientSection = null;
			if (pc.handlePointerDragRelease(ptr)) {
				Minuet.processRedraw(this);
				return true;
			}
			return false;
		}
		if (getMainSection().handlePointerDragRelease(ptr)) {
			Minuet.processRedraw(this);
			return true;
		}

		return false;
	}
	
	/**
	 * Routes all later pointer events to this section until one of the release handlers clears the
	 * capture.
	 */
	public void setPtrClientSection(Section pcs) {
		this.currPtrClientSection = pcs;
	}
	
	public boolean isEmpty() {
		return getMainSection().isEmpty();
	}

	
	/**
	 * Lays out top to bottom. With a 320 high canvas, segmentHeight 20 and both bars shown, the
	 * main section starts at y 20 with height 280, and the status bar moves to y 300.
	 */
	private void setSectionSizes() {
		int y = 0;
		
		// Auto-show hides both bars on tabbable views, except while downloading.
		if (isTabbable() && Preferences.autoshowTitleStatus && !downloading) {
			// SPECIAL AUTOSHOW
			titleBar.hide();
			statusBar.hide();
		} else {
			titleBar.unhide();
			// Non-tabbable views keep the status bar hidden.
			if (isTabbable()) {
				statusBar.unhide();
			}
		}
		
		int mainSecH = canvasHeight;
		if (!titleBar.isHidden()) {
			y += Preferences.scheme.segmentHeight;
			mainSecH = mainSecH - Preferences.scheme.segmentHeight;
		}
		if (!statusBar.isHidden()) {
			mainSecH = mainSecH - Preferences.scheme.segmentHeight;
			statusBar.move(0, y + mainSecH);
		}

		MainSection ms = getMainSection();
		// Only the vertical position changes; the x position is kept.
		ms.move(ms.posX, y);
		ms.resize(canvasWidth, mainSecH);
		
	}

	/**
	 * The host reads the commands of a shown screen on its own event thread, and a view counts as
	 * shown as soon as Minuet makes it current, before the host displays it. Command changes are
	 * therefore handed to that thread, in order, so the two never meet.
	 */
	public void addCommand(final Command c) {
		// callSerially returns before the command is attached, so a command added here is not yet
		// on the canvas when this method returns.
		Display.getDisplay(Minuet.getInstance()).callSerially(new Runnable() {
			public void run() {
				View.super.addCommand(c);
			}
		});
	}

	/**
	 * MIDP ignores a null command here, but the host throws, and the screens remove their commands
	 * before first making them.
	 */
	public void removeCommand(final Command c) {
		if (c == null) return;
		Display.getDisplay(Minuet.getInstance()).callSerially(new Runnable() {
			public void run() {
				View.super.removeCommand(c);
			}
		});
	}
}
