/*
 * Checks the command list's drawing items: line weight and rounding, zoom with centring, quarter
 * copy and the comparator, spray, marks and camera photos. The editor is started once, and each
 * test opens a new picture so earlier drawing cannot leak in. Many commands open a settings screen
 * first, so each test waits for that screen before pressing keys, then waits for the editor before
 * drawing or reading pixels with ToolsPhone.pic, ToolsPhone.screen and AppState.newSlot.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/** The command list's drawing items. */
public class ToolsCommandsTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	@Test
	public void lineWeightAndRounding() throws Exception
	{
		Phone.newPicture(0);
		Phone.command(10); // line weight: 1 -> 3
		Phone.waitFor(SettingsCanvas2.class);
		// Two RIGHT presses raise the line weight from 1 to 3.
		Phone.key(AppState.keyLeft);
		Phone.key(AppState.keyLeft);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		// A weight-3 line from 2,2 to 8,2 covers rows 1 to 3 and columns 1 to 9, one pixel beyond
		// it on every side.
		ToolsPhone.shape(5, 2, 2, 8, 2);
		Phone.command(10); // back to 1
		// Two LEFT presses bring the weight back to 1 for the thin line on row 5.
		Phone.key(AppState.keyDown);
		Phone.key(AppState.keyDown);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.shape(5, 2, 5, 8, 5);
		Phone.command(2); // rounding 40
		Phone.waitFor(SettingsCanvas2.class);
		Phone.key('4');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		// A rounded shape from 1,7 to 10,14: its top and bottom edges are shortened and its
		// corners stepped.
		ToolsPhone.shape(10, 1, 7, 10, 14);
		assertEquals("" +
				"...........\n" +
				".#########.\n" +
				".#########.\n" +
				".#########.\n" +
				"...........\n" +
				"..#######..\n" +
				"...........\n" +
				"....####...\n" +
				"..##....##.\n" +
				".#........#\n", ToolsPhone.pic(0, 0, 11, 10));
		assertEquals("..##....##.\n....####...\n", ToolsPhone.pic(0, 13, 11, 15));
	}

	@Test
	public void zoomAndCentringPlaceTheTaps() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(2, 1);
		Phone.command(0); // magnifier: 4
		Phone.waitFor(PlayCanvas.class);
		Phone.key('4');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.cell(5, 3); // a 4x4 cell on the screen
		assertEquals(0, AppState.newSlot(5, 3));
		// At zoom 4 picture pixel 2,1 spans screen columns gridLeft+8 to +11, so +9 is black while
		// +13, in pixel 3,1, is white.
		assertEquals(0, ToolsPhone.screen(AppState.gridLeft + 2 * 4 + 1, AppState.lineHeight + 4 + 2));
		assertEquals(0xffffff, ToolsPhone.screen(AppState.gridLeft + 3 * 4 + 1, AppState.lineHeight + 4 + 2));
		Phone.command(0); // 9: the picture is wider than the view
		Phone.key('9');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		try
		{
			ToolsPhone.keys("666666666666666"); // to column 20, the view scrolled by 3
			ToolsPhone.cell(0, 6);
			ToolsPhone.keys("66666666666666666");
			Phone.command(17); // centring: the view is centred on the cursor, column 20
			Phone.waitFor(AppState.class);
			ToolsPhone.cell(0, 8);
			// After centring on column 20 the view starts at column 11, so a tap at 0 lands on 11
			// and a tap in the middle on 20.
			ToolsPhone.cell(AppState.viewWidth / 2, 9);
		}
		finally
		{
			// Restored in finally so a failure does not leave other tests at zoom 9.
			Phone.command(0); // back to 1
			Phone.key('1');
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(AppState.class);
		}
		// The tap at view column 0 with the view scrolled by 3 drew on column 3.
		assertEquals("#\n", ToolsPhone.pic(3, 6, 4, 7));
		assertEquals(".#\n.#\n", ToolsPhone.pic(10, 8, 12, 9) + ToolsPhone.pic(19, 9, 21, 10));
	}

	@Test
	public void copyRepeatsTheTopQuarterAndComparatorKeepsThePicture() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(1, 1);
		ToolsPhone.cell(2, 7);
		ToolsPhone.cell(3, 8); // second quarter: overwritten
		Phone.command(12); // copy
		Phone.waitFor(AppState.class);
		// Picture rows 1 to 7 of an 8-row quarter: the dots at 1,1 and 2,7, then the next
		// quarter's row 0.
		String quarter = ".#..\n" + "....\n....\n....\n....\n....\n" + "..#.\n";
		// Four repeats cover rows 1 to 31 of the 32-row picture, and the dot at 3,8 is gone.
		assertEquals(quarter + "....\n" + quarter + "....\n" + quarter + "....\n" + quarter,
				ToolsPhone.pic(0, 1, 4, 32));
		Phone.command(9); // into the comparator: a copy for comparing
		Phone.waitFor(AppState.class);
		assertEquals(Strings.getString(179), Alerts.title);
		Phone.key(AppState.rightSoftKey);
		ToolsPhone.cell(0, 0);
		int[] rgb = new int[2];
		// blankImage row 1 holds white then the black dot at 1,1, the picture as it was when the
		// comparator command ran.
		AppState.blankImage.getRGB(rgb, 0, 2, 0, 1, 2, 1);
		assertEquals(0xffffff, rgb[0] & 0xffffff);
		assertEquals(0, rgb[1] & 0xffffff);
		AppState.blankImage.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		assertEquals(0xffffff, rgb[0] & 0xffffff);
		// The tap after the comparator drew black at 0,0 in the editor, while blankImage keeps
		// white there.
		assertEquals(0, AppState.newSlot(0, 0));
	}

	@Test
	public void sprayDotsTheDrawingColourAroundTheCursor() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.keys("9999999999"); // cursor to (10,10)
		ToolsPhone.effect(10); // spray, 20 -> radius 5
		Phone.waitFor(SettingsCanvas2.class);
		Phone.key('2');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		int dots = 0;
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				if (AppState.newSlot(x, y) == 0)
				{
					dots++;
					// Every black dot lies within radius 5 of 10,10, compared squared: dx² + dy² ≤
					// 25.
					assertTrue((x - 10) * (x - 10) + (y - 10) * (y - 10) <= 25);
				}
		// More than three dots, so the spray drew something and did not just stay inside the
		// circle by drawing nothing.
		assertTrue(dots > 3);
	}

	@Test
	public void marksAddAndRemove() throws Exception
	{
		Phone.newPicture(0);
		ToolsPhone.keys("33"); // the cursor to (2,30)
		ToolsPhone.keys("3");
		Phone.command(5); // marks: horizontal, at row 29
		Phone.waitFor(PaintCanvas3.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.keys("66666");
		int mark = ToolsPhone.screen(AppState.gridLeft + 20, AppState.lineHeight + 29);
		// The row above the mark is white, so the mark is a single line on row 29.
		int left = ToolsPhone.screen(AppState.gridLeft + 20, AppState.lineHeight + 28);
		Phone.command(5); // remove the last one
		// Three picks reach the remove-last option.
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		int gone = ToolsPhone.screen(AppState.gridLeft + 20, AppState.lineHeight + 29);
		Phone.command(5); // again: none left
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertTrue(mark != 0xffffff);
		assertEquals(0xffffff, left);
		assertEquals(0xffffff, gone);
		// With no marks left, removing shows alert 499, which the right soft key then closes.
		assertEquals(Strings.getString(499), Alerts.title);
		Phone.key(AppState.rightSoftKey);
	}

	@Test
	public void cameraPhotoLandsInTheEditorAtTheDefaultOrTheChosenSizeTurnedToStandWhenAsked() throws Exception
	{
		// Runs three times: Auto size, a typed 64x48, and the same size turned to stand.
		for (int chosen = 0; chosen < 3; chosen++)
		{
			Phone.newPicture(0);
			Phone.command(19); // camera: a note, then the photo size
			Phone.waitFor(AppState.class);
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(ResolutionCanvas.class);
			if (chosen > 0)
			{
				// Types width 64, moves to the height with the DOWN arrow, then types 48.
				ToolsPhone.keys("64");
				Phone.key(AppState.keyPick); // the DOWN arrow: to the height
				ToolsPhone.keys("48");
			}
			Phone.key(chosen == 0 ? AppState.leftSoftKey : AppState.rightSoftKey); // Auto, or the size typed
			Phone.waitFor(AppState.class);
			Phone.key(chosen == 2 ? AppState.rightSoftKey : AppState.leftSoftKey); // the photo turned to stand, or not
			Phone.waitFor(CameraCanvas.class);
			Phone.key(53); // the shutter: the stand-in camera's plain frame, 160x120 by default
			// Lets the photo reach the editor before its grid size is read.
			FontsMenu.idle();
			assertEquals(chosen == 0 ? 160 : chosen == 1 ? 64 : 48, AppState.gridWidth);
			// Turned to stand, the typed 64x48 becomes 48 wide and 64 high.
			assertEquals(chosen == 0 ? 120 : chosen == 1 ? 48 : 64, AppState.gridHeight);
		}
	}
}
