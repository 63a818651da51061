package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The start menu's "Open ???" (what the phone decodes), ???(ClipBoard), and ???->BMP24. */
public class FileUnknownTest
{
	@Test
	public void startMenuOpensAPngIntoThePictureTheClipboardAndA24BitBmp() throws Exception
	{
		File dir = FilePhone.folder("any");
		BufferedImage picture = FilePhone.colours(20, 12);
		BufferedImage small = FilePhone.colours(10, 6);
		ImageIO.write(picture, "png", new File(dir, "in.png"));
		ImageIO.write(small, "png", new File(dir, "small.png"));

		FilePhone.startMenu(false, 2); // Open ???
		FilePhone.type("0:/any/in.png");
		FilePhone.assertPicture(picture);

		Phone.newPicture(0); // the default palette the clipboard's colours are put in
		FilePhone.open(6, "0:/any/small.png"); // ???(ClipBoard): into the clipboard, the picture stays
		// Slot 255 from the new blank picture stays at (9, 5), inside the 10x6 area, so loading
		// into the clipboard left the picture alone.
		assertEquals(255, AppState.newSlot(9, 5));
		assertEquals(10, AppState.patchWidth);
		assertEquals(6, AppState.patchHeight);
		for (int x = 0; x < 10; x++)
			for (int y = 0; y < 6; y++)
				assertEquals(small.getRGB(x, y) & 0xffffff, AppState.paletteToRgb(AppState.sourceMap[x][y]));

		// Processing, ???->BMP24: a note, the file in the browser, the new size, a 24-bit BMP beside it
		Phone.menu(2, 3);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BrowserCanvas.class);
		while (!BrowserCanvas.currentPath.equals(""))
			Phone.key(AppState.keyDown);
		// The roots list first, then 0:/, then any, then the file.
		for (String name : new String[] {"0:/", "any", "small.png"})
		{
			while (!name.equals(BrowserCanvas.browser.names[PaintWidgets.imageListSelectedIndex(BrowserCanvas.browser)]))
				Phone.key(AppState.keyPick);
			Phone.key(AppState.keyLeft);
		}
		Phone.waitFor(ResolutionCanvas.class);
		// Each keyLeft adds one, so ten presses take the width from 10 to 20.
		for (int i = 0; i < 10; i++)
			Phone.key(AppState.keyLeft); // width 10 -> 20
		Phone.key(AppState.keyPick);
		for (int i = 0; i < 6; i++)
			Phone.key(AppState.keyLeft); // height 6 -> 12
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(AppState.class);
		Phone.settle();
		BufferedImage twice = new BufferedImage(20, 12, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 20; x++)
			for (int y = 0; y < 12; y++)
				twice.setRGB(x, y, small.getRGB(x / 2, y / 2));
		// The BMP is written beside the source with the same base name.
		FilePhone.assertFile(twice, new File(dir, "small.bmp"));
		// Byte 28 is the low byte of bits per pixel, which must be 24.
		assertEquals(24, java.nio.file.Files.readAllBytes(new File(dir, "small.bmp").toPath())[28]);
	}
}
