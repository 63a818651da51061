/*
 * Drives the editor's screen commands through the Phone helpers and checks the shared AppState
 * fields and screen pixels after each one. Setup starts the editor once. It draws a black dot at
 * 0,0 with '5' and moves the cursor four cells right, so the cursor does not cover the dot in
 * later pixel checks. Every test then uses that same picture and static state, and each one ends
 * with the editor back in its normal layout. Phone.command picks a command by index, and
 * Phone.waitFor blocks until the editor screen is current again.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** The commands list's screen commands (PaintCanvas3 screen 2, the RIGHT arrow in the editor). */
public class SettingsScreenTest
{
	/**
	 * Colour that the lock and preview screens paint around the picture, as read back by
	 * SettingsMenu.pixel.
	 */
	static final int GREY = 0xc4c4c4;

	/** A new picture with a black pixel at 0,0 and the cursor moved off it. */
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
		Phone.key('5');
		for (int i = 0; i < 4; i++)
			Phone.key('6');
		// Slot 0 at 0,0 shows the dot was drawn before any test runs.
		assertEquals(0, AppState.newSlot(0, 0));
	}

	@Test
	public void lockIgnoresKeysUntilHashIsHeld() throws Exception
	{
		Phone.command(20); // Блокировка
		Phone.waitFor(AppState.class);
		assertTrue(AppState.repaintPending);
		// The pixel one row above the bottom-left corner is grey, so the lock screen is showing.
		assertEquals(GREY, SettingsMenu.pixel(1, AppState.canvasHeight - 1));
		Phone.key('5'); // dropped
		Phone.key(48);
		assertSame(TallaVex.editor, Phone.current());
		// The cursor sits at 4,0 after setup, and that slot is still 255, so the '5' pressed while
		// locked drew nothing.
		assertEquals(255, AppState.newSlot(4, 0));
		Phone.display().keyPressed(35); // held: pressed (dropped), repeated (unlocks), released
		Phone.display().keyRepeated(35);
		Phone.display().keyReleased(35);
		// Lets the queued repaint finish before repaintPending and the pixel are read.
		Phone.settle();
		assertSame(TallaVex.editor, Phone.current());
		assertFalse(AppState.repaintPending);
		// Picture pixel 0,0 is drawn at gridLeft, lineHeight, so black there means the normal
		// editor view is back.
		assertEquals(0x000000, SettingsMenu.pixel(AppState.gridLeft, AppState.lineHeight));
	}

	@Test
	public void wideScreenCyclesTitleBarFullScreenAndNormal() throws Exception
	{
		int top = AppState.lineHeight;
		assertEquals(0x000000, SettingsMenu.pixel(AppState.gridLeft, top));
		Phone.command(16); // Широкий экран: the title bar only
		Phone.waitFor(AppState.class);
		// The non-short-circuit & reads both flags: the title-bar-only step sets inToolMode and
		// eraseMode together.
		assertTrue(AppState.inToolMode & AppState.eraseMode);
		// With only the title bar, the top offset becomes one small-font line plus 6 pixels.
		assertEquals(PaintWidgets.fontHeightSmall() + 6, AppState.lineHeight);
		Phone.command(16); // the whole screen
		Phone.waitFor(AppState.class);
		assertTrue(AppState.inToolMode & !AppState.eraseMode);
		// In full screen the grid fills the canvas height in picture pixels, e.g. a 320-pixel
		// canvas at zoom 4 gives 80.
		assertEquals(AppState.canvasHeight / AppState.zoom, AppState.gridBottom);
		assertEquals(0x000000, SettingsMenu.pixel(0, 0));
		Phone.command(16); // normal
		Phone.waitFor(AppState.class);
		// The third press clears inToolMode, and the dot is checked at the normal offset as in the
		// lock test.
		assertFalse(AppState.inToolMode);
		assertEquals(0x000000, SettingsMenu.pixel(AppState.gridLeft, AppState.lineHeight));
	}

	@Test
	public void previewShowsThePictureAloneCentredUntilHash() throws Exception
	{
		Phone.command(21); // Предпросмотр
		Phone.waitFor(AppState.class);
		assertTrue(AppState.isTextCursorOn);
		// Centring offsets: a 240-wide canvas and a 32-wide picture give x = (240 - 32) / 2 = 104.
		int x = (AppState.canvasWidth - AppState.gridWidth) / 2, y = (AppState.canvasHeight - AppState.gridHeight) / 2;
		assertEquals(GREY, SettingsMenu.pixel(0, 0));
		assertEquals(0x000000, SettingsMenu.pixel(x, y));
		// The pixel right of the dot is white, so each picture pixel is one screen pixel wide in
		// the preview.
		assertEquals(0xffffff, SettingsMenu.pixel(x + 1, y));
		Phone.key(35);
		assertFalse(AppState.isTextCursorOn);
		assertEquals(0x000000, SettingsMenu.pixel(AppState.gridLeft, AppState.lineHeight));
	}

	@Test
	public void nativeMenuAsksThePlatformForItsMainMenu() throws Exception
	{
		// The real emulator is kept so every proxied call can be forwarded to it and it can be
		// restored afterwards.
		final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
		final List asked = new ArrayList();
		MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
				new Class[] {MicroEmulator.class}, new InvocationHandler()
				{
					public Object invoke(Object proxy, Method method, Object[] args) throws Throwable
					{
						// Only the first argument of platformRequest is recorded; every call, that
						// one included, still reaches the real emulator with its result returned.
						if (method.getName().equals("platformRequest"))
							asked.add(args[0]);
						return method.invoke(emulator, args);
					}
				}));
		try
		{
			Phone.command(18); // Native-меню
			Phone.waitFor(AppState.class);
		}
		finally
		{
			// Restored in finally so later tests use the real emulator even if the command or the
			// wait throws.
			MIDletBridge.setMicroEmulator(emulator);
		}
		assertEquals("native:NAT_MAIN_MENU", asked.get(0));
		assertFalse(AppState.isPrinting);
	}
}
