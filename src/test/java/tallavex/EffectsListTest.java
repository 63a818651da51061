/*
 * Tests the additional effects list on a 256-colour picture, one test per entry by its index, with
 * every test starting by drawing its own picture and then choosing the effect. Each test steps
 * through the effect's settings with the right soft key, runs it, and reads the resulting palette
 * indices back through AppState.newSlot. startEditor is run once for the whole class, so every
 * test shares one editor and leaves its result behind for the next test to draw over. Effects that
 * draw at random places are checked by bounds and counts, not by exact pixels.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static tallavex.EffectsKit.*;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The additional effects list (tool grid cell 9) on a 256-colour picture. Where an effect draws at
 * random places, the test checks where it may and may not draw.
 */
public class EffectsListTest
{
	@BeforeClass
	public static void startEditor() throws Exception
	{
		Phone.startEditor(true);
	}

	@Test
	public void starsOnlyOnThePickedColour() throws Exception
	{
		picture(255, 73, 0, 0, 16, 32);
		effects(0);
		Phone.key(AppState.rightSoftKey);
		slider(9);
		Phone.key(AppState.rightSoftKey);
		option(false); // on a colour picked next
		Phone.key(AppState.rightSoftKey);
		pick(0, 0);
		run(AppState.rightSoftKey);
		// Every pixel left at index 0 must be in the left half (x below 16), and at least one must
		// exist, so the stars fell only where the picked colour was.
		int left = 0;
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				if (AppState.newSlot(x, y) == 0)
				{
					assertTrue("star at " + x + "," + y, x < 16);
					left++;
				}
		assertTrue(left > 0);
	}

	@Test
	public void hotAirTakesPixelsFromBesideAndBelow() throws Exception
	{
		picture(255, 224, 4, 4, 4, 4);
		effects(1);
		Phone.key(AppState.rightSoftKey);
		slider(5);
		run(AppState.rightSoftKey);
		// 1024 is 32 times 32, so every pixel still holds one of the two starting colours and the
		// effect made no new one.
		assertEquals(1024, count(255, 0, 32) + count(224, 0, 32));
		assertEquals(0, count(224, 8, 32));
		// The plain | evaluates both counts, and the test passes if either one shows that the 224
		// block left its place.
		assertTrue(count(224, 0, 4) > 0 | count(224, 4, 8) < 16); // it moved
	}

	@Test
	public void snowPutsWhiteFlakes() throws Exception
	{
		picture(0, 0, 0, 0, 0, 0);
		effects(2);
		Phone.key(AppState.rightSoftKey);
		slider(5);
		Phone.key(AppState.rightSoftKey);
		option(true); // anywhere
		run(AppState.rightSoftKey);
		assertEquals(1024, count(0, 0, 32) + count(255, 0, 32));
		assertTrue(count(255, 0, 32) > 0);
	}

	@Test
	public void flameRisesFromTheBottomToValuePercentOfTheHeight() throws Exception
	{
		picture(255, 255, 0, 0, 0, 0);
		effects(3);
		Phone.key(AppState.rightSoftKey);
		slider(5);
		run(AppState.rightSoftKey);
		// Row 27 falls in the heat band the existing comment gives, so it must hold no pure white.
		assertEquals(0, count(255, 27, 28)); // heat 62..191 there
		assertEquals(512, count(255, 0, 16));
	}

	@Test
	public void hellfireColoursByBrightness() throws Exception
	{
		picture(73, 182, 4, 4, 4, 4);
		effects(4);
		Phone.key(AppState.rightSoftKey);
		slider(9);
		run(AppState.rightSoftKey);
		check(0, 0, 192, 5, 5, 252);
	}

	@Test
	public void combustionBurnsUpFromAroundThePickedColour() throws Exception
	{
		picture(0, 255, 14, 20, 4, 4);
		effects(5);
		Phone.key(AppState.rightSoftKey);
		pick(0, 0); // black
		Phone.key(AppState.rightSoftKey);
		slider(0); // no noise
		Phone.key(AppState.rightSoftKey);
		option(true); // around
		Phone.key(AppState.rightSoftKey);
		slider(1); // 10: a fifth of the height
		run(AppState.rightSoftKey);
		check(15, 19, 255, 13, 21, 255, 15, 18, 217, 15, 12, 0, 15, 26, 0);
		assertTrue(AppState.newSlot(15, 17) != 0);
	}

	@Test
	public void sepiaBrownsByBrightness() throws Exception
	{
		picture(255, 224, 4, 4, 4, 4);
		effects(6);
		run(AppState.rightSoftKey);
		check(5, 5, 108, 0, 0, 255);
	}

	@Test
	public void graysKeepsTheBrightness() throws Exception
	{
		picture(255, 224, 4, 4, 4, 4);
		effects(7);
		run(AppState.rightSoftKey);
		check(5, 5, 73, 0, 0, 255);
	}

	@Test
	public void stoneRaisesBrightShapes() throws Exception
	{
		picture(73, 182, 4, 4, 4, 4);
		effects(8);
		Phone.key(AppState.rightSoftKey);
		slider(8);
		run(AppState.rightSoftKey);
		check(4, 4, 255, 3, 3, 219, 5, 5, 182, 7, 7, 36, 8, 8, 0);
	}

	@Test
	public void sharpnessPushesPixelsAwayFromTheirNeighbours() throws Exception
	{
		picture(73, 182, 4, 4, 4, 4);
		effects(9);
		Phone.key(AppState.rightSoftKey);
		slider(8);
		run(AppState.rightSoftKey);
		check(4, 4, 255, 3, 3, 37, 4, 3, 36, 5, 5, 182);
	}

	@Test
	public void sprayDotsTheDrawingColourAroundTheCursor() throws Exception
	{
		picture(255, 255, 0, 0, 0, 0);
		effects(10);
		Phone.key(AppState.rightSoftKey);
		slider(5); // radius 11
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		// Every pixel that is not the background must lie within the radius: 11 squared is 121, so
		// (11,0) passes and (11,1) fails at 122.
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				assertTrue(AppState.newSlot(x, y) == 255 | x * x + y * y <= 121);
		// The check above still holds on an untouched picture, so this count makes sure that some
		// spray really landed.
		assertTrue(count(0, 0, 12) > 0);
	}

	@Test
	public void colorswitchSwapsTheDrawingAndBackgroundColours() throws Exception
	{
		picture(255, 224, 0, 0, 4, 4);
		Phone.key(AppState.keyPick); // the drawing colour: red, under the cursor
		effects(11);
		run(AppState.rightSoftKey);
		check(0, 0, 255, 5, 5, 224);
	}

	@Test
	public void exChannelTakesEachChannelFromTheChosenSource() throws Exception
	{
		picture(255, 224, 4, 4, 4, 4);
		effects(12);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ColorPickerCanvas3.class);
		Phone.key(AppState.keyLeft); // R = G
		Phone.key(AppState.keyPick);
		Phone.key(AppState.keyPick);
		// Three left presses move the blue channel's source on to the inverted red.
		for (int i = 0; i < 3; i++)
			Phone.key(AppState.keyLeft); // B = 255-R
		run(AppState.rightSoftKey);
		check(5, 5, 0, 0, 0, 252);
	}
}
