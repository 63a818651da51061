/*
 * Builds a 20x12 true-colour PNG, opens it in a 24-bit editor and checks every pixel. It then
 * saves the picture as BMP24 and as PNG, reads both back with ImageIO and reopens the PNG after
 * another file to show the save was really written.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** A 24-bit picture: opened as ???, saved as BMP24 and PNG. */
public class File24BitTest
{
	@Test
	public void trueColourPictureSavesAsBmp24AndPngAndReopens() throws Exception
	{
		File dir = FilePhone.folder("true");
		BufferedImage picture = new BufferedImage(20, 12, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 12; y++)
			for (int x = 0; x < 20; x++)
				picture.setRGB(x, y, x * 12 << 16 | y * 20 << 8 | x * y * 7 & 255); // 240 colours
		ImageIO.write(picture, "png", new File(dir, "in.png"));

		FilePhone.startMenu(true, 0); // 24 bit, Create new
		Phone.waitFor(ResolutionCanvas.class);
		Phone.key(AppState.rightSoftKey); // no picture type for 24 bit
		assertFalse(AppState.indexedMode);
		FilePhone.open(5, "0:/true/in.png");
		FilePhone.assertPicture(picture);

		FilePhone.save(2, "0:/true/out.bmp");
		FilePhone.assertFile(picture, new File(dir, "out.bmp"));
		// Byte 28 is the low byte of the BMP bits-per-pixel field, and 24 fits in it.
		assertEquals(24, java.nio.file.Files.readAllBytes(new File(dir, "out.bmp").toPath())[28]);
		FilePhone.save(4, "0:/true/out.png");
		FilePhone.assertFile(picture, new File(dir, "out.png"));
		FilePhone.assertPicture(picture);

		ImageIO.write(FilePhone.colours(8, 8), "png", new File(dir, "other.png"));
		// Opening another picture first means the check that follows can only pass if out.png is
		// read back from the file.
		FilePhone.open(5, "0:/true/other.png"); // another picture in between
		FilePhone.open(5, "0:/true/out.png");
		FilePhone.assertPicture(picture);
	}
}
