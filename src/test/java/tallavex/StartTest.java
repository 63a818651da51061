package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StartTest
{
	@Test
	public void startMenuCreateNewOpensBlankPictureOfChosenSize() throws Exception
	{
		Phone.start();
		Phone.key(AppState.middleSoftKey); // leaves the intro
		// The language is chosen with the soft keys; the tip of the day follows.
		Phone.key(AppState.leftSoftKey); // English; loads the images on the timer
		Phone.waitFor(HelpCanvas.class); // tip of the day
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BitDepthCanvas.class); // 8 / 24 bit
		Phone.key(AppState.rightSoftKey);
		Phone.key(AppState.rightSoftKey); // picture's maximum size: the screen
		Phone.waitFor(IconSet.class); // "What do you want?"
		Phone.key(AppState.rightSoftKey); // Create new
		Phone.waitFor(ResolutionCanvas.class);
		// keyLeft is the right arrow here: each of 8 presses adds 1, 32 + 8 = 40.
		for (int i = 0; i < 8; i++)
			Phone.key(AppState.keyLeft); // the RIGHT arrow: width 32 -> 40
		Phone.key(AppState.keyPick); // DOWN: to the height
		Phone.key(AppState.keyDown); // the LEFT arrow: height 32 -> 31
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(MenuCanvas.class); // picture type
		// Picking BMP 2 must keep the typed 40 by 31 size.
		Phone.key(AppState.keyPick); // BMP 2 colours: the size stays
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);

		assertEquals(40, AppState.gridWidth);
		assertEquals(31, AppState.gridHeight);
		assertTrue(AppState.indexedMode);
		// In indexed mode white is slot 255, so every pixel of a new picture must be 255.
		for (int x = 0; x < 40; x++)
			for (int y = 0; y < 31; y++)
				assertEquals(255, AppState.newSlot(x, y)); // white
	}
}
