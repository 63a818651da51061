/*
 * Drives the running editor through its Fonts menu and text tool with Phone and FontsMenu, then
 * checks the results against files and picture pixels. The whole class shares one program start,
 * so a font loaded or unloaded in one test stays that way for the next test. Expected pixels come
 * from decoding the font bytes with FontsMenu's record helpers. They are compared with
 * AppState.newSlot, where 0 is ink and 255 is white.
 */
package tallavex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Fonts tab and the text tool, from the editor's menus; one program start for the class. */
public class FontsTest
{
	/**
	 * Fonts bundled as resources "/tallavex/<name>.png", which Unpack FP should copy byte for byte
	 * as "<name>.pcf".
	 */
	static String[] names = {"arial14", "tahoma8", "tahoma15b", "tnr10"};

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
		Phone.menu(1, 5); // Fonts, Unpack FP: asks, then copies the fonts to <folder>/Fonts
		// The right soft key answers the question yes, so the fonts are in place before any test
		// opens one.
		Phone.key(AppState.rightSoftKey);
	}

	/**
	 * Fonts row 0 shows the file browser; each path element is opened in turn, a folder before the
	 * file in it, and the font is in use once the editor is back.
	 */
	static void openFont(String... path) throws Exception
	{
		Phone.menu(1, 0);
		for (String name : path)
			FontsMenu.open(name);
		Phone.waitFor(AppState.class);
	}

	/** The picture is white (255) but where the font's glyphs of text, drawn from (0, 0), have ink. */
	static void assertText(byte[] font, String text)
	{
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
			{
				boolean ink = false;
				for (int i = 0, x0 = 0; i < text.length(); x0 += FontsMenu.advance(font, text.charAt(i++)))
					ink |= FontsMenu.ink(font, text.charAt(i), x - x0, y);
				assertEquals(x + "," + y, ink ? 0 : 255, AppState.newSlot(x, y));
			}
	}

	@Test
	public void unpackFpCopiesTheFourFonts() throws Exception
	{
		for (String name : names)
			assertArrayEquals(name, FontsMenu.resource(name), Files.readAllBytes(new File(FontsMenu.fonts, name + ".pcf").toPath()));
	}

	@Test
	public void textToolDrawsWithTheOpenedFontThenWithThePhoneFont() throws Exception
	{
		openFont("arial14.pcf");
		assertSame(Strings.getString(144), Alerts.heading); // "Hurra!"
		assertTrue(BitmapFont.loaded);
		Phone.newPicture(0);
		FontsMenu.text("HI");
		assertText(FontsMenu.resource("arial14"), "HI");

		Phone.menu(1, 1); // Unload font
		Phone.waitFor(AppState.class);
		assertFalse(BitmapFont.loaded);
		Phone.newPicture(0);
		FontsMenu.text("HI");
		int[] rgb = FontsMenu.phoneText("HI");
		// Index i maps to x = i % 32, y = i / 32; a black pixel in the phone's own rendering is
		// expected as 0 in the picture.
		for (int i = 0; i < rgb.length; i++)
			assertEquals((rgb[i] & 0xffffff) == 0 ? 0 : 255, AppState.newSlot(i % 32, i / 32));
	}

	@Test
	public void browseFontPutsTheChosenGlyphIntoThePicture() throws Exception
	{
		Phone.menu(1, 1); // no font: "What?"
		// With no font loaded, Browse font returns to the editor with heading text 64 rather than
		// opening the glyph browser.
		Phone.menu(1, 2);
		Phone.waitFor(AppState.class);
		assertSame(Strings.getString(64), Alerts.heading);

		openFont("tahoma15b.pcf");
		Phone.newPicture(0);
		Phone.menu(1, 2);
		Phone.waitFor(FontBrowserCanvas.class); // starts at 32, the space
		for (int i = 0; i < 3; i++)
			Phone.key(AppState.keyLeft); // the RIGHT arrow: 35, '#'
		Phone.key(AppState.rightSoftKey); // Insert: the text screen with the glyph
		Phone.waitFor(PaintCanvas2.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertText(FontsMenu.resource("tahoma15b"), "#");
		assertEquals("", PaintCanvas2.text); // a browsed glyph is put in once
	}

	@Test
	public void unpackedGlyphsPackBackIntoTheFont() throws Exception
	{
		byte[] font = FontsMenu.resource("tahoma8");
		Phone.menu(1, 3); // Unpack font: asks for the PCF file
		Phone.key(AppState.rightSoftKey);
		FontsMenu.open("tahoma8.pcf");
		FontsMenu.idle();
		File dir = new File(FontsMenu.fonts, "tahoma8");
		int glyphs = 0;
		for (int c = 32; c < 256; c++)
		{
			File bmp = new File(dir, c + ".bmp");
			// record gives -1 or an offset of at least 2, so "> 0" means the font has the code;
			// codes with a record get a BMP, except 127.
			assertEquals(bmp.getName(), FontsMenu.record(font, c) > 0 & c != 127, bmp.exists());
			if (!bmp.exists())
				continue;
			glyphs++;
			BufferedImage b = ImageIO.read(bmp);
			// Each BMP is as wide as the glyph's advance and as tall as the font's height from its
			// first u16.
			assertEquals(FontsMenu.advance(font, c), b.getWidth());
			assertEquals(FontsMenu.u16(font, 0), b.getHeight());
			for (int y = 0; y < b.getHeight(); y++)
				for (int x = 0; x < b.getWidth(); x++)
					assertEquals(c + ": " + x + "," + y, FontsMenu.ink(font, c, x, y), (b.getRGB(x, y) & 0xffffff) == 0);
		}
		// Guards against a pass with almost no files written.
		assertTrue(glyphs > 200);

		Phone.menu(1, 4); // Pack font: the folder, then the file name
		FontsMenu.open("tahoma8");
		FontsMenu.command(348); // "In this folder"
		Phone.waitFor(FileNameBox.class);
		FontsMenu.command(15); // font.pcf
		FontsMenu.idle();
		byte[] packed = Files.readAllBytes(new File(dir, "font.pcf").toPath());
		assertEquals(FontsMenu.u16(font, 0), FontsMenu.u16(packed, 0));
		for (int c = 32; c < 256; c++)
		{
			if (!new File(dir, c + ".bmp").exists())
				continue;
			assertEquals(FontsMenu.advance(font, c), FontsMenu.advance(packed, c));
			// Only the glyph's advance and height are compared, so any bits past the advance in
			// the last 16-bit word may differ.
			for (int y = 0; y < FontsMenu.u16(font, 0); y++)
				for (int x = 0; x < FontsMenu.advance(font, c); x++)
					assertEquals(FontsMenu.ink(font, c, x, y), FontsMenu.ink(packed, c, x, y));
		}
		openFont("tahoma8", "font.pcf");
		assertTrue(BitmapFont.loaded);
		assertEquals(FontsMenu.u16(font, 0), BitmapFont.glyphHeight);
	}

	@Test
	public void deleteBmpLettersRemovesOnlyGlyphFiles() throws Exception
	{
		File dir = new File(FontsMenu.fonts, "del");
		dir.mkdirs();
		// By the assertion below, 65.bmp and 7.bmp are deleted, while 300.bmp, a non-numeric name
		// and a non-BMP file stay.
		for (String name : new String[] {"65.bmp", "7.bmp", "300.bmp", "a.bmp", "x.txt"})
			new File(dir, name).createNewFile();
		Phone.menu(1, 6);
		FontsMenu.open("del");
		FontsMenu.command(348);
		FontsMenu.idle();
		String[] left = dir.list();
		Arrays.sort(left);
		assertEquals(Arrays.asList("300.bmp", "a.bmp", "x.txt"), Arrays.asList(left));
	}

	@Test
	public void mobFontDrawsThePhoneFontsGlyphsAndFreesTheTextTool() throws Exception
	{
		File dir = new File(FontsMenu.fonts, "mob");
		dir.mkdirs();
		Phone.menu(1, 7); // Unpack MobFont: the style screen
		Phone.waitFor(PaintCanvas2.class);
		Phone.key(49); // bold
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		Phone.key(AppState.rightSoftKey); // "select folder"
		FontsMenu.open("mob");
		FontsMenu.command(348);
		FontsMenu.idle();
		// One BMP for each code from 32 to 255: 256 - 32 = 224 files.
		assertEquals(224, dir.list().length);
		Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
		BufferedImage a = ImageIO.read(new File(dir, "65.bmp"));
		assertEquals(font.stringWidth("A"), a.getWidth());
		assertEquals(font.getHeight(), a.getHeight());
		int dark = 0;
		for (int y = 0; y < a.getHeight(); y++)
			for (int x = 0; x < a.getWidth(); x++)
				dark += (a.getRGB(x, y) & 0xffffff) == 0 ? 1 : 0;
		// More than five black pixels shows the glyph was drawn and not left blank.
		assertTrue(dark > 5);

		Phone.newPicture(0); // the text tool places text again
		FontsMenu.text("HI");
		assertFalse(PaintCanvas2.readOnly);
		dark = 0;
		for (int i = 0; i < 32 * 32; i++)
			dark += AppState.newSlot(i % 32, i / 32) == 0 ? 1 : 0;
		assertTrue(dark > 5);
	}

	@Test
	public void tileBmpLettersNeedsTheClipboardThenTilesEachGlyph() throws Exception
	{
		File dir = new File(FontsMenu.fonts, "tile");
		dir.mkdirs();
		// A new TYPE_INT_RGB image is black, so with two white pixels set, four of its six pixels
		// are black.
		BufferedImage glyph = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
		glyph.setRGB(0, 0, 0xffffff);
		glyph.setRGB(2, 1, 0xffffff);
		ImageIO.write(glyph, "bmp", new File(dir, "65.bmp"));
		Phone.menu(1, 8);
		FontsMenu.open("tile");
		FontsMenu.command(348);
		Phone.waitFor(AppState.class);
		// Tiling before anything has been copied stops with title text 116 and writes nothing.
		assertSame(Strings.getString(116), Alerts.title); // "CB empty!"

		Phone.newPicture(0);
		FontsMenu.grid(0, 0); // pen: a dot at (0, 0)
		Phone.key(53);
		FontsMenu.grid(2, 3); // copy the picture
		FontsMenu.idle();
		Phone.menu(1, 8);
		FontsMenu.open("tile");
		FontsMenu.command(348);
		FontsMenu.idle();
		BufferedImage b = ImageIO.read(new File(dir, "65.bmp"));
		// Each glyph pixel becomes a 32x32 tile: 3 x 2 pixels give 96 x 64.
		assertEquals(3 * 32, b.getWidth());
		assertEquals(2 * 32, b.getHeight());
		for (int y = 0; y < b.getHeight(); y++)
			for (int x = 0; x < b.getWidth(); x++)
			{
				// A black glyph pixel's tile holds the copied picture, whose only dark pixel is
				// the pen dot at its top left. So (32, 0), in glyph pixel (1, 0), is dark, while
				// (0, 0), in white glyph pixel (0, 0), stays light.
				boolean dot = (x % 32 == 0) & (y % 32 == 0) && (glyph.getRGB(x / 32, y / 32) & 0xffffff) == 0;
				assertEquals(x + "," + y, dot, (b.getRGB(x, y) & 0xffffff) == 0);
			}
	}
}
