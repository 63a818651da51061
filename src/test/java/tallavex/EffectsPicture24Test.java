/*
 * Runs effects and picture commands on a 24-bit picture, where newSlot returns 0xRRGGBB values
 * instead of palette indices. startEditor(false) opens the shared editor once for the class in
 * true-colour mode.
 */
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
		Phone.startEditor(false);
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
		// Black drawn at half over white gives 0xff / 2 = 0x7f in each channel, and only the pixel
		// under the cursor changes.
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
		// The picture is rebuilt so that the blur starts from the original colours and not from
		// the brightened ones.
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
		// The 32-wide picture is doubled to 64.
		assertEquals(64, AppState.gridWidth);
		check(0, 0, 0xffffff, 0, 1, 0x7f7f7f, 8, 9, 0);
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
