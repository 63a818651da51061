package tallavex;

import static org.junit.Assert.assertEquals;
import static tallavex.EffectsKit.*;

import org.junit.BeforeClass;
import org.junit.Test;

/** Effects and picture commands on a 24-bit picture (colours 0xRRGGBB). */
public class EffectsPicture24Test
{
	@BeforeClass
	public static void startEditor() throws Exception
	{
		start(false);
	}

	@Test
	public void transparencyBlendsWhatIsDrawnWithThePicture() throws Exception
	{
		picture(0xffffff, 0xffffff, 0, 0, 0, 0);
		commands(1);
		Phone.key(AppState.rightSoftKey);
		slider(5);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		Phone.key('5'); // the pencil's dot under the cursor, black at half
		check(0, 0, 0x7f7f7f, 1, 0, 0xffffff);
	}

	@Test
	public void brightnessAndBlurOnTrueColours() throws Exception
	{
		picture(0xffffff, 0x204080, 4, 4, 4, 4);
		grid(6);
		slider(7);
		run(AppState.rightSoftKey);
		check(5, 5, 0x84a4e4, 0, 0, 0xffffff);
		picture(0xffffff, 0x204080, 4, 4, 4, 4);
		grid(1);
		option(true);
		Phone.key(AppState.rightSoftKey);
		slider(5);
		run(AppState.rightSoftKey);
		check(5, 3, 0xd9dfe9, 5, 5, 0x204080, 2, 5, 0xffffff);
	}

	@Test
	public void scanlineDoublesWithADarkerCopy() throws Exception
	{
		picture(0xffffff, 0, 4, 4, 4, 4);
		grid(10);
		option(true);
		run(AppState.rightSoftKey);
		assertEquals(64, AppState.gridWidth);
		check(0, 0, 0xffffff, 0, 1, 0x7f7f7f, 8, 9, 0);
	}

	@Test
	public void canvasAndRasterSize() throws Exception
	{
		picture(0x808080, 0, 28, 20, 4, 4);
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
		check(0, 0, 0x808080, 29, 21, 0, 35, 5, 0xffffff);
		picture(0x808080, 0, 0, 0, 16, 32);
		commands(15);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ResolutionCanvas.class);
		for (int i = 0; i < 16; i++)
			Phone.key(AppState.keyLeft); // width 48
		run(AppState.rightSoftKey);
		assertEquals(48, AppState.gridWidth);
		check(23, 5, 0, 24, 5, 0x808080, 47, 31, 0x808080);
	}

	@Test
	public void uniPaletteIsForIndexedPictures() throws Exception
	{
		picture(0xffffff, 0, 4, 4, 4, 4);
		grid(0);
		alert(100);
		check(5, 5, 0);
	}
}
