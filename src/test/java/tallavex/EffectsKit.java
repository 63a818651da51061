package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;

/**
 * Drives the effects through the editor's menus, sets up small known pictures and checks pixels.
 * Indexed colours are on the default palette: index = r/32*32 + g/32*4 + b/64 (0 black, 255 white,
 * 73 dark grey (72, 72, 85), 182 light grey (182, 182, 170), 224 red).
 */
class EffectsKit
{
	/**
	 * A new picture of colour bg with a w x h rectangle of colour fg at (x, y), set in the editor's
	 * picture as a loaded picture is (palette indices, or 0xRRGGBB in 24 bits).
	 */
	static void picture(int bg, int fg, int x, int y, int w, int h) throws Exception
	{
		Phone.newPicture(0);
		for (int i = 0; AppState.indexedMode & i < AppState.gridWidth; i++)
			for (int j = 0; j < AppState.gridHeight; j++)
				AppState.paletteIndices[i][j] = (byte) ((i >= x) & (i < x + w) & (j >= y) & (j < y + h) ? fg : bg);
		AppState.drawIndexedPreview();
		if (!AppState.indexedMode)
		{
			Graphics g = AppState.canvasImage.getGraphics();
			g.setColor(bg);
			g.fillRect(0, 0, AppState.gridWidth, AppState.gridHeight);
			g.setColor(fg);
			g.fillRect(x, y, w, h);
		}
		Phone.settle();
	}

	/** Moves to cell n (0..14) of the tool grid's effects tab ('*'). */
	static void cell(int n) throws Exception
	{
		Phone.key('*');
		Phone.waitFor(ToolGridCanvas.class);
		while (ToolGridCanvas.selectedIndex / 5 != n / 5)
			Phone.key(AppState.keyPick);
		while (ToolGridCanvas.selectedIndex != n)
			Phone.key(AppState.keyLeft);
	}

	/** Picks cell n of the effects tab. */
	static void grid(int n) throws Exception
	{
		cell(n);
		Phone.key(AppState.rightSoftKey);
	}

	/** Moves to row n of the menu list shown. */
	static void list(int n) throws Exception
	{
		Phone.waitFor(PaintCanvas3.class);
		while (PaintWidgets.listSelectedIndex(PaintCanvas3.menuState) != n)
			Phone.key(AppState.keyPick);
	}

	/** Moves to row n of the additional effects list (tool grid cell 9). */
	static void effects(int n) throws Exception
	{
		grid(9);
		list(n);
	}

	/** Moves to row n of the commands list (the RIGHT arrow in the editor). */
	static void commands(int n) throws Exception
	{
		Phone.key(AppState.keyLeft);
		list(n);
	}

	/** Waits for the two-choice screen and chooses the first or the second row. */
	static void option(boolean first) throws Exception
	{
		Phone.waitFor(SettingsCanvas.class);
		if (SettingsCanvas.optionValue != first)
			Phone.key(AppState.keyPick);
	}

	/** Waits for the slider screen and sets it to digit * 10. */
	static void slider(int digit) throws Exception
	{
		Phone.waitFor(SettingsCanvas2.class);
		Phone.key('0' + digit);
	}

	/** Waits for the cursor colour screen, moves its cursor to (x, y) and picks the colour there. */
	static void pick(int x, int y) throws Exception
	{
		Phone.waitFor(PaintCanvas.class);
		for (int i = 0; i < x; i++)
			Phone.key(AppState.keyLeft);
		for (int i = 0; i < y; i++)
			Phone.key(AppState.keyPick);
		Phone.key('5');
	}

	/** Presses the key that ends a parameter screen; waits for the effect to run and the editor to return. */
	static void run(int key) throws Exception
	{
		Phone.display().keyPressed(key);
		Phone.display().keyReleased(key);
		for (int i = 0; (i < 400) & !(Phone.current() instanceof MenuState); i++)
			Thread.sleep(5);
		Phone.waitFor(MenuState.class);
		Phone.waitFor(AppState.class);
	}

	/** The editor shows the message box headed by string n; the right soft key closes it. */
	static void alert(int n) throws Exception
	{
		Phone.waitFor(AppState.class);
		assertTrue("message box", AppState.isPrinting);
		assertEquals(Strings.getString(n), Alerts.heading);
		Phone.key(AppState.rightSoftKey);
	}

	/** Checks pixels given as x, y, colour triples (24-bit colours as 0xRRGGBB). */
	static void check(int... xyc)
	{
		for (int i = 0; i < xyc.length; i += 3)
			assertEquals("pixel " + xyc[i] + "," + xyc[i + 1], xyc[i + 2], AppState.newSlot(xyc[i], xyc[i + 1]) & (AppState.indexedMode ? 255 : 0xffffff));
	}

	/** The editor's view shows the pixels given as x, y, colour triples (indexed: as the palette paints them). */
	static void shown(int... xyc)
	{
		int[] rgb = new int[1];
		for (int i = 0; i < xyc.length; i += 3)
		{
			AppState.canvasImage.getRGB(rgb, 0, 1, xyc[i], xyc[i + 1], 1, 1);
			assertEquals("shown " + xyc[i] + "," + xyc[i + 1], AppState.indexedMode ? AppState.paletteToRgb(xyc[i + 2]) & 0xffffff : xyc[i + 2], rgb[0] & 0xffffff);
		}
	}

	/** How many pixels of the rows y0..y1-1 have colour c. */
	static int count(int c, int y0, int y1)
	{
		int n = 0;
		for (int y = y0; y < y1; y++)
			for (int x = 0; x < AppState.gridWidth; x++)
				if ((AppState.newSlot(x, y) & (AppState.indexedMode ? 255 : 0xffffff)) == c)
					n++;
		return n;
	}
}
