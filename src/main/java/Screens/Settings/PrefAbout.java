package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;

import Screens.LicenseScreen;

import Utils.LocalizationSupport;
import Utils.Navigatable;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

public final class PrefAbout extends Form implements CommandListener, Navigatable {
	private Command viewLicense = new Command(LocalizationSupport.getMessage("L61"), Command.ITEM, 1);	//view license
	private Command back = new Command(LocalizationSupport.getMessage("L93"), Command.BACK, 1);	//back
	private Command exit = new Command(LocalizationSupport.getMessage("L105"), Command.EXIT, 1);	//exit

	public PrefAbout(){
		super(LocalizationSupport.getMessage("L62"));	//about
		
		append(Minuet.logo);
		append("\n");
		
		append("Minuet Browser ("+ Minuet.description + ")");
		append("\n");
		
		append(LocalizationSupport.getMessage("L60") + " " + Minuet.version); //version
		// The demo marker is appended before the newline, so it sits on the version line.
		if(Preferences.isDemo())
			append(" " + LocalizationSupport.getMessage("L59"));	//(Demo)
		
		append("\n");
		
		append(LocalizationSupport.getMessage("L58") + " (c) 2005-2006"); //copyright
		append("\n");
		append(LocalizationSupport.getMessage("L57"));
		append("\n");
		append(LocalizationSupport.getMessage("L56") + ": support@vendor.example"); //technical support

		this.addCommand(exit);
		this.addCommand(back);
		this.addCommand(viewLicense);
	}
	
	public void commandAction(Command c, Displayable d){
		Minuet.processCommandAction(c,d,this);
	}
	/**
	 * Both Errors and Exceptions go to Globals.handleTrap, so a failing command never propagates
	 * out of command handling.
	 */
	public void handleCommandAction(Command c, Displayable d){
		try{
			if(c==back){
				Minuet.showLastScreenOrExit();
			}else if(c==viewLicense){
				Minuet.showNewScreen(new LicenseScreen());
			}else if(c==exit){
				Minuet.exit();
			}
		}catch(Error e){
            Globals.handleTrap(e);
        }catch(Exception e){
            Globals.handleTrap(e);
        }
	}

	/**
	 * The listener is registered here, not in the constructor, so commands reach commandAction
	 * only after refresh has run once.
	 */
	public Navigatable refresh(){
		this.setCommandListener(this);
		return this;
	}
	public void freeResources(){
        //do nothing
	}
	public boolean isTabbable(){
		return false;
	}
	public void handleTick(){
        //do nothing
	}
	public String getName(){
		return LocalizationSupport.getMessage("L62");
	}
}
