package tallavex;

import java.lang.reflect.Field;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.device.j2se.J2SEMutableImage;

/** Steps through the editor's question boxes, reads the screen, restarts the MIDlet. */
class SettingsMenu
{
	/** Settings tab row item, then the answer to its question box (right soft key = change). */
	static void toggle(int item, boolean change) throws Exception
	{
		Phone.menu(3, item);
		// Every row passed here must open a question box; otherwise the key would reach the
		// editor.
		if (!AppState.isPrinting)
			throw new AssertionError("no question for settings row " + item);
		Phone.key(change ? AppState.rightSoftKey : AppState.leftSoftKey);
	}

	static Common common() throws Exception
	{
		// Common keeps its instance in a private static field, which is read by reflection.
		Field f = Common.class.getDeclaredField("instance");
		f.setAccessible(true);
		return (Common) f.get(null);
	}

	/** The screen's pixel as the emulator shows it, 0xRRGGBB. */
	static int pixel(int x, int y) throws Exception
	{
		Field f = Common.class.getDeclaredField("emulatorContext");
		f.setAccessible(true);
		J2SEMutableImage screen = (J2SEMutableImage) ((org.microemu.EmulatorContext) f.get(common()))
				.getDisplayComponent().getDisplayImage();
		int[] rgb = new int[1];
		// A single pixel: offset 0, scan length 1.
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xffffff;
	}

	/**
	 * Starts the MIDlet again in this JVM after it quit, the way a phone starts it anew: MicroEmulator's
	 * own class loader gives it fresh classes (the system class loader would keep every static of the
	 * first run, TallaVex.started among them), while the --rms memory store stays in the emulator.
	 * Returns the new run's class loader, whose statics a test reads with field().
	 */
	static ClassLoader restart() throws Exception
	{
		Common common = common();
		Field config = Common.class.getDeclaredField("mIDletClassLoaderConfig");
		config.setAccessible(true);
		config.set(common, new MIDletClassLoaderConfig());
		common.initMIDlet(true);
		for (int i = 0; i < 200; i++)
		{
			Object midlet = MIDletBridge.getCurrentMIDlet();
			// The new run's class has the same name but a different Class than the test's
			// TallaVex, which belongs to the run that quit.
			if (midlet.getClass().getName().equals("tallavex.TallaVex") && midlet.getClass() != TallaVex.class)
				return midlet.getClass().getClassLoader();
			Thread.sleep(50);
		}
		throw new AssertionError("the MIDlet did not start again");
	}

	static Object field(ClassLoader run, String type, String name) throws Exception
	{
		// Loading through run gives the new run's class, with its own statics.
		Field f = run.loadClass("tallavex." + type).getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	/** A key to the screen of a restarted run, which Phone.key's settle cannot see. */
	static void key(int code) throws Exception
	{
		Phone.display().keyPressed(code);
		Phone.display().keyReleased(code);
		// A fixed wait instead of settle, because settle reads TallaVex.display from the test's
		// class loader, that is, from the run that quit.
		Thread.sleep(300);
		Phone.display().serviceRepaints();
	}

	static String screen()
	{
		return Phone.display().getCurrent().getClass().getName();
	}
}
