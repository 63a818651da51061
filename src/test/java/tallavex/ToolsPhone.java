package tallavex;

import org.microemu.device.DeviceFactory;

/** The editor's drawing area driven as a user does: the tool grids, taps on picture cells, keys. */
class ToolsPhone
{
	/** The effects list (effects tab, cell 9), item i: it opens at the item chosen last. */
	static void effect(int item) throws Exception
	{
		tool(1, 9);
		Phone.waitFor(PaintCanvas3.class);
		// The list opens at the last chosen item, so keyPick is pressed until item is selected;
		// item must be in the list.
		while (PaintWidgets.listSelectedIndex(PaintCanvas3.menuState) != item)
			Phone.key(AppState.keyPick);
		Phone.key(AppState.rightSoftKey);
	}

	/** Opens tab 0 (tools, right soft key), 1 (effects, '*') or 2 (selection, '#') and taps cell i. */
	static void tool(int tab, int i) throws Exception
	{
		Phone.key(tab == 0 ? AppState.rightSoftKey : tab == 1 ? '*' : '#');
		Phone.waitFor(ToolGridCanvas.class);
		int fh = PaintWidgets.fontHeightSmall();
		// Cells run 5 to a row over 3 rows below a small-font line. i = 12 taps column 2, row 2, 5
		// pixels in from the cell's left edge and 2 below its top.
		Phone.tap(i % 5 * (AppState.canvasWidth / 5) + 5, fh + 2 + i / 5 * ((AppState.canvasHeight - 2 * fh) / 3));
	}

	/** A two-point shape of the tools tab, from cell (x0, y0) to (x1, y1). */
	static void shape(int tool, int x0, int y0, int x1, int y1) throws Exception
	{
		tool(0, tool);
		cell(x0, y0);
		cell(x1, y1);
	}

	/** A tap on picture cell (x, y) of the editor's view. */
	static void cell(int x, int y) throws Exception
	{
		// The top-left screen pixel of the cell; each cell spans zoom pixels.
		Phone.tap(AppState.gridLeft + x * AppState.zoom, AppState.lineHeight + y * AppState.zoom);
	}

	static void keys(String s) throws Exception
	{
		for (int i = 0; i < s.length(); i++)
			Phone.key(s.charAt(i));
	}

	/** Rows y0..y1-1, columns x0..x1-1: '#' black, '.' white, 'o' any other colour. */
	static String pic(int x0, int y0, int x1, int y1)
	{
		StringBuffer b = new StringBuffer();
		for (int y = y0; y < y1; y++)
		{
			for (int x = x0; x < x1; x++)
			{
				int v = AppState.newSlot(x, y);
				if (!AppState.indexedMode) // 0xRRGGBB
					v = (v & 0xffffff) == 0 ? 0 : (v & 0xffffff) == 0xffffff ? 255 : 1;
				b.append(v == 0 ? '#' : v == 255 ? '.' : 'o');
			}
			b.append('\n');
		}
		return b.toString();
	}

	/** The shown screen's pixel, 0xRRGGBB. */
	static int screen(int x, int y)
	{
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte.
		return rgb[0] & 0xffffff;
	}
}
