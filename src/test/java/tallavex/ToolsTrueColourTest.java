/*
 * Drives the editor on a 24-bit picture by taps and keys, then reads pixels back through
 * ToolsPhone.pic as rows of '#' and '.'. A split frame is drawn and filled, a region is copied,
 * pasted eight cells right, inverted, undone and mirrored, and a palette colour is checked on pen
 * pixels.
 */
package tallavex;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The tools and the clipboard on a 24-bit picture, where they write the picture image itself. */
public class ToolsTrueColourTest
{
	@Test
	public void toolsClipboardAndPaletteOnA24BitPicture() throws Exception
	{
		// With false the picture is not indexed, so pic sorts each pixel by its low 24 bits into
		// black, white or other.
		Phone.startEditor(false);
		assertEquals(false, AppState.indexedMode);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(0, 0);
		// Frame (cell 10) and line (cell 5) each take their two corner cells as taps.
		ToolsPhone.tool(0, 10);
		ToolsPhone.cell(1, 1);
		ToolsPhone.cell(6, 4);
		ToolsPhone.tool(0, 5);
		ToolsPhone.cell(3, 1);
		ToolsPhone.cell(3, 4);
		// The fill from (2, 2) reaches only the white area left of the line at column 3.
		ToolsPhone.tool(0, 3);
		ToolsPhone.cell(2, 2);
		String drawn = "" +
				"#.............\n" +
				".######.......\n" +
				".###..#.......\n" +
				".###..#.......\n" +
				".######.......\n" +
				"..............\n";
		assertEquals(drawn, ToolsPhone.pic(0, 0, 14, 6));
		ToolsClipboardTest.select(3, 3);
		ToolsClipboardTest.work(3); // copy, then paste 8 to the right
		ToolsPhone.tool(2, 4);
		Phone.waitFor(CanvasView.class);
		// Eight presses of '6' move the paste eight cells right before it is placed.
		ToolsPhone.keys("66666666");
		Phone.key(AppState.rightSoftKey);
		ToolsClipboardTest.back();
		ToolsClipboardTest.work(8); // invert the region
		assertEquals("" +
				"#.............\n" +
				".######.......\n" +
				".#..###...##..\n" +
				".#..###...##..\n" +
				".#....#...####\n" +
				"..####........\n", ToolsPhone.pic(0, 0, 14, 6));
		Phone.key(AppState.keyLoad); // undo
		ToolsPhone.tool(2, 13); // mirror left to right
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.rightSoftKey);
		ToolsClipboardTest.back();
		assertEquals("" +
				"#.............\n" +
				".######.......\n" +
				".#..###...##..\n" +
				".#..###...##..\n" +
				".######...####\n" +
				"..............\n", ToolsPhone.pic(0, 0, 14, 6));
		Phone.key(AppState.leftSoftKey); // the palette's cell 5 draws
		Phone.waitFor(ColorPickerCanvas.class);
		ToolsPhone.keys("66666");
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.tool(0, 0);
		ToolsPhone.cell(8, 0);
		// The mask keeps the RGB bits, as pic does.
		assertEquals(0x002455, AppState.newSlot(8, 0) & 0xffffff);
		Phone.key(AppState.leftSoftKey); // the second colour's editor, left unchanged
		Phone.waitFor(ColorPickerCanvas.class);
		Phone.key(AppState.middleSoftKey);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(ColorCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		ToolsPhone.cell(9, 0);
		// The pen still draws the chosen colour after the second colour's editor is opened and
		// left.
		assertEquals(0x002455, AppState.newSlot(9, 0) & 0xffffff);
	}
}
