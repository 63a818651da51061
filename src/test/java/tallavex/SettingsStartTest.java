package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The start: intro, platform detection, key profiles, language, tip of the day, session options, the start menu. */
public class SettingsStartTest
{
	@Test
	public void touchStartProfileTipAndA24BitSessionOfCustomMaximumSize() throws Exception
	{
		// Must be set before Phone.start, which is when the platform is detected.
		System.setProperty("com.sonyericsson.imei", "1"); // what a Sony Ericsson phone reports
		Phone.start();
		Phone.tap(20, 20); // a tap leaves the intro and turns on the touch layout
		assertSame("-=Sony Ericsson=-", StartupCanvas.deviceModel);
		assertEquals("c:", FileFacade.rootPrefix); // that profile's root
		assertTrue(StartupCanvas.introTapped);
		assertTrue(PaintWidgets.gridVisible);
		// The touch layout's screenHeight is half the layout height, less one.
		assertEquals(StartupCanvas.layoutHeight / 2 - 1, StartupCanvas.screenHeight);

		String[] models = {"-=Siemens=-", "-=NEW Motorola=-", "-=Sony Ericsson=-", "-=Nokia(Alcatel)=-",
				"-=Samsung=-", "-=LG=-", "-=OLD Motorola=-", "-=Android=-"};
		// Left and right soft key codes for each model, in the same order as models.
		int[][] softKeys = {{-1, -4}, {-21, -22}, {-6, -7}, {-6, -7}, {-6, -7}, {-6, -7}, {-21, -22}, {-1, -4}};
		for (int i = 0; i < 8; i++)
		{
			// '1' to '8' choose the models in list order.
			Phone.key('1' + i);
			assertSame(models[i], StartupCanvas.deviceModel);
			assertEquals(softKeys[i][0], AppState.leftSoftKey);
			assertEquals(softKeys[i][1], AppState.rightSoftKey);
		}
		Phone.key('4'); // Nokia
		// After choosing Nokia, its soft keys apply: -7 on the right accepts and -6 on the left
		// cancels, for the rest of the test.
		Phone.key(-7); // its right soft key: Русский
		assertEquals(0, Strings.currentLanguage);
		Phone.waitFor(HelpCanvas.class); // tip of the day, from the Russian help pages
		assertEquals(0, HelpCanvas.mode);
		assertTrue(HelpCanvas.textBlock.capacity > 0);
		// The tip is page 217 of the Russian help; only the first 5 characters are compared.
		assertEquals(new HelpCanvas().loadPage(217).substring(0, 5), HelpCanvas.textBlock.names[0].substring(0, 5));

		Phone.key(-7);
		Phone.waitFor(BitDepthCanvas.class);
		Phone.key(AppState.keyLeft); // 24-bit
		Phone.key(-7);
		Phone.waitFor(SettingsCanvas.class); // the picture's maximum size
		Phone.key(AppState.keyPick); // custom
		Phone.key(-7);
		Phone.waitFor(ResolutionCanvas.class);
		int[] digits = {'1', '1', '0', '0', AppState.keyPick, '8', '8', '0'}; // 100 x 80
		for (int i = 0; i < digits.length; i++)
			Phone.key(digits[i]);
		Phone.key(-7);
		Phone.waitFor(IconSet.class);
		assertFalse(AppState.indexedMode);
		assertEquals(100, AppState.imageWidth);
		assertEquals(80, AppState.imageHeight);

		Phone.key(-6); // the start menu's Cancel: the editor, with no picture yet
		Phone.waitFor(AppState.class);
		// Before any picture exists, gridWidth is 1.
		assertEquals(1, AppState.gridWidth);
		Phone.menu(0, 1); // Создать файл
		Phone.waitFor(ResolutionCanvas.class);
		for (int i = 0; i < 4; i++)
			Phone.key('9'); // more than the maximum
		Phone.key(-7);
		Phone.waitFor(AppState.class);
		assertEquals(100, AppState.gridWidth);
		Phone.key('5');
		Phone.key('6');
		Phone.key('5');
		// A 24-bit picture stores ARGB: black at (0, 0) and (1, 0), with (2, 0) still white.
		assertEquals(0xff000000, AppState.newSlot(0, 0));
		assertEquals(0xff000000, AppState.newSlot(1, 0));
		assertEquals(0xffffffff, AppState.newSlot(2, 0));
	}
}
