package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

import org.junit.Test;

/** The start menu's "Open GIF", and GIF saves: plain, and with a transparent colour and the palette cut. */
public class FileGifTest
{
	@Test
	public void startMenuOpensAnInterlacedGifThatSavesAndReopens() throws Exception
	{
		File dir = FilePhone.folder("gif");
		// 256 colours at random: more LZW codes than the 4096 of one table
		Random random = new Random(1);
		byte[] rgb = new byte[768];
		random.nextBytes(rgb);
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		for (int i = 0; i < 256; i++)
		{
			r[i] = rgb[i * 3];
			g[i] = rgb[i * 3 + 1];
			b[i] = rgb[i * 3 + 2];
		}
		BufferedImage noise = new BufferedImage(120, 90, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 256, r, g, b));
		for (int i = 0; i < 120 * 90; i++)
			noise.getRaster().setSample(i % 120, i / 120, 0, i < 256 ? i : random.nextInt(256));
		ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setProgressiveMode(ImageWriteParam.MODE_DEFAULT); // interlaced rows
		ImageOutputStream stream = ImageIO.createImageOutputStream(new File(dir, "in.gif"));
		writer.setOutput(stream);
		writer.write(null, new IIOImage(noise, null, null), param);
		stream.close();
		BufferedImage picture = FilePhone.colours(24, 20);
		ImageIO.write(picture, "bmp", new File(dir, "in.bmp"));

		FilePhone.startMenu(false, 3); // Open GIF
		FilePhone.type("0:/gif/in.gif");
		FilePhone.assertPicture(noise);
		// 8 bits with no transparent colour are the save defaults that FilePhone.save keeps.
		FilePhone.save(3, "0:/gif/out.gif"); // no transparent colour, 8 bits
		FilePhone.assertFile(noise, new File(dir, "out.gif"));

		// the colour under the picker's cursor (0,0) is transparent; the palette is cut to the 8 used
		FilePhone.open(0, "0:/gif/in.bmp");
		Phone.menu(0, 3);
		Phone.pick(3);
		FilePhone.type("0:/gif/clear.gif");
		Phone.waitFor(PaintCanvas.class);
		Phone.key('5');
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(SettingsCanvas.class);
		Phone.key(AppState.keyPick); // the second choice: as few bits as the colours need
		Phone.key(AppState.rightSoftKey);
		Phone.settle();
		byte[] gif = Files.readAllBytes(new File(dir, "clear.gif").toPath());
		// The low three bits of byte 10, the packed field, give a table of 2^(n+1) colours, so 2
		// means 8.
		assertEquals(2, gif[10] & 7); // a table of 8 colours
		BufferedImage read = ImageIO.read(new File(dir, "clear.gif"));
		for (int y = 0; y < 20; y++)
			for (int x = 0; x < 24; x++)
				assertEquals(picture.getRGB(x, y) == picture.getRGB(0, 0) ? 0 : picture.getRGB(x, y), read.getRGB(x, y));
		FilePhone.assertPicture(picture); // the cut palette keeps the colours

		// It is reopened after other pictures, so the noise must come from out.gif.
		FilePhone.open(3, "0:/gif/out.gif");
		FilePhone.assertPicture(noise);
	}
}
