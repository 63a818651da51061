package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/** What a user does to open and save pictures: the start menu, the editor's menus, name boxes. */
class FilePhone
{
	/**
	 * Program paths such as "0:/bmp/in.bmp" lie under this folder.
	 */
	static File root = new File(Phone.files, "0:");
	/** Eight colours the default (3-3-2) palette holds. */
	static int[] COLORS = {0x000000, 0xff0000, 0x00ff00, 0x0000ff, 0xffffff, 0x00ffff, 0xffff00, 0xff00ff};

	/** An empty folder under the root 0:. */
	static File folder(String name)
	{
		File f = new File(root, name);
		// Only the contents are removed, and mkdirs then makes sure the folder exists, so every
		// test starts with an empty folder.
		clear(f);
		f.mkdirs();
		return f;
	}

	static void clear(File f)
	{
		File[] old = f.listFiles();
		// listFiles is null for a plain file or a missing folder, which ends the recursion.
		for (int i = 0; old != null && i < old.length; i++)
		{
			clear(old[i]);
			// It is deleted after its contents, as a folder must be empty to be deleted.
			old[i].delete();
		}
	}

	/** Eight colours in a pattern. */
	static BufferedImage colours(int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, COLORS[(x * 3 + y * 5 + x * y) % 8]);
		return img;
	}

	static BufferedImage bw(int w, int h)
	{
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_BINARY);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, (x * 7 + y * 3 + x * y) % 5 < 2 ? 0xffffff : 0);
		return img;
	}

	/** From the program's start to the start menu's entry (0 create, 1 BM-P/X, 2 ???, 3 GIF, 4 WBMP, 5 16x64), taken. */
	static void startMenu(boolean trueColour, int entry) throws Exception
	{
		Phone.start();
		Phone.key(AppState.middleSoftKey);
		Phone.key(AppState.leftSoftKey); // English
		Phone.waitFor(HelpCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BitDepthCanvas.class);
		if (trueColour)
			Phone.key(AppState.keyLeft); // the RIGHT arrow: 24 bit
		Phone.key(AppState.rightSoftKey);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(IconSet.class);
		// Each keyLeft steps one entry along the icon list from the first one, Create new.
		for (int i = 0; i < entry; i++)
			Phone.key(AppState.keyLeft);
		Phone.key(AppState.rightSoftKey);
	}

	/** Presses the shown screen's command of the given type (OK, CANCEL, HELP = Browse ...). */
	static void command(int type) throws Exception
	{
		command(type, null);
	}

	/** The command of that type, and label when not null. */
	static void command(int type, String label) throws Exception
	{
		Displayable d = Phone.current();
		// getCommands is not part of the public MIDP API, so it is reached by reflection.
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		Vector commands = (Vector) m.invoke(d);
		for (int i = 0; i < commands.size(); i++)
		{
			Command c = (Command) commands.elementAt(i);
			// The label is compared by identity, so callers pass the String from Strings.getString
			// that the command was built with.
			if ((c.getCommandType() == type) & ((label == null) || (c.getLabel() == label)))
			{
				Phone.display().commandAction(c, d);
				Phone.settle();
				Phone.settle();
				return;
			}
		}
		throw new AssertionError("no command of type " + type + " on " + d);
	}

	/** Types the text into the name box shown next and presses OK. */
	static void type(String text) throws Exception
	{
		((TextBox) Phone.waitFor(TextBox.class)).setString(text);
		command(Command.OK);
		// The command may still be reading or writing while one of these screens is shown.
		while ((Phone.current() instanceof PickerScreen) | (Phone.current() instanceof PngExportCanvas))
			Phone.settle(); // still reading or writing
	}

	/** File, Open as: 0 BMP, 1 BMX, 2 BM 16x64, 3 GIF, 4 WBMP, 5 ???, 6 ???(ClipBoard); the name typed. */
	static void open(int format, String name) throws Exception
	{
		Phone.menu(0, 2);
		Phone.pick(format);
		type(name);
	}

	/** File, Save as: 0 BMP, 1 BMX, 2 BMP24, 3 GIF, 4 PNG, 5 WBMP, 6 ICO; no transparent colour, 8 bits. */
	static void save(int format, String name) throws Exception
	{
		Phone.menu(0, 3);
		Phone.pick(format);
		// isPrinting is true while a note or alert is up, here the note shown for PNG.
		if (AppState.isPrinting)
			Phone.key(AppState.rightSoftKey); // PNG's note
		type(name);
		// Each further screen (picker, settings) is accepted with its defaults until the editor
		// returns.
		while (!(Phone.current() instanceof AppState))
			Phone.key(AppState.rightSoftKey);
		Phone.settle();
		Phone.settle();
	}

	/** The alert whose texts start at Strings entry first is shown; it is closed. */
	static void assertAlert(int first) throws Exception
	{
		Phone.waitFor(AppState.class);
		assertTrue("no alert", AppState.isPrinting);
		assertSame(Strings.getString(first), Alerts.heading);
		Phone.key(AppState.rightSoftKey);
	}

	/** The editor's picture has the image's size and colours. */
	static void assertPicture(BufferedImage expected)
	{
		assertEquals(expected.getWidth(), AppState.gridWidth);
		assertEquals(expected.getHeight(), AppState.gridHeight);
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				assertEquals("pixel " + x + "," + y, expected.getRGB(x, y) & 0xffffff,
						(AppState.indexedMode ? AppState.paletteToRgb(AppState.newSlot(x, y)) : AppState.newSlot(x, y)) & 0xffffff);
	}

	/** javax.imageio reads the file as the image. */
	static BufferedImage assertFile(BufferedImage expected, File file) throws Exception
	{
		BufferedImage read = ImageIO.read(file);
		assertNotNull(file + " is no picture", read);
		assertEquals(expected.getWidth(), read.getWidth());
		assertEquals(expected.getHeight(), read.getHeight());
		for (int y = 0; y < expected.getHeight(); y++)
			for (int x = 0; x < expected.getWidth(); x++)
				assertEquals(file + " pixel " + x + "," + y, expected.getRGB(x, y) & 0xffffff, read.getRGB(x, y) & 0xffffff);
		return read;
	}
}
