package tallavex;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

/** Steps through the program's screens for the font, text and animation tests. */
class FontsMenu
{
	static File fonts = new File(Phone.files, "0:/Pictures/Fonts");

	/** Chooses a cell of the tool grid (tab 0 tools: right soft key, 2 selection: '#'). */
	static void grid(int tab, int index) throws Exception
	{
		Phone.waitFor(AppState.class);
		// 35 is the MIDP key code of '#'.
		Phone.key(tab == 0 ? AppState.rightSoftKey : 35);
		Phone.waitFor(ToolGridCanvas.class);
		while (ToolGridCanvas.selectedIndex != index)
			Phone.key(ToolGridCanvas.selectedIndex % 5 != index % 5 ? AppState.keyLeft : AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}

	/** The pixels of s in black in the phone's small font at the top left of a white 32x32 image. */
	static int[] phoneText(String s)
	{
		Image expected = Image.createImage(32, 32);
		Graphics g = expected.getGraphics();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		g.drawString(s, 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] rgb = new int[32 * 32];
		expected.getRGB(rgb, 0, 32, 0, 0, 32, 32);
		return rgb;
	}

	/** The text tool: types s on the text screen and puts it into the picture at the cursor. */
	static void text(String s) throws Exception
	{
		grid(0, 14);
		// 53 and 48 are the MIDP key codes of '5' and '0'.
		Phone.key(53);
		Phone.waitFor(PaintCanvas2.class);
		if (!PaintCanvas2.selectMode) // the screen shows "Symbol": back, and in again for text
		{
			Phone.key(AppState.leftSoftKey);
			Phone.key(53);
		}
		Phone.key(48);
		((TextBox) Phone.waitFor(NameInputBox3.class)).setString(s);
		// This presses the command labelled Strings text 15.
		command(15);
		Phone.waitFor(PaintCanvas2.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}

	/** Moves the file browser to the entry called name and opens it. */
	static void open(String name) throws Exception
	{
		BrowserCanvas b = (BrowserCanvas) Phone.waitFor(BrowserCanvas.class);
		for (int i = 0; !b.browser.names[PaintWidgets.imageListSelectedIndex(b.browser)].equals(name); i++)
		{
			// It gives up after one more press than there are names, so a missing entry fails
			// instead of looping.
			if (i > b.browser.names.length)
				throw new AssertionError(name + " not in " + java.util.Arrays.asList(b.browser.names));
			Phone.key(AppState.keyPick);
		}
		Phone.key(AppState.middleSoftKey);
	}

	/** Goes up in the file browser to the root 0:/. */
	static void root() throws Exception
	{
		Phone.waitFor(BrowserCanvas.class);
		while (!BrowserCanvas.currentPath.equals("0:/"))
			if (BrowserCanvas.currentPath.equals(""))
				open("0:/");
			else
				Phone.key(AppState.leftSoftKey);
	}

	/** Gives the shown screen its command labelled Strings text n, as the phone's menu does. */
	static void command(int n) throws Exception
	{
		Displayable d = Phone.current();
		Method m = Displayable.class.getDeclaredMethod("getCommands");
		m.setAccessible(true);
		for (Object c : (Vector) m.invoke(d))
			if (((Command) c).getLabel() == Strings.getString(n))
				Phone.display().commandAction((Command) c, d);
		Phone.settle();
	}

	/** Waits until the editor is shown with no label and no MenuState work left. */
	static void idle() throws Exception
	{
		// 600 waits of 50 ms allow up to 30 seconds.
		for (int i = 0; i < 600; i++)
		{
			if (Phone.current() instanceof AppState && AppState.menuLabel.equals("") && !MenuState.start && MenuState.screen == null)
			{
				Phone.settle();
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("still working: " + Phone.current() + " " + AppState.menuLabel);
	}

	static byte[] resource(String name) throws Exception
	{
		InputStream in = FontsMenu.class.getResourceAsStream("/tallavex/" + name + ".png");
		byte[] b = new byte[in.available()];
		new java.io.DataInputStream(in).readFully(b);
		return b;
	}

	// The glyph-record font format (README): u16 height, then per glyph code, 0, u16 advance,
	// u16 words, one row of 16-bit words per pixel line, bit 0 leftmost.
	static int u16(byte[] f, int p)
	{
		// Little-endian: bytes 0x10, 0x00 give 16.
		return (f[p] & 255) | (f[p + 1] & 255) << 8;
	}

	static int record(byte[] f, int code)
	{
		// A record is code, 0, advance, words, then words times height shorts, 6 + 2 * words *
		// height bytes. A height of 12 with one word gives 30. It returns -1 when no record has
		// the code.
		for (int p = 2; p < f.length - 2; p += 6 + 2 * u16(f, p + 4) * u16(f, 0))
			if ((f[p] & 255) == code)
				return p;
		return -1;
	}

	static int advance(byte[] f, int code)
	{
		// The code must be in the font, since a -1 record is not checked here.
		return u16(f, record(f, code) + 2);
	}

	static boolean ink(byte[] f, int code, int x, int y)
	{
		int p = record(f, code);
		int words = u16(f, p + 4);
		// Pixel x is bit x % 16 of word x / 16 in row y, so x = 17 is bit 1 of word 1. x or y
		// outside the glyph counts as no ink.
		return (x >= 0) && (x / 16 < words) && (y >= 0) && (y < u16(f, 0)) && (u16(f, p + 6 + (y * words + x / 16) * 2) >> x % 16 & 1) != 0;
	}
}
