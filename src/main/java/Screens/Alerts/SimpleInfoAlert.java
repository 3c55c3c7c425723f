/*
 * Shows a titled message with optional Yes, No and Cancel buttons, and reports the user's choice
 * back to a client. The constructor creates segments only for the buttons asked for and attaches
 * Exit, Back and Select commands. refresh rebuilds the main section from the segments that exist,
 * in the fixed order message, Yes, No, Cancel. Select sends the selected button to trigger.
 * trigger records the answer in gotYes or gotNo, calls the client, and returns to the previous or
 * home screen.
 */
package Screens.Alerts;

import Main.Globals;
import Main.Minuet;

import Segments.Inputs.ButtonSegment;
import Segments.LabelSegment;
import Segments.Segment;

import Utils.LocalizationSupport;
import Utils.Navigatable;
import Utils.StringHelper;
import Utils.Triggerable;

import Views.View;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

public class SimpleInfoAlert extends View implements CommandListener, Navigatable, Triggerable {
	private Command select;
	private Command back;
	private Command exit;

	private LabelSegment lbMsg;
	private ButtonSegment bsYes;
	private ButtonSegment bsNo;
	private ButtonSegment bsCancel;
	private String title;
	private Triggerable client;
	
	/**
	 * The client reads these flags inside its trigger callback. Both are reset on every trigger
	 * call, so at most one is true when the client is called.
	 */
	public boolean gotYes;
	public boolean gotNo;

	public SimpleInfoAlert(String title, String msg, boolean postYesCommand, boolean postNoCommand, boolean postCancelCommand, Triggerable client){
		super();
		
		this.title=title;
		this.client=client;
		
		lbMsg=null;
		bsYes=null;
		bsNo=null;
		bsCancel=null;
		
		// When StringHelper.isNull reports the message as absent, no label is made, and refresh
		// shows only the buttons.
		if(!StringHelper.isNull(msg))
			lbMsg=new LabelSegment(this, msg);
		
		if(postYesCommand)
			this.bsYes=new ButtonSegment(this, LocalizationSupport.getMessage("L96"), this);	//yes
		if(postNoCommand)
			this.bsNo=new ButtonSegment(this, LocalizationSupport.getMessage("L95"), this);	//no
		if(postCancelCommand)
			this.bsCancel=new ButtonSegment(this, LocalizationSupport.getMessage("L106"), this);	//cancel

		select=new Command(LocalizationSupport.getMessage("L94"),Command.SCREEN,1);	//select
		back=new Command(LocalizationSupport.getMessage("L93"),Command.BACK,1);	//back
		exit=new Command(LocalizationSupport.getMessage("L105"),Command.EXIT,1);	//exit

		this.addCommand(exit);
		this.addCommand(back);
		this.addCommand(select);
	}

	public Navigatable refresh(){
		this.setCommandListener(this);
		// The section is cleared first so that a repeated refresh does not append the same
		// segments twice.
		deleteAll();
		removeShortcutCommands();
		
		getTitleBar().setText(title);
		
		if(lbMsg!=null)
			getMainSection().append(lbMsg);
		
		if(bsYes!=null)
			getMainSection().append(bsYes);

		
		if(bsNo!=null)
			getMainSection().append(bsNo);

		
		if(bsCancel!=null)
			getMainSection().append(bsCancel);
		
		Minuet.processRedraw(this);
		return this;
	}

	public void commandAction(Command c, Displayable d){
		Minuet.processCommandAction(c,d,this);
	}
	public void handleCommandAction(Command c, Displayable d){
		try{
			// Back acts as Cancel: it returns to the previous screen without notifying the client,
			// also on an alert without a Cancel button.
			if(c==back){
				Minuet.showLastOrHomeScreen();
			}else if(c==select){
				Segment seg=getMainSection().getSelectedSegment();
				// Nothing selected, or a selected segment that is not a button, leaves the alert
				// open with no effect.
				if(seg==null)
					return;
				
				if(seg instanceof ButtonSegment){
					ButtonSegment bsSeg=(ButtonSegment)seg;
					trigger(bsSeg);
				}
			}else if(c==exit){
				Minuet.exit();
			}
		}catch(Error e){
            Globals.handleTrap(e);
        }catch(Exception e){
            Globals.handleTrap(e);
        }
	}
	public void freeResources(){
        //do nothing
	}
	
	public String getName(){
		return title;
	}

	public void trigger(Object returnOj){
		gotYes=false;
		gotNo=false;
		// The flag is set before the client call so the client can tell Yes from No.
		// Minuet.exiting is checked after the call, so a client that starts an exit is not
		// followed by a screen change.
		if(returnOj==bsYes){
			gotYes=true;
			if(client!=null)
				client.trigger(this);
			
			if(!Minuet.exiting)
				Minuet.showLastOrHomeScreen();
		}else if(returnOj==bsNo){
			gotNo=true;
			if(client!=null)
				client.trigger(this);
			
			if(!Minuet.exiting)
				Minuet.showLastOrHomeScreen();
		}else if(returnOj==bsCancel){
			// Cancel sets no flag and never calls the client; it only leaves the alert.
			if(!Minuet.exiting)
				Minuet.showLastOrHomeScreen();
		}
	}
}
