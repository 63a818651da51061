/*
 * Checks the drawing-colour tools: palette picks and swaps, palette entry editing, the fill that
 * crosses colours, and the ex-channel and colour-switch effects. The editor is started once and
 * each test opens a new picture with Phone.newPicture(0). pickFive is the shared route that makes
 * palette cell 5 the drawing colour. Pictures are checked as ToolsPhone.pic strings and as palette
 * indexes from AppState.newSlot.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** Choosing and editing the drawing colours. */
public class ToolsColourTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	/** The palette screen from the left soft key: cell 5 becomes the drawing colour. */
	static void pickFive() throws Exception
	{
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(ColorPickerCanvas.class);
		// Five RIGHT presses move from palette cell 0 to cell 5.
		ToolsPhone.keys("66666");
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}

	@Test
	public void paletteSwapAndPickUnderTheCursor() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(0, 0);
		pickFive();
		ToolsPhone.cell(1, 0);
		Phone.key(AppState.leftSoftKey); // the palette again, confirmed as it opens
		Phone.waitFor(ColorPickerCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.cell(2, 0);
		Phone.key(AppState.keyDown); // swap: white draws, 5 is the background
		ToolsPhone.keys("4485"); // cursor to (0,0) and down, drawing white
		ToolsPhone.keys("2");
		Phone.key(AppState.keyPick); // the black under the cursor draws
		ToolsPhone.keys("885");
		Phone.key(AppState.keyDown); // 5 draws
		ToolsPhone.keys("85");
		assertEquals("" +
				"#oo\n" +
				".\n" +
				"#\n" +
				"o\n", ToolsPhone.pic(0, 0, 3, 1) + ToolsPhone.pic(0, 1, 1, 4));
		// The bottom dot holds palette index 5, not just a colour that looks like it.
		assertEquals(5, AppState.newSlot(0, 3));
	}

	@Test
	public void paletteEntryEditedOnItsScreen() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		pickFive();
		ToolsPhone.cell(0, 0);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(ColorPickerCanvas.class);
		Phone.key(AppState.leftSoftKey); // edit the entry: red 0 -> 3, blue 85 -> 0
		Phone.waitFor(ColorCanvas.class);
		ToolsPhone.keys("33398");
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ColorPickerCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		int[] rgb = new int[1];
		// Reads the drawn image itself, so the check covers what was painted as well as the
		// palette entry.
		AppState.canvasImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		assertEquals(5, AppState.newSlot(0, 0));
		// Red 3, green 36, blue 0: the edited entry 5.
		assertEquals(0x032400, AppState.paletteToRgb(5));
		assertEquals(0x032400, rgb[0] & 0xffffff);
	}

	@Test
	public void fill2CoversAllColoursUpToTheBorder() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 10); // black frame
		ToolsPhone.cell(1, 1);
		ToolsPhone.cell(5, 4);
		pickFive();
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(3, 2);
		ToolsPhone.keys("2"); // onto the frame
		Phone.key(AppState.keyPick); // black draws again
		ToolsPhone.tool(0, 4);
		ToolsPhone.cell(2, 2);
		// The rectangle from 1,1 to 5,4, the colour-5 dot at 3,2 included, ends all black, while
		// the white around it stays untouched.
		assertEquals("" +
				".......\n" +
				".#####.\n" +
				".#####.\n" +
				".#####.\n" +
				".#####.\n" +
				".......\n", ToolsPhone.pic(0, 0, 7, 6));
	}

	@Test
	public void exChannelTakesRedFromBlue() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(1, 0);
		pickFive(); // (0, 36, 85)
		ToolsPhone.cell(0, 0);
		ToolsPhone.effect(12); // ex-channel
		Phone.waitFor(ColorPickerCanvas3.class);
		Phone.key(AppState.keyLeft); // red: R -> G -> B
		Phone.key(AppState.keyLeft);
		Phone.key(AppState.rightSoftKey);
		// Polls up to 40 times at 50 ms, about two seconds, for the effect to hand control back to
		// the editor.
		for (int i = 0; i < 40 && !(Phone.current() instanceof AppState); i++)
			Thread.sleep(50);
		Phone.waitFor(AppState.class);
		int c = AppState.paletteToRgb(AppState.newSlot(0, 0));
		// Red must now be near blue's old 85 and green near its old 36, within 19 each; blue may
		// drift up to 42.
		assertTrue(Math.abs((c >> 16) - 85) < 19);
		assertTrue(Math.abs((c >> 8 & 255) - 36) < 19);
		assertTrue(Math.abs((c & 255) - 85) < 43);
		// The neighbouring black and white pixels at 1,0 and 2,0 keep their colours.
		assertEquals("#.\n", ToolsPhone.pic(1, 0, 3, 1));
	}

	@Test
	public void colourSwitchSwapsTheTwoColoursPixels() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(1, 0);
		pickFive(); // 5 on white
		ToolsPhone.cell(0, 0);
		ToolsPhone.effect(11); // colour switch
		for (int i = 0; i < 40 && !(Phone.current() instanceof AppState); i++)
			Thread.sleep(50);
		Phone.waitFor(AppState.class);
		// Colour 5 at 0,0 became white 255, and white at 2,0 became 5, while the black at 1,0
		// stays.
		assertEquals(255, AppState.newSlot(0, 0));
		assertEquals("#o\n", ToolsPhone.pic(1, 0, 3, 1));
		assertEquals(5, AppState.newSlot(2, 0));
	}
}
