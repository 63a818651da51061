/*
 * Starts the editor on a 24-bit picture and checks that typed "HI" matches the phone's own
 * rendering, row by row over 32 columns.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;

public class TextTrueColourTest
{
	@Test
	public void textToolDrawsIntoA24BitPictureInTheDrawingColour() throws Exception
	{
		Phone.startEditor(false);
		assertFalse(AppState.indexedMode);
		FontsMenu.text("HI");
		int[] rgb = FontsMenu.phoneText("HI");
		for (int i = 0; i < rgb.length; i++)
			assertEquals(rgb[i] & 0xffffff, AppState.newSlot(i % 32, i / 32) & 0xffffff);
	}
}
