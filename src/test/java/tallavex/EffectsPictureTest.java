package tallavex;

import static org.junit.Assert.assertEquals;
import static tallavex.EffectsKit.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Effects and commands that change a 256-colour picture as a whole, and the cases they refuse. */
public class EffectsPictureTest
{
	@BeforeClass
	public static void startEditor() throws Exception
	{
		Phone.startEditor(true);
	}

	/** White, with a black square at 4..7 and three pixels of blue (3, twice) and green (28). */
	static void fourColours() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		AppState.paletteIndices[1][1] = 3;
		AppState.paletteIndices[2][1] = 3;
		AppState.paletteIndices[1][2] = 28;
		AppState.drawIndexedPreview();
	}

	@Test
	public void effectsWaitForUniPaletteOnAPictureOfItsOwnPalette() throws Exception
	{
		picture(255, 1, 4, 4, 4, 4);
		AppState.paletteData[3] = (byte) 200; // entry 1: (200, 100, 50), as a loaded palette
		AppState.paletteData[4] = 100;
		AppState.paletteData[5] = 50;
		AppState.drawIndexedPreview();
		grid(1); // blur
		alert(82);
		check(5, 5, 1);
		commands(3); // adaptation
		Phone.key(AppState.rightSoftKey);
		option(true); // simple: no dithering
		Phone.key(AppState.rightSoftKey);
		cell(0);
		run(AppState.rightSoftKey); // Uni-palette: the colours on the default palette
		check(5, 5, 204, 0, 0, 255);
		assertEquals(0xda6d00, AppState.paletteToRgb(204));
		grid(0);
		alert(100); // already on it
	}

	@Test
	public void colourEffectsFitAPictureOfItsOwnPalette() throws Exception
	{
		picture(255, 2, 4, 4, 4, 4);
		for (int i = 6; i < 12; i++)
			AppState.paletteData[i] = (byte) (i < 9 ? 140 : 40); // entries 2 and 3: greys
		AppState.drawIndexedPreview();
		grid(6);
		slider(3); // brightness -100
		run(AppState.rightSoftKey);
		check(5, 5, 3, 0, 0, 146);
	}

	@Test
	public void scanlineDoublesThePictureStandardOrMild() throws Exception
	{
		picture(255, 0, 4, 4, 4, 4);
		grid(10);
		option(true); // standard: each row, then a darker copy
		run(AppState.rightSoftKey);
		assertEquals(64, AppState.gridWidth);
		assertEquals(64, AppState.gridHeight);
		check(0, 0, 255, 1, 1, 109, 8, 8, 0, 9, 15, 0, 16, 16, 255);
		picture(255, 0, 4, 4, 4, 4);
		grid(10);
		option(false); // mild
		run(AppState.rightSoftKey);
		check(0, 1, 255, 8, 14, 0, 8, 15, 109, 16, 16, 255);
	}

	@Test
	public void dropColourMergesTheLeastUsedIntoTheNearest() throws Exception
	{
		fourColours();
		commands(7);
		run(AppState.rightSoftKey);
		check(1, 2, 0, 1, 1, 3, 2, 1, 3, 5, 5, 0, 0, 0, 255);
	}

	@Test
	public void reduceBitsHalvesTheColourCount() throws Exception
	{
		fourColours(); // 2 bits
		commands(8);
		run(AppState.rightSoftKey);
		check(1, 2, 0, 1, 1, 0, 2, 1, 0, 5, 5, 0, 0, 0, 255);
	}

	@Test
	public void canvasSizeKeepsThePictureAndFillsWithTheBackgroundColour() throws Exception
	{
		picture(73, 0, 28, 20, 4, 4);
		commands(14);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ResolutionCanvas.class);
		for (int i = 0; i < 8; i++)
			Phone.key(AppState.keyLeft); // width 40
		Phone.key(AppState.keyPick);
		for (int i = 0; i < 8; i++)
			Phone.key(AppState.keyDown); // height 24
		run(AppState.rightSoftKey);
		assertEquals(40, AppState.gridWidth);
		assertEquals(24, AppState.gridHeight);
		check(0, 0, 73, 29, 21, 0, 31, 23, 0, 35, 5, 255, 39, 23, 255);
	}

	@Test
	public void rasterSizeScalesThePicture() throws Exception
	{
		picture(73, 0, 0, 0, 16, 32);
		commands(15);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ResolutionCanvas.class);
		for (int i = 0; i < 16; i++)
			Phone.key(AppState.keyLeft); // width 48
		run(AppState.rightSoftKey);
		assertEquals(48, AppState.gridWidth);
		assertEquals(32, AppState.gridHeight);
		check(23, 5, 0, 24, 5, 73, 0, 31, 0, 47, 31, 73);
		Phone.key(AppState.keyLoad); // undo: the size and the view back
		assertEquals(32, AppState.gridWidth);
		check(15, 5, 0, 16, 5, 73);
		shown(15, 5, 0, 16, 5, 73);
		Phone.key(AppState.keyLoad); // redo
		assertEquals(48, AppState.gridWidth);
		shown(23, 5, 0, 24, 5, 73);
	}

	@Test
	public void refusalsTooFewColoursSameColoursNoRoomToDouble() throws Exception
	{
		picture(255, 255, 0, 0, 0, 0);
		commands(7); // drop colour: one colour
		Phone.key(AppState.rightSoftKey);
		alert(480);
		picture(255, 0, 4, 4, 4, 4);
		commands(8); // reduce bits: two colours
		Phone.key(AppState.rightSoftKey);
		alert(486);
		for (int i = 0; i < 3; i++)
			Phone.key(AppState.keyPick); // both colours white
		effects(11); // colorswitch
		Phone.key(AppState.rightSoftKey);
		alert(184);
		commands(14);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ResolutionCanvas.class);
		run(AppState.middleSoftKey); // the canvas as large as the screen
		grid(10); // scanline
		alert(94);
		check(5, 5, 0);
	}
}
