/*
 * MIDlet entry point that keeps the display, startup canvas and editor in static fields that other
 * classes use.
 */
package tallavex;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class TallaVex extends MIDlet
{
	static TallaVex instance; 
	static StartupCanvas gameScreen;
	static AppState editor;
	static boolean started = false;
	static Display display;

	public TallaVex()
	{
		instance = this;
	}

	public void startApp()
	{
		// startApp also runs when resuming after pauseApp, so the screens are built and shown only
		// the first time.
		if(!started)
		{
			gameScreen = new StartupCanvas();
			editor = new AppState();
			started = true;
			display = Display.getDisplay(this);
			display.setCurrent(gameScreen);
		}
	}

	public void pauseApp()
	{
		AppState.paused = true;
	}

	public void destroyApp(boolean unconditional)
	{
	}

	public static void quit()
	{
		instance.destroyApp(true);
		instance.notifyDestroyed();
		// Clearing instance means quit can run only once.
		instance = null;
	}
}
