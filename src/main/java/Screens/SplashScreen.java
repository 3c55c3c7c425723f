/*
 * Shows a centered splash image on a white background while a background thread does one of two
 * jobs. Normally it loads data and starts the application. When Minuet.exiting is set, it saves
 * preferences, cookies and autofill data and then ends the MIDlet. The constructor starts the
 * thread, so the screen can paint while that work runs.
 */
package Screens;

import Main.Globals;
import Main.Minuet;
import Main.RsManager;

import Sites.AutofillManager;
import Sites.CookieManager;

import Utils.LocalizationSupport;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashScreen extends Canvas
        implements Runnable {

    /**
     * Image.createImage can throw IOException inside this field initializer, which is why the
     * constructor declares it.
     */
    private Image mImage = Image.createImage("/Res/splash.png");

    public SplashScreen(String name, Display display) throws IOException {
        Thread t = new Thread(this);
        t.start();
    }

    /**
     * Painting draws the image centered horizontally and vertically
     */
    public void paint(Graphics g) {
        try {

            g.setColor(255, 255, 255);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());

            int width = super.getWidth();
            int height = super.getHeight();

            g.drawImage(mImage, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);

        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    /**
     * Implementation of runnable, starts the application or saves its data on exit
     */
    public void run() {
        // Minuet.exiting is read once when the thread runs, so one instance performs either
        // startup or shutdown, not both.
        if (!Minuet.exiting) {
            runStart();
        } else {
            runExit();
        }
    }

    private void runStart() {
        try {

            Minuet.loadData();

            Minuet.startMinuet();
        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        }
    }

    private void runExit() {
        try {

            // Each title change reports the current save step to the user.
            setTitle(LocalizationSupport.getMessage("L4"));
            RsManager.updatePreferences();

            setTitle(LocalizationSupport.getMessage("L3"));
            CookieManager.saveCookies();
            AutofillManager.saveAutofills();

            setTitle(LocalizationSupport.getMessage("L2") + "!");

            // Keeps the final message visible for one second before exit.
            Thread.sleep(1000);

        } catch (Error e) {
            Globals.handleTrap(e);
        } catch (Exception e) {
            Globals.handleTrap(e);
        } finally {
            // Placed in finally so the MIDlet is destroyed even when a save step fails.
            Minuet.getInstance().notifyDestroyed();
        }
    }
}
