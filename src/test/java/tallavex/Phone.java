package tallavex;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts TallaVex in MicroEmulator's Headless host, in this JVM (--usesystemclassloader, so a test
 * sees the MIDlet's own static state), and hands keys and taps to the shown screen the way the
 * emulator's display does. Surefire starts a new JVM for each test class.
 */
class Phone
{
	/** The emulator's file system; "0:" is the root a Siemens profile saves to, with its folders. */
	static File files = new File(System.getProperty("user.home"), ".microemulator/filesystem");

	static void start() throws Exception
	{
		// These folders must exist before the MIDlet first looks at its save folders.
		new File(files, "0:/Pictures").mkdirs();
		new File(files, "0:/Animations").mkdirs();
		Thread host = new Thread(new Runnable()
		{
			public void run()
			{
				// With --rms memory the record stores live only in the emulator's memory, never on
				// disk between JVMs.
				Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory",
						"--impl", "org.microemu.cldc.file.FileSystem", "tallavex.TallaVex"});
			}
		});
		// A daemon thread, so the host does not keep the JVM alive after the tests end.
		host.setDaemon(true);
		host.start();
		waitFor(StartupCanvas.class);
	}

	/** From the start to the editor with a new 32x32 picture of 256 colours. */
	static AppState startEditor() throws Exception
	{
		return startEditor(true);
	}

	/** From the start to the editor with a new 32x32 picture of 256 colours, or of 24 bits. */
	static AppState startEditor(boolean indexed) throws Exception
	{
		start();
		key(AppState.middleSoftKey);
		key(AppState.leftSoftKey);
		waitFor(HelpCanvas.class);
		key(AppState.rightSoftKey);
		waitFor(BitDepthCanvas.class);
		if (!indexed)
			key(AppState.keyLeft); // the RIGHT arrow: 24 bits
		key(AppState.rightSoftKey);
		key(AppState.rightSoftKey);
		waitFor(IconSet.class);
		key(AppState.rightSoftKey);
		waitFor(ResolutionCanvas.class);
		key(AppState.rightSoftKey);
		if (indexed)
		{
			// Only the 256-colour path shows the picture type menu.
			waitFor(MenuCanvas.class);
			key(AppState.rightSoftKey);
		}
		return (AppState) waitFor(AppState.class);
	}

	/** File, Create file: a new 32x32 picture; in 256 colours of the picture type row (0 = 256 colours). */
	static void newPicture(int type) throws Exception
	{
		menu(0, 1);
		waitFor(ResolutionCanvas.class);
		key(AppState.rightSoftKey);
		if (AppState.indexedMode)
		{
			waitFor(MenuCanvas.class); // preset to the type chosen last
			// keyPick moves down one row and keyLoad moves up one, starting from the type chosen
			// last.
			while (MenuCanvas.selectedOption != type)
				key(MenuCanvas.selectedOption < type ? AppState.keyPick : AppState.keyLoad);
			key(AppState.rightSoftKey);
		}
		waitFor(AppState.class);
	}

	/** The editor's main menu ('0'): the tab (0 File, 1 Fonts, 2 Processing, 3 Settings, 4 Help) and its row. */
	static void menu(int tab, int row) throws Exception
	{
		waitFor(AppState.class);
		// An alert that is still open would take the '0' key.
		if (AppState.isPrinting)
			key(AppState.rightSoftKey); // an alert still shown
		key('0');
		waitFor(PaintCanvas3.class);
		// tab must be 0 to 4, or this loop never ends.
		while (PaintCanvas3.menuIndex != tab)
			key(AppState.keyLeft);
		pick(row);
	}

	/** The editor's command list (the RIGHT arrow): its row. */
	static void command(int row) throws Exception
	{
		waitFor(AppState.class);
		key(AppState.keyLeft);
		pick(row);
	}

	/** In a PaintCanvas3 list: down or up to the row, and take it. */
	static void pick(int row) throws Exception
	{
		pick(row, AppState.rightSoftKey);
	}

	/** The same, taken with the key given: '5' where the next screen leaves on the right soft key's release. */
	static void pick(int row, int take) throws Exception
	{
		waitFor(PaintCanvas3.class);
		while (PaintWidgets.listSelectedIndex(PaintCanvas3.menuState) < row)
			key(AppState.keyPick);
		while (PaintWidgets.listSelectedIndex(PaintCanvas3.menuState) > row)
			key(AppState.keyLoad);
		key(take);
		settle();
	}

	static DisplayAccess display()
	{
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current()
	{
		return TallaVex.display == null ? null : TallaVex.display.getCurrent();
	}

	static void key(int code) throws Exception
	{
		DisplayAccess display = display(); // the same one after a key that ends the program
		display.keyPressed(code);
		display.keyReleased(code);
		settle();
	}

	static void tap(int x, int y) throws Exception
	{
		display().pointerPressed(x, y);
		display().pointerReleased(x, y);
		settle();
	}

	/** Lets the host's event thread paint and run what the last event queued, however slow the machine. */
	static void settle() throws Exception
	{
		// The sleep lets the event thread pick up the event. callSerially then waits until
		// everything queued before it has run. A timeout after 20 s is not reported; later
		// assertions fail instead.
		Thread.sleep(150);
		CountDownLatch done = new CountDownLatch(1);
		// Once the program has ended, display is null and only repaints are served.
		if (TallaVex.display != null)
		{
			TallaVex.display.callSerially(done::countDown); // queued behind the events sent so far
			done.await(20, TimeUnit.SECONDS);
		}
		display().serviceRepaints();
	}

	static Displayable waitFor(Class screen) throws Exception
	{
		// Up to 200 tries 50 ms apart, about 10 s, then a failure naming the screen that was
		// shown.
		for (int i = 0; i < 200; i++)
		{
			if (screen.isInstance(current()))
			{
				// Settles once more, so the screen's first paint and queued work are done before
				// the test reads state.
				settle();
				return current();
			}
			Thread.sleep(50);
		}
		throw new AssertionError("no " + screen.getName() + " shown; current screen: " + current());
	}
}
