package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The selection tab: the region chosen on its screen, the clipboard and the region's changes. */
public class ToolsClipboardTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	/** A new picture with a 4x4 figure at the top left, selected on the selection screen. */
	static void figure() throws Exception
	{
		// The cells give FIGURE, and the last one leaves the cursor at (0,0), where the selection
		// starts.
		Phone.newPicture(0);
		ToolsPhone.tool(0, 11);
		ToolsPhone.cell(1, 1);
		ToolsPhone.cell(3, 2);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(1, 3);
		ToolsPhone.cell(0, 0);
		select(3, 3);
	}

	/** Select: from the cursor, w right (left if negative) and h down (up) with the arrows. */
	static void select(int w, int h) throws Exception
	{
		ToolsPhone.tool(2, 0);
		Phone.waitFor(EditCanvas.class);
		Phone.key('5');
		for (int i = 0; i < Math.abs(w); i++)
			Phone.key(w > 0 ? AppState.keyLeft : AppState.keyDown);
		for (int i = 0; i < Math.abs(h); i++)
			Phone.key(h > 0 ? AppState.keyPick : AppState.keyLoad);
		Phone.key('5');
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);
	}

	/** A selection tab action that runs in the worker screen and comes back. */
	static void work(int i) throws Exception
	{
		ToolsPhone.tool(2, i);
		back();
	}

	static void back() throws Exception
	{
		// Polls for up to 40 x 50 ms, two seconds, while the worker screen is still current.
		for (int i = 0; i < 40 && !(Phone.current() instanceof AppState); i++)
			Thread.sleep(50);
		Phone.waitFor(AppState.class);
	}

	/**
	 * Four rows of 4 pixels plus a newline, so row r starts at index 5r.
	 */
	static final String FIGURE = "#...\n.###\n.###\n.#..\n";

	@Test
	public void copyPasteAndCut() throws Exception
	{
		figure();
		assertEquals(FIGURE, ToolsPhone.pic(0, 0, 4, 4));
		work(3); // copy
		ToolsPhone.tool(2, 4); // paste: placed with the digits, 6 right and 2 down
		Phone.waitFor(CanvasView.class);
		ToolsPhone.keys("66666688");
		Phone.key(AppState.rightSoftKey);
		back();
		// Pasting must leave the original region as it was.
		assertEquals(FIGURE + "....\n....\n", ToolsPhone.pic(0, 0, 4, 6));
		assertEquals("......\n......\n#.....\n.###..\n.###..\n.#....\n", ToolsPhone.pic(6, 0, 12, 6));
		work(2); // cut: the region takes the background colour, the clipboard its pixels
		assertEquals("....\n....\n....\n....\n", ToolsPhone.pic(0, 0, 4, 4));
		ToolsPhone.tool(2, 4);
		Phone.waitFor(CanvasView.class);
		// Moved up and right, the region hangs over the top edge, and its first row is lost:
		// columns 1 to 4 show rows 1 to 3 of the figure.
		ToolsPhone.keys("3"); // up and right: the figure hangs over the top edge
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals(".###\n.###\n.#..\n....\n", ToolsPhone.pic(1, 0, 5, 4));
	}

	@Test
	public void mirrorAndRotateTheRegion() throws Exception
	{
		figure();
		ToolsPhone.tool(2, 13); // mirror, first option: left to right
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals("...#\n###.\n###.\n..#.\n", ToolsPhone.pic(0, 0, 4, 4));
		// The same key undoes and then redoes.
		Phone.key(AppState.keyLoad); // undo, and redo
		assertEquals(FIGURE, ToolsPhone.pic(0, 0, 4, 4));
		Phone.key(AppState.keyLoad);
		assertEquals("...#\n###.\n###.\n..#.\n", ToolsPhone.pic(0, 0, 4, 4));
		ToolsPhone.tool(2, 13); // second option: up to down
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals("..#.\n###.\n###.\n...#\n", ToolsPhone.pic(0, 0, 4, 4));
		ToolsPhone.tool(2, 14); // rotate clockwise
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals(".##.\n.##.\n.###\n#...\n", ToolsPhone.pic(0, 0, 4, 4));
		ToolsPhone.tool(2, 14); // counter clockwise
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals("..#.\n###.\n###.\n...#\n", ToolsPhone.pic(0, 0, 4, 4));
		// The row below the region must stay blank.
		assertEquals("....\n", ToolsPhone.pic(0, 4, 4, 5) + ToolsPhone.pic(4, 0, 5, 0));
		// A 4 by 3 region is not square: rotation gives alert 77 and leaves the picture unchanged.
		select(3, 2); // not square: rotation is refused
		ToolsPhone.tool(2, 14);
		Phone.waitFor(AppState.class);
		assertEquals(Strings.getString(77), Alerts.title);
		Phone.key(AppState.rightSoftKey);
		assertEquals("..#.\n###.\n###.\n...#\n", ToolsPhone.pic(0, 0, 4, 4));
	}

	@Test
	public void clearFillAndInvertInTheRegion() throws Exception
	{
		figure();
		ToolsPhone.keys("3"); // the cursor leaves the region: not a pen dot
		work(8); // invert the region
		assertEquals(".###\n#...\n#...\n#.##\n", ToolsPhone.pic(0, 0, 4, 4));
		// Inverting stays inside the region.
		assertEquals("....\n", ToolsPhone.pic(4, 0, 8, 1));
		work(6); // fill it with the drawing colour
		assertEquals("####\n####\n####\n####\n....\n", ToolsPhone.pic(0, 0, 4, 5));
		work(5); // clear it to the background
		assertEquals("....\n....\n....\n....\n", ToolsPhone.pic(0, 0, 4, 4));
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(1, 1);
		work(7); // invert all: the whole picture
		assertEquals("####\n#.##\n####\n", ToolsPhone.pic(0, 0, 4, 3));
		// Invert all reaches the far corner (31,31) of the 32 by 32 picture.
		assertEquals("#", ToolsPhone.pic(31, 31, 32, 32).trim());
		// After deselecting, the whole picture is the region, so clearing empties (31,31) again.
		ToolsPhone.tool(2, 1); // deselect: the whole picture, and back on the tab
		Phone.waitFor(ToolGridCanvas.class);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);
		work(5);
		assertEquals(".", ToolsPhone.pic(31, 31, 32, 32).trim());
	}

	@Test
	public void shiftAndDuplicateToTheCursor() throws Exception
	{
		figure();
		ToolsPhone.keys("666666"); // the cursor to (6,0)
		work(11); // duplicate: a copy at the cursor, the selection on it
		assertEquals("#.....#...\n.###...###\n.###...###\n.#.....#..\n", ToolsPhone.pic(0, 0, 10, 4));
		assertEquals(6, AppState.pivotX);
		// Row -1 wraps to row 31, and 29 steps up give 31 - 29 = 2.
		ToolsPhone.keys("3"); // to (7,-1): the bottom row, wrapped
		ToolsPhone.keys("22222222222222222222222222222"); // up to row 2
		work(10); // shift the copy: its old place takes the background
		assertEquals("#.........\n.###......\n.###...#..\n.#......##\n", ToolsPhone.pic(0, 0, 10, 4));
		// Column 10 and row 6 lie outside the window above: the copy's right edge, and the blank
		// row under it.
		assertEquals("#\n.\n", ToolsPhone.pic(10, 4, 11, 5) + ToolsPhone.pic(0, 6, 1, 7));
	}

	@Test
	public void specialPasteBlendsAndLeavesOutThePickedColour() throws Exception
	{
		figure();
		work(3);
		ToolsPhone.tool(0, 0);
		// The pasted figure puts a white pixel at x 7, so a black pixel surviving there shows that
		// white was left out.
		ToolsPhone.cell(7, 0); // under a white pixel of the pasted figure
		ToolsPhone.keys("4444444"); // the cursor back to (0,0)
		ToolsPhone.tool(2, 9); // special paste, placed 6 to the right
		Phone.waitFor(CanvasView.class);
		ToolsPhone.keys("666666");
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(SettingsCanvas2.class); // transparency 50 %
		Phone.key('5');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(PaintCanvas4.class); // white, picked right of the cursor, stays out
		Phone.key(AppState.keyLeft);
		Phone.key('5');
		Phone.key(AppState.rightSoftKey);
		back();
		assertEquals("o#..\n.ooo\n.ooo\n.o..\n", ToolsPhone.pic(6, 0, 10, 4));
		assertEquals(AppState.paletteToRgb(AppState.newSlot(6, 0)), 0x6d6d55); // half black, half white
		assertEquals(FIGURE, ToolsPhone.pic(0, 0, 4, 4));
	}

	@Test
	public void tileAnywhereOrOnThePickedColour() throws Exception
	{
		figure();
		work(3);
		ToolsPhone.tool(0, 5); // a line under it
		ToolsPhone.cell(0, 5);
		ToolsPhone.cell(11, 5);
		// From the cursor at (11,5) back to (0,0): a 12 by 6 region.
		select(-11, -5);
		ToolsPhone.tool(2, 12); // tile; no clipboard colour left out
		Phone.waitFor(PaintCanvas4.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(SettingsCanvas.class); // second option: only on a colour ...
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(PaintCanvas.class); // ... picked on the picture: the line's black
		Phone.key('5');
		Phone.key(AppState.rightSoftKey);
		back();
		// Only the black line on row 5 takes the tile, which shows the figure's row 1 there.
		assertEquals(FIGURE + "............\n.###.###.###\n............\n", ToolsPhone.pic(0, 0, 4, 4) + ToolsPhone.pic(0, 4, 12, 7));
		Phone.key(AppState.keyLoad); // undo; then tile anywhere
		ToolsPhone.tool(2, 12);
		Phone.waitFor(PaintCanvas4.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.rightSoftKey);
		back();
		// Tiled anywhere, the 12 by 6 region repeats the figure every 4 columns and rows; row 6 is
		// outside it.
		assertEquals("" +
				"#...#...#...\n" +
				".###.###.###\n" +
				".###.###.###\n" +
				".#...#...#..\n" +
				"#...#...#...\n" +
				".###.###.###\n" +
				"............\n", ToolsPhone.pic(0, 0, 12, 7));
	}

	/** Special paste of the figure at 24 %: its black becomes grey 61; the matched colours, set. */
	static String greyPaste() throws Exception
	{
		ToolsPhone.tool(2, 9);
		Phone.waitFor(CanvasView.class);
		ToolsPhone.keys("666666");
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(SettingsCanvas2.class);
		// '2' sets 20, and each right arrow adds 1: 20 + 4 = 24.
		Phone.key('2');
		for (int i = 0; i < 4; i++)
			Phone.key(AppState.keyLeft);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(PaintCanvas4.class);
		Phone.key(AppState.rightSoftKey);
		back();
		java.util.TreeSet colours = new java.util.TreeSet();
		// FIGURE has 5 characters per row, hence i % 4 + i / 4 * 5. The set removes duplicates and
		// sorts.
		for (int i = 0; i < 16; i++)
			if (FIGURE.charAt(i % 4 + i / 4 * 5) == '#')
				colours.add(Integer.toHexString(AppState.paletteToRgb(AppState.newSlot(6 + i % 4, i / 4))));
		return colours.toString();
	}

	@Test
	public void colourMatchingOptionUniOrHyperPalette() throws Exception
	{
		figure();
		work(3);
		String uni = greyPaste(); // 61 truncated: levels 1, 1, 0
		Phone.key(AppState.keyLoad);
		Phone.command(4); // colour matching: the hyper-palette dithers between the neighbours
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		String hyper = greyPaste();
		// Run again to return to the first matching option for later tests.
		Phone.command(4);
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals("[242400]", uni);
		// The hyper-palette result may mix only the neighbouring levels, and must differ from the
		// single uni colour.
		assertTrue(hyper, hyper.matches("\\[((24|48)(24|48)(00|55)(, )?)*\\]") && !hyper.equals(uni));
	}
}
