package tallavex;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;

/** The start menu's "Open WBMP", WBMP save, and its refusal for a colour picture. */
public class FileWbmpTest
{
	@Test
	public void startMenuOpensAWbmpThatSavesAndReopens() throws Exception
	{
		File dir = FilePhone.folder("wbmp");
		// Only black and white, the two colours a WBMP holds.
		BufferedImage picture = FilePhone.bw(40, 24);
		ImageIO.write(picture, "wbmp", new File(dir, "in.wbmp"));

		FilePhone.startMenu(false, 4); // Open WBMP
		FilePhone.type("0:/wbmp/in.wbmp");
		FilePhone.assertPicture(picture);

		// WBMP is the sixth entry in the Save as list.
		FilePhone.save(5, "0:/wbmp/out.wbmp");
		FilePhone.assertFile(picture, new File(dir, "out.wbmp"));
		FilePhone.open(0, "0:/wbmp/missing.bmp"); // another picture in between: none, an alert
		FilePhone.assertAlert(362);
		FilePhone.open(4, "0:/wbmp/out.wbmp");
		FilePhone.assertPicture(picture);

		// a colour picture (File, Create file) is not saved as WBMP
		Phone.newPicture(0); // the picture type was preset to the last one (B/W)
		Phone.menu(0, 3);
		Phone.pick(5);
		// Alert 156 is raised before any name box, so no file is written.
		FilePhone.assertAlert(156);
	}
}
