/*
 * Edits advanced preferences on a staged copy. The constructor copies the current Preferences
 * values into fields. refresh builds radio-style groups of SelectInputSegments, plus a user agent
 * text input, all initialised from the staged fields. trigger, called back by those segments,
 * updates the staged field and re-checks its group. Accept writes only the changed values back
 * into Preferences, and Cancel or Back drop the staged values.
 */
package Screens.Settings;

import Main.Globals;
import Main.Minuet;
import Main.Preferences;
import Main.RsManager;

import Segments.Inputs.SelectInputSegment;
import Segments.Inputs.TextInputSegment;
import Segments.LabelSegment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextField;

public final class PrefAdvanced extends View implements CommandListener, Navigatable, Triggerable {
	private Command accept;
	private Command cancel;
	private Command back;
	private Command exit;

	/**
	 * Holds one of Preferences.LOAD_IMAGE_WITH_TEXT, LOAD_IMAGE_AFTER_TEXT or LOAD_IMAGE_MANUAL,
	 * matching whichever of the three segments below is checked.
	 */
	private int loadImageMode;
	private SelectInputSegment loadImageWithText;
	private SelectInputSegment loadImageAfterText;
	private SelectInputSegment loadImageManually;

	private boolean autoFitImage;
	private SelectInputSegment autoFitImageEnabled;
	private SelectInputSegment autoFitImageDisabled;

	private boolean smartImages;
	private SelectInputSegment smartImagesEnabled;
	private SelectInputSegment smartImagesDisabled;

	private boolean endToEndSecurityRequired;
	private SelectInputSegment endToEndSecurityRequiredEnabled;
	private SelectInputSegment endToEndSecurityRequiredDisabled;
	
	private TextInputSegment userAgent;
	private String userAgentStr;

	public PrefAdvanced() {
		super();
		
		removeShortcutCommands();

		// These staged copies are the only values the segments change. Preferences itself changes
		// only when Accept is chosen.
		this.userAgentStr=Preferences.userAgent;
		this.loadImageMode=Preferences.loadImageMode;
		this.autoFitImage=Preferences.autoFitImage;
		this.smartImages=Preferences.smartImages;
		this.endToEndSecurityRequired=Preferences.endToEndSecurityRequired;
	}

	public void commandAction(Command c, Displayable d) {
		Minuet.processCommandAction(c,d,this);
	}
	public void handleCommandAction(Command c, Displayable d) {
		try{
			// Tracks whether any preference actually changed, so RsManager.updatePreferences is
			// called only then. For example, switching auto fit on and back off before accepting
			// leaves it equal, so nothing is stored.
			boolean needsUpdate=false;
			if(c==accept){
				if(Preferences.loadImageMode!=this.loadImageMode){
					Preferences.loadImageMode=this.loadImageMode;
					needsUpdate=true;
				}

				// Each boolean is copied only when it differs from Preferences, and only a real
				// difference marks needsUpdate.
				if(this.autoFitImage){
					if(Preferences.autoFitImage==false){
						Preferences.autoFitImage=true;
						needsUpdate=true;
					}
				}else if(Preferences.autoFitImage){
					Preferences.autoFitImage=false;
					needsUpdate=true;
				}
				
				if(this.smartImages){
					if(Preferences.smartImages==false){
						Preferences.smartImages=true;
						needsUpdate=true;
					}
				}else if(Preferences.smartImages){
					Preferences.smartImages=false;
					needsUpdate=true;
				}
				
				// The strings are compared with StringHelper.equals rather than by reference, so
				// an unchanged agent string does not cause a save.
				if(!StringHelper.equals(this.userAgentStr,Preferences.userAgent)){
					Preferences.userAgent=this.userAgentStr;
					needsUpdate=true;
				}
				
				if(this.endToEndSecurityRequired){
					if(Preferences.endToEndSecurityRequired==false){
						Preferences.endToEndSecurityRequired=true;
						needsUpdate=true;
					}
				}else if(Preferences.endToEndSecurityRequired){
					Preferences.endToEndSecurityRequired=false;
					needsUpdate=true;
				}
					
				if(needsUpdate){
					RsManager.updatePreferences();
				}
				// The screen is left after Accept whether or not anything was saved.
				Minuet.showLastScreenOrExit();
			}else if(c==cancel || c==back){
				Minuet.showLastScreenOrExit();
			}
		}catch(Error e){
			Globals.handleTrap(e);
		}catch(Exception e){
			Globals.handleTrap(e);
		}


	}

	public Navigatable refresh() {
		//set the command listener
		this.setCommandListener(this);

		//Clear the screen and remove the menu commands
		deleteAll();

		// Removes the commands added by an earlier refresh before new ones are created, so
		// repeated refreshes do not stack duplicate menu entries.
		this.removeCommand(accept);
		this.removeCommand(cancel);
		this.removeCommand(back);
		this.removeCommand(exit);

		/*
		 * TitleBar
		 */
		getTitleBar().setText(LocalizationSupport.getMessage("L43"));	//advanced

		//Add in the menu commands and icons
		accept=new Command(LocalizationSupport.getMessage("L55"),Command.OK,1);	//accept
		cancel=new Command(LocalizationSupport.getMessage("L106"),Command.CANCEL,2);	//cancel
		back=new Command(LocalizationSupport.getMessage("L93"),Command.BACK,3);	//back

		exit=new Command(LocalizationSupport.getMessage("L105"),Command.EXIT,1);	//exit	

		this.addCommand(exit);
		this.addCommand(back);
		this.addCommand(cancel);
		this.addCommand(accept);

		//add the views to the form
		getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L54")+":"));

		// The checked state comes from the staged mode, not from Preferences, so unsaved choices
		// survive a refresh.
		loadImageWithText=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L53"), false, (this.loadImageMode==Preferences.LOAD_IMAGE_WITH_TEXT));	//load with text
		getMainSection().append(loadImageWithText);

		loadImageAfterText=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L52"), false, (this.loadImageMode==Preferences.LOAD_IMAGE_AFTER_TEXT));	//load after text loaded
		getMainSection().append(loadImageAfterText);

		loadImageManually=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L51"), false, (this.loadImageMode==Preferences.LOAD_IMAGE_MANUAL));	//load image manually
		getMainSection().append(loadImageManually);

		getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L50")+":"));

		autoFitImageEnabled=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L49"), false, this.autoFitImage);	//enabled
		getMainSection().append(autoFitImageEnabled);

		autoFitImageDisabled=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L48"), false, !this.autoFitImage);	//disabled
		getMainSection().append(autoFitImageDisabled);

		getMainSection().append(new LabelSegment(this, LocalizationSupport.getMessage("L47")+":"));	//smart image load
		
		smartImagesEnabled=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L49"), false, this.smartImages);	//enabled
		getMainSection().append(smartImagesEnabled);

		smartImagesDisabled=new SelectInputSegment(this, this, LocalizationSupport.getMessage("L48"), false, !this.smartImages);	//disabled
		getMainSection().append(smartImagesDisabled);
		
		getMainSection().append(new LabelSegment(this,"Custom User Agent String:"));
		// Starts from the staged string. An edit that has not been accepted is kept across
		// refreshes.
		userAgent=new TextInputSegment(this, this, "(Clear to Reset)", this.userAgentStr,256, TextField.ANY, 3);
		getMainSection().append(userAgent);
		
		getMainSection().append(new LabelSegment(this,"End to end security:"));
		
		// The option labelled Desired maps to false, so it is checked when end to end security is
		// not required.
		endToEndSecurityRequiredDisabled=new SelectInputSegment(this, this, "Desired (recommended)", false, !this.endToEndSecurityRequired);
		getMainSection().append(endToEndSecurityRequiredDisabled);
		
		endToEndSecurityRequiredEnabled=new SelectInputSegment(this, this, "Required", false, this.endToEndSecurityRequired);
		getMainSection().append(endToEndSecurityRequiredEnabled);

		return this;
	}
	public void freeResources(){
        //do nothing
	}

	public boolean isTabbable(){
		return false;
	}

	public String getName(){
		return LocalizationSupport.getMessage("L43");	//advanced
	}

	/**
	 * Called back by every segment created in refresh, with the segment itself as the argument.
	 * Identity comparison picks the group, and anything unmatched is ignored.
	 */
	public void trigger(Object obj){
		if(obj instanceof TextInputSegment){
			if(obj==this.userAgent){
				// A cleared field is refilled with Preferences.DEFAULT_USER_AGENT in both the
				// segment and the staged string, so accepting an empty field stores the default.
				if(StringHelper.isNull(this.userAgent.value)){
					this.userAgent.value=Preferences.DEFAULT_USER_AGENT;
				}
				this.userAgentStr=this.userAgent.value;
			}
		}else if(obj instanceof SelectInputSegment){
			if(obj==smartImagesEnabled || obj==smartImagesDisabled){
				if(obj==smartImagesEnabled){
					smartImages=true;
				}else{
					smartImages=false;
				}
				// Both segments are rewritten so that exactly one of the pair is checked, giving
				// radio-button behaviour.
				smartImagesEnabled.setChecked(smartImages);
				smartImagesDisabled.setChecked(!smartImages);
			}else if(obj==loadImageWithText || obj==loadImageAfterText || obj==loadImageManually){
				if(obj==loadImageWithText){
					loadImageMode=Preferences.LOAD_IMAGE_WITH_TEXT;
				}else if(obj==loadImageAfterText){
					loadImageMode=Preferences.LOAD_IMAGE_AFTER_TEXT;
				}else{
					loadImageMode=Preferences.LOAD_IMAGE_MANUAL;	
				}
				// All three are re-checked from the new mode. For example, picking
				// loadImageManually sets LOAD_IMAGE_MANUAL, which checks only that segment and
				// unchecks the other two.
				loadImageWithText.setChecked(loadImageMode==Preferences.LOAD_IMAGE_WITH_TEXT);
				loadImageAfterText.setChecked(loadImageMode==Preferences.LOAD_IMAGE_AFTER_TEXT);
				loadImageManually.setChecked(loadImageMode==Preferences.LOAD_IMAGE_MANUAL);
			}else if(obj==autoFitImageEnabled || obj==autoFitImageDisabled){
				if(obj==autoFitImageEnabled){
					autoFitImage=true;
				}else{
					autoFitImage=false;
				}
				autoFitImageEnabled.setChecked(autoFitImage);
				autoFitImageDisabled.setChecked(!autoFitImage);
			}else if(obj==endToEndSecurityRequiredEnabled || obj==endToEndSecurityRequiredDisabled){
				if(obj==endToEndSecurityRequiredEnabled){
					endToEndSecurityRequired=true;
				}else{
					endToEndSecurityRequired=false;
				}
				endToEndSecurityRequiredEnabled.setChecked(endToEndSecurityRequired);
				endToEndSecurityRequiredDisabled.setChecked(!endToEndSecurityRequired);
			}
		}
	}
}
