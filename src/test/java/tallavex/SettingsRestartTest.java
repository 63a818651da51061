package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The settings store "pcdata": written on exit (AppState.saveSettings), read at the next start. */
public class SettingsRestartTest
{
	@Test
	public void settingsComeBackAfterExitAndANewStart() throws Exception
	{
		Phone.startEditor();
		// Wide screen turns on inToolMode and eraseMode; both are expected back after the restart.
		Phone.command(16); // Широкий экран: title bar only
		Phone.waitFor(AppState.class);
		Phone.menu(3, 1); // Тип курсора: "Крест 3х3"
		Phone.waitFor(PatternCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyLeft);
		Phone.key(AppState.rightSoftKey);
		Phone.menu(3, 7); // Базовый диск: c:
		Phone.waitFor(PaintCanvas3.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
		// Each row's question is answered with "change"; the resulting values are listed in
		// expected below.
		int[] rows = {3, 4, 5, 8, 9, 10, 11, 12, 13}; // every yes/no row away from its default
		for (int i = 0; i < rows.length; i++)
			SettingsMenu.toggle(rows[i], true);
		// From here on the menus are in Russian, so currentLanguage 0 is expected after the
		// restart.
		Phone.menu(3, 14); // To Russian
		Phone.menu(3, 6); // Чем рисуем: Джойстиком
		Phone.waitFor(OptionCanvas.class);
		Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);

		// Answering no must leave the program running, with the same editor screen.
		Phone.menu(0, 0); // Выход из проги, answered no
		Phone.key(AppState.leftSoftKey);
		assertSame(TallaVex.editor, Phone.current());
		assertNotNull(TallaVex.instance);
		Phone.menu(0, 0); // and yes
		Phone.key(AppState.rightSoftKey);
		// Yes quits the MIDlet, which clears TallaVex.instance in the test's class loader.
		assertNull(TallaVex.instance);

		ClassLoader run = SettingsMenu.restart();
		SettingsMenu.key(-26); // leaves the intro; the first paint reads the store
		// settingsLoaded shows that the values below come from the store, not from defaults.
		assertEquals(Boolean.TRUE, SettingsMenu.field(run, "StartupCanvas", "settingsLoaded"));
		Object[][] expected = {
			{"Strings", "currentLanguage", 0},
			{"AppState", "autoClear", false},
			{"AppState", "isEraser", false},
			{"AppState", "highlightEnabled", true},
			{"AppState", "coordinateMode", 1},
			{"OptionCanvas", "showFirstOption", false},
			{"FileFacade", "rootPrefix", "c:"},
			{"StartupCanvas", "fontLoaded", true},
			{"BitmapFont2", "loaded", true},
			{"PaintWidgets", "lowercaseFlag", false},
			{"AppState", "autoSaveEnabled", false},
			{"AppState", "isRecording", false},
			{"AppState", "autoScale", false},
			{"AppState", "gridEnabled", false},
			{"AppState", "activeIndex", 186},
			{"AppState", "brushRadius", (byte) 1},
			{"AppState", "inToolMode", true},
			{"AppState", "eraseMode", true},
		};
		// The comparison uses equals on boxed values, so brushRadius must stay a Byte; Integer 1
		// would not match.
		for (int i = 0; i < expected.length; i++)
			assertEquals(expected[i][0] + "." + expected[i][1], expected[i][2],
					SettingsMenu.field(run, (String) expected[i][0], (String) expected[i][1]));
		// Автомасштаб off: the small splash picture; Советы при старте off: no tip before the session options
		assertEquals(32, ((javax.microedition.lcdui.Image) SettingsMenu.field(run, "StartupCanvas", "splashImage")).getWidth());
		SettingsMenu.key(-4); // Русский
		// Waits up to 5 s for the intro to give way.
		for (int i = 0; i < 100 && SettingsMenu.screen().equals("tallavex.StartupCanvas"); i++)
			Thread.sleep(50);
		// With tips off, the next screen is the bit depth choice, not a help page.
		assertEquals("tallavex.BitDepthCanvas", SettingsMenu.screen());
	}
}
