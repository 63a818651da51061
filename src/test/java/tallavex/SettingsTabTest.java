/*
 * Exercises the rows of the editor's Settings tab through SettingsMenu.toggle, Phone.menu(3, row)
 * and key presses, and checks the static fields each row changes in AppState, PaintWidgets,
 * OptionCanvas, FileFacade and Strings. The editor is started once in setup, and the tests share
 * its static state. Most tests therefore restore what they change: rows are toggled twice, the
 * zoom goes back to 1, and joystick control and the language are switched back. pickColour is the
 * shared route through the palette screen that the picture-type test uses to set the drawing
 * colour.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.regex.Pattern;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The editor's main menu, tab Settings (PaintCanvas3 tab 3). */
public class SettingsTabTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	@Test
	public void yesNoRowsAskThenChangeTheirSetting() throws Exception
	{
		// The second argument is the answer to the row's question: no leaves autoClear as it was,
		// and each yes flips it.
		SettingsMenu.toggle(3, false); // Авточистка, answered no
		assertTrue(AppState.autoClear);
		assertFalse(AppState.isPrinting);
		SettingsMenu.toggle(3, true);
		assertFalse(AppState.autoClear);
		SettingsMenu.toggle(3, true);
		assertTrue(AppState.autoClear);

		SettingsMenu.toggle(4, true); // Индикаторы off: progress screens stop repainting
		// Set to -1 before each call, so both shouldRepaintProgress checks start from the same
		// value and differ only by the Индикаторы setting.
		AppState.lastTileId = -1;
		assertFalse(AppState.shouldRepaintProgress(50, 100));
		SettingsMenu.toggle(4, true);
		AppState.lastTileId = -1;
		assertTrue(AppState.shouldRepaintProgress(50, 100));

		SettingsMenu.toggle(5, true); // Начало координат: coordinates count from 1
		assertEquals(1, AppState.coordinateMode);
		SettingsMenu.toggle(5, true);
		assertEquals(0, AppState.coordinateMode);

		boolean[] before = {PaintWidgets.lowercaseFlag, AppState.autoSaveEnabled, AppState.isRecording,
				AppState.autoScale, AppState.gridEnabled};
		// Each of rows 9 to 13 flips exactly one flag, captured in the same order in before and
		// after.
		for (int row = 9; row <= 13; row++) // 3D, Образы фигур, Советы при старте, Автомасштаб, Сетка
			SettingsMenu.toggle(row, true);
		boolean[] after = {PaintWidgets.lowercaseFlag, AppState.autoSaveEnabled, AppState.isRecording,
				AppState.autoScale, AppState.gridEnabled};
		for (int i = 0; i < before.length; i++)
			assertEquals("row " + (9 + i), !before[i], after[i]);
		// A second pass flips the five flags back for the other tests.
		for (int row = 9; row <= 13; row++)
			SettingsMenu.toggle(row, true);
	}

	@Test
	public void windowFontSwitchesTextToTheBitmapFontAndBack() throws Exception
	{
		// Expected height without the bitmap font: this system font's height plus 2.
		int system = Font.getFont(0, 1, 8).getHeight() + 2;
		assertEquals(system, PaintWidgets.fontHeightSmall());
		SettingsMenu.toggle(8, true); // Шрифт окон
		assertTrue(BitmapFont2.loaded);
		assertEquals(17, PaintWidgets.fontHeightSmall()); // the glyph height of /tallavex/arial14.png
		// The menu item height follows the bitmap glyph height too.
		assertEquals(17, AppState.itemHeight);
		SettingsMenu.toggle(8, true);
		assertFalse(BitmapFont2.loaded);
		assertEquals(system, PaintWidgets.fontHeightSmall());
	}

	@Test
	public void gridShowsOnAZoomedPictureOnlyWhenOn() throws Exception
	{
		Phone.command(0); // Лупа
		Phone.waitFor(PlayCanvas.class);
		Phone.key('4');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals(4, AppState.zoom);
		// At zoom 4 a cell is 4 pixels, so x is 8 cells right of gridLeft and y 8 cells plus 2
		// pixels down, e.g. gridLeft 10 gives x = 42.
		int x = AppState.gridLeft + 4 * 8, y = AppState.lineHeight + 4 * 8 + 2; // a cell's left edge
		assertEquals(0x808080, SettingsMenu.pixel(x, y));
		SettingsMenu.toggle(13, true); // Сетка off
		Phone.settle();
		// With the grid off, the same pixel shows the white picture pixel.
		assertEquals(0xffffff, SettingsMenu.pixel(x, y));
		SettingsMenu.toggle(13, true);
		// Zoom goes back to 1 so other tests see one pixel per cell.
		Phone.command(0);
		Phone.waitFor(PlayCanvas.class);
		Phone.key('1');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}

	@Test
	public void pictureTypeTwoColoursReducesThePictureAndUndoBringsItBack() throws Exception
	{
		pickColour(new int[] {'6', '6', '6'}); // palette 3, brightness 85: black
		// s is a fifth of the first button image's width, and x0 lies 8 plus two s in from the
		// right edge, e.g. a 100-wide image on a 240-wide canvas gives s = 20 and x0 = 192.
		int s = AppState.buttonImages2[0].getWidth() / 5, x0 = AppState.canvasWidth - 8 - 2 * s;
		assertEquals(AppState.paletteToRgb(3), SettingsMenu.pixel(x0, AppState.canvasHeight - s)); // the swatches
		// The swatch's lower half is the white background colour.
		assertEquals(0xffffff, SettingsMenu.pixel(x0, AppState.canvasHeight - s / 2 - 1));
		Phone.key('5');
		pickColour(new int[] {'4', '4', '4', '4', '8'}); // 31, brightness 170: white
		Phone.key('6');
		Phone.key('5');
		pickColour(new int[] {'2', '4', '4', '4', '4'}); // 11, brightness 109: checkered
		Phone.key('6');
		Phone.key('5');
		Phone.key('6');
		Phone.key('5');
		// Palette indexes of black, white and the checkered colour, which is drawn twice.
		int[] colours = {3, 31, 11, 11};
		for (int x = 0; x < 4; x++)
			assertEquals(colours[x], AppState.newSlot(x, 0));

		Phone.menu(3, 0); // Тип рисунка
		Phone.waitFor(MenuCanvas.class);
		Phone.key(AppState.keyPick); // BMP 2
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals(1, AppState.prevMode);
		// In two colours the black and checkered pixels become 0 and the white ones 255.
		int[] reduced = {0, 255, 0, 255};
		for (int x = 0; x < 4; x++)
			assertEquals(reduced[x], AppState.newSlot(x, 0));

		Phone.key(AppState.keyLoad); // undo: the colours and BMP 256 come back
		for (int x = 0; x < 4; x++)
			assertEquals(colours[x], AppState.newSlot(x, 0));
		assertEquals(0, AppState.prevMode);
	}

	/**
	 * Opens the palette with the left soft key, presses the given keys there, confirms with the
	 * right soft key and waits until the editor is current again.
	 */
	static void pickColour(int[] keys) throws Exception
	{
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(ColorPickerCanvas.class);
		for (int i = 0; i < keys.length; i++)
			Phone.key(keys[i]);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
	}

	@Test
	public void cursorTypeSetsTheCursorsShape() throws Exception
	{
		Phone.menu(3, 1); // Тип курсора
		Phone.waitFor(PatternCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick); // to the shapes
		Phone.key(AppState.keyLeft); // "Крест 3х3"
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals(1, AppState.brushRadius);
		// Shape index stored for the cross cursor.
		assertEquals(186, AppState.activeIndex);
		Phone.key('8');
		Phone.key('8'); // onto white rows
		// The cursor's screen position is gridLeft plus viewOffsetX cells across and lineHeight
		// plus cursorY cells down, each cell z pixels.
		int z = AppState.zoom, x = AppState.gridLeft + AppState.viewOffsetX * z, y = AppState.lineHeight + AppState.cursorY * z;
		// One cell right of the cursor is an arm of the cross, so it is not white, while the
		// diagonal cell is.
		assertTrue(0xffffff != SettingsMenu.pixel(x + z, y)); // the cross's arm
		assertEquals(0xffffff, SettingsMenu.pixel(x + z, y + z)); // not its corner
	}

	@Test
	public void controlByJoystickSwapsTheArrowsAndTheDigits() throws Exception
	{
		Phone.menu(3, 6); // Чем рисуем...
		Phone.waitFor(OptionCanvas.class);
		Phone.key(AppState.keyPick); // Джойстиком
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertFalse(OptionCanvas.showFirstOption);
		int x = AppState.viewOffsetX;
		Phone.key(AppState.keyLeft); // the RIGHT arrow now moves the cursor
		// The RIGHT arrow now moves the cursor one column instead of opening the commands, and the
		// editor stays current.
		assertEquals(x + 1, AppState.viewOffsetX);
		assertSame(TallaVex.editor, Phone.current());
		Phone.key('6'); // and '6' opens the commands, the arrow's old job
		Phone.waitFor(PaintCanvas3.class);
		assertEquals(2, PaintCanvas3.screenId);
		// Leaves the commands screen, then the same row is picked again to restore digit control.
		Phone.key(AppState.leftSoftKey);
		Phone.menu(3, 6);
		Phone.waitFor(OptionCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertTrue(OptionCanvas.showFirstOption);
	}

	@Test
	public void baseDiskIsPickedFromTheRoots() throws Exception
	{
		Phone.menu(3, 7); // Базовый диск
		Phone.waitFor(PaintCanvas3.class);
		assertEquals(7, PaintCanvas3.screenId);
		Phone.key(AppState.keyPick);
		// Two picks move to the root that gives "c:", which also becomes the browser's current
		// path.
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals("c:", FileFacade.rootPrefix);
		assertEquals("c:", BrowserCanvas.currentPath);
		Phone.menu(3, 7);
		Phone.waitFor(PaintCanvas3.class);
		// Five picks reach the root that gives "0:".
		for (int i = 0; i < 5; i++)
			Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertEquals("0:", FileFacade.rootPrefix);
	}

	@Test
	public void memoryCleanReportsFreeMemoryBeforeAndAfter() throws Exception
	{
		Phone.menu(3, 2); // Чистка памяти
		Phone.waitFor(AppState.class);
		assertTrue(AppState.isPrinting);
		assertEquals(Strings.getString(121), Alerts.heading);
		// Each byte line must be digits followed by the unit text 123, quoted so that any regex
		// characters in it match literally.
		String bytes = "\\d+" + Pattern.quote(Strings.getString(123));
		assertTrue(Alerts.line2, Alerts.line2.matches(bytes));
		assertTrue(Alerts.line4, Alerts.line4.matches(bytes));
		// The right soft key closes the report and clears isPrinting.
		Phone.key(AppState.rightSoftKey);
		assertFalse(AppState.isPrinting);
	}

	@Test
	public void toEnglishSwitchesTheLanguageBothWays() throws Exception
	{
		int language = Strings.currentLanguage;
		Phone.menu(3, 14); // To English / To Russian
		Phone.waitFor(AppState.class);
		// 1 - language flips between 0 and 1.
		assertEquals(1 - language, Strings.currentLanguage);
		Phone.key(48);
		Phone.waitFor(PaintCanvas3.class);
		// The first menu name must come from the other language's table: Russian 0 switches to
		// menuItemsEn.
		assertEquals((language == 0 ? PaintCanvas3.menuItemsEn : PaintCanvas3.menuItemsRu)[0][0], PaintCanvas3.menuState.names[0]);
		Phone.key(AppState.leftSoftKey);
		Phone.menu(3, 14);
		Phone.waitFor(AppState.class);
		assertEquals(language, Strings.currentLanguage);
	}
}
