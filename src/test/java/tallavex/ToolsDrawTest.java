package tallavex;

import static org.junit.Assert.assertEquals;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tools tab: each tool drawn through keys and taps on a new picture. */
public class ToolsDrawTest
{
	/**
	 * The editor starts once for the whole class, so each test begins with Phone.newPicture(0),
	 * and the clipboard and key setup carry over from test to test.
	 */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	@Test
	public void penBrushInvertorFollowTheCursor() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0); // pen: a tap, and '5' after the digits moved the cursor
		ToolsPhone.cell(1, 0);
		// Three steps right from the tapped cell (1,0), then '5' draws at (4,0); both dots show in
		// row 0 below.
		ToolsPhone.keys("6665");
		Phone.display().pointerPressed(AppState.gridLeft + 1, AppState.lineHeight + 6); // a drag
		for (int x = 2; x < 5; x++)
		{
			Phone.settle();
			// x / 4 reaches 1 only at x = 4. At one screen pixel per cell, which the expected rows
			// assume, the drag enters (2,6), (3,6), then (4,7).
			Phone.display().pointerDragged(AppState.gridLeft + x, AppState.lineHeight + 6 + x / 4);
		}
		Phone.display().pointerReleased(AppState.gridLeft + 4, AppState.lineHeight + 7);
		Phone.settle();
		String dragged = ToolsPhone.pic(2, 6, 5, 8);
		ToolsPhone.cell(4, 0);
		ToolsPhone.tool(0, 1); // brush: down, three steps right, up, a step down
		ToolsPhone.keys("85666588");
		ToolsPhone.tool(0, 2); // invertor: from below the line's middle up across it
		// This starts at (7,3), where the brush left the cursor: two steps left, then two up,
		// flipping each cell passed. (5,1) of the brush line turns white.
		ToolsPhone.keys("4422");
		assertEquals("" +
				".#..#...\n" + // pen
				"....#.##\n" + // brush, its second pixel inverted
				".....#..\n" +
				".....###\n", ToolsPhone.pic(0, 0, 8, 4));
		assertEquals("##.\n..#\n", dragged); // the cells the drag entered
	}

	@Test
	public void shapesFromTwoPoints() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.shape(5, 1, 1, 5, 3); // line
		ToolsPhone.shape(10, 8, 1, 12, 4); // frame
		ToolsPhone.shape(11, 14, 1, 16, 2); // filled frame
		ToolsPhone.shape(6, 1, 6, 7, 10); // ellipse in the box
		ToolsPhone.shape(7, 9, 6, 13, 10); // filled ellipse in the box
		ToolsPhone.shape(8, 19, 8, 22, 6); // ellipse 2 around its first point, radii 3 and 2
		ToolsPhone.shape(9, 27, 8, 29, 10); // filled ellipse 2, radius 2
		ToolsPhone.shape(13, 1, 12, 7, 12); // triangle: a third press closes it
		// The triangle's third point: with (1,12) and (7,12) it closes the triangle whose left
		// edge runs down column 1.
		ToolsPhone.cell(1, 16);
		ToolsPhone.tool(0, 12); // polyline by keys: start, two steps right, two down-left
		ToolsPhone.cell(12, 13);
		// '5' at (12,13), '66' to (14,13), '5', '11' to (12,11), '5': the two segments in rows 11
		// to 13 below.
		ToolsPhone.keys("5665115");
		assertEquals("" +
				"....................\n" +
				".#......#####.###...\n" +
				"..##....#...#.###...\n" +
				"....##..#...#.......\n" +
				"........#####.......\n", ToolsPhone.pic(0, 0, 20, 5));
		assertEquals("" + // ellipse, filled ellipse, ellipse 2, filled ellipse 2
				"...###............###.........\n" +
				".##...##..####..##...##...####\n" +
				".#.....#..####..#.....#...####\n" +
				".##...##..####..##...##...####\n" +
				"...###....####....###.....####\n" +
				"............#.................\n" + // triangle, polyline
				".#######.....#................\n" +
				".#...##.....###...............\n" +
				".#..#.........................\n" +
				".###..........................\n" +
				".#............................\n", ToolsPhone.pic(0, 6, 30, 17));
	}

	@Test
	public void fillStopsAtOtherColoursAndUndoSwapsBack() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.shape(10, 1, 1, 6, 4); // frame
		ToolsPhone.shape(5, 3, 1, 3, 4); // line splitting it
		ToolsPhone.tool(0, 3); // fill: the white area under the cursor
		ToolsPhone.cell(2, 2);
		String fill = ToolsPhone.pic(0, 0, 8, 6);
		// One undo step takes back only the fill; cells (2,2) and (2,3) turn white again.
		Phone.key(AppState.keyLoad); // undo
		String undone = ToolsPhone.pic(0, 0, 8, 6);
		Phone.key(AppState.keyLoad); // undo again: the fill is back
		assertEquals(fill, ToolsPhone.pic(0, 0, 8, 6));
		assertEquals("" +
				"........\n" +
				".######.\n" +
				".###..#.\n" +
				".###..#.\n" +
				".######.\n" +
				"........\n", fill);
		assertEquals("" +
				"........\n" +
				".######.\n" +
				".#.#..#.\n" +
				".#.#..#.\n" +
				".######.\n" +
				"........\n", undone);
	}

	@Test
	public void joystickSetupMovesWithTheArrows() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		Phone.menu(3, 6); // Options, Control setup: the joystick
		Phone.waitFor(OptionCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		Phone.key(AppState.keyLeft); // RIGHT
		Phone.key(AppState.keyLeft);
		Phone.key(AppState.keyPick); // DOWN
		// Drawn at (2,1): two steps right and one down from (0,0).
		Phone.key('5');
		String drawn = ToolsPhone.pic(0, 0, 4, 3);
		Phone.key('2'); // now the undo key
		String undone = ToolsPhone.pic(0, 0, 4, 3);
		// The setup is switched back before the asserts, so a failing assert still leaves the
		// digit keys to the other tests.
		Phone.menu(3, 6); // back to the digits
		Phone.waitFor(OptionCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals("....\n..#.\n....\n", drawn);
		assertEquals("....\n....\n....\n", undone);
	}

	/** This class never copies, so the clipboard is still empty. */
	@Test
	public void pasteAndTileWarnOfTheEmptyClipboard() throws Exception
	{
		Phone.newPicture(0);
		// i takes only 4 (paste) and 12 (tile). Each shows an alert titled with string 110 or 116,
		// which the right soft key closes.
		for (int i = 4; i <= 12; i += 8)
		{
			ToolsPhone.tool(2, i); // paste, tile
			Phone.waitFor(AppState.class);
			assertEquals(true, AppState.isPrinting);
			assertEquals(Strings.getString(i == 4 ? 110 : 116), Alerts.title);
			Phone.key(AppState.rightSoftKey);
			assertEquals(false, AppState.isPrinting);
		}
		ToolsPhone.tool(2, 9); // special paste
		Phone.waitFor(AppState.class);
		assertEquals(Strings.getString(110), Alerts.title);
		Phone.key(AppState.rightSoftKey);
		// With nothing to paste, special paste leaves the picture untouched.
		assertEquals(".", ToolsPhone.pic(0, 0, 1, 1).trim());
	}
}
