package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class TextTrueColourTest
{
	@Test
	public void textToolDrawsIntoA24BitPictureInTheDrawingColour() throws Exception
	{
		Phone.start(); // as Phone.startEditor, with 24 bit
		Phone.key(AppState.middleSoftKey);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(HelpCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BitDepthCanvas.class);
		Phone.key(AppState.keyLeft); // the RIGHT arrow: 24 bit
		Phone.key(AppState.rightSoftKey);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(IconSet.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(ResolutionCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		assertFalse(AppState.indexedMode);
		FontsMenu.text("HI");
		Image expected = Image.createImage(32, 32);
		Graphics g = expected.getGraphics();
		g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
		g.setColor(0);
		g.drawString("HI", 0, 0, Graphics.TOP | Graphics.LEFT);
		int[] rgb = new int[32 * 32];
		expected.getRGB(rgb, 0, 32, 0, 0, 32, 32);
		for (int i = 0; i < rgb.length; i++)
			assertEquals(rgb[i] & 0xffffff, AppState.newSlot(i % 32, i / 32) & 0xffffff);
	}
}
