package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;

/** The editor's File tab: open BMP, save BMP/BMX, BMP24, PNG, ICO, create a file, and the alerts. */
public class FileBmpTest
{
	static File dir;
	static BufferedImage picture = FilePhone.colours(32, 32);
	static BufferedImage icon = FilePhone.colours(16, 16);
	static BufferedImage own = ownPalette();

	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
		dir = FilePhone.folder("bmp");
		ImageIO.write(picture, "bmp", new File(dir, "in.bmp"));
		ImageIO.write(icon, "bmp", new File(dir, "icon.bmp"));
		ImageIO.write(own, "bmp", new File(dir, "own.bmp"));
	}

	/** 32x32 in eight colours of a palette of its own, none of them on the default palette. */
	static BufferedImage ownPalette()
	{
		byte[] r = new byte[256], g = new byte[256], b = new byte[256];
		for (int i = 0; i < 8; i++)
		{
			r[i] = (byte) (20 + i * 30);
			g[i] = (byte) (230 - i * 25);
			b[i] = (byte) (10 + i * 33);
		}
		BufferedImage img = new BufferedImage(32, 32, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, 256, r, g, b));
		for (int i = 0; i < 32 * 32; i++)
			img.getRaster().setSample(i % 32, i / 32, 0, (i % 32 * 3 + i / 32 * 5 + i % 32 * (i / 32)) % 8);
		return img;
	}

	static ByteBuffer bytes(String name) throws Exception
	{
		return ByteBuffer.wrap(Files.readAllBytes(new File(dir, name).toPath())).order(ByteOrder.LITTLE_ENDIAN);
	}

	@Test
	public void bmpAndBmxSaveThenOpenGiveTheSamePixels() throws Exception
	{
		FilePhone.open(0, "0:/bmp/in.bmp");
		FilePhone.assertPicture(picture);
		FilePhone.save(0, "0:/bmp/out.bmp");
		FilePhone.save(1, "0:/bmp/out.bmx");
		FilePhone.assertFile(picture, new File(dir, "out.bmp"));
		assertEquals(8, bytes("out.bmp").getShort(28)); // the 256-colour palette layout
		FilePhone.assertFile(picture, new File(dir, "out.bmx"));
		// another picture in between: 16 colours, 4 bits per pixel, an odd width
		byte[] r = new byte[16], g = new byte[16], b = new byte[16];
		for (int i = 0; i < 16; i++)
		{
			r[i] = (byte) (i * 17);
			g[i] = (byte) (255 - i * 13);
			b[i] = (byte) (i * 40);
		}
		BufferedImage sixteen = new BufferedImage(13, 7, BufferedImage.TYPE_BYTE_BINARY, new IndexColorModel(4, 16, r, g, b));
		for (int i = 0; i < 13 * 7; i++)
			sixteen.getRaster().setSample(i % 13, i / 13, 0, i % 16);
		ImageIO.write(sixteen, "bmp", new File(dir, "16.bmp"));
		assertEquals(4, bytes("16.bmp").getShort(28));
		FilePhone.open(0, "0:/bmp/16.bmp");
		FilePhone.assertPicture(sixteen);
		FilePhone.open(1, "0:/bmp/out.bmx");
		FilePhone.assertPicture(picture);
	}

	@Test
	public void bmp24SaveOfABareNameGoesToPictures() throws Exception
	{
		File pictures = FilePhone.folder("Pictures"); // the phone's picture folder
		FilePhone.open(0, "0:/bmp/in.bmp");
		FilePhone.save(2, "out24.bmp");
		FilePhone.assertFile(picture, new File(pictures, "out24.bmp"));
		assertEquals(24, bytes("../Pictures/out24.bmp").getShort(28));
	}

	@Test
	public void pngSaveThenCreateFileGivesABlankPicture() throws Exception
	{
		FilePhone.open(0, "0:/bmp/own.bmp");
		FilePhone.save(4, "0:/bmp/out.png");
		FilePhone.assertFile(own, new File(dir, "out.png"));
		// with the colour under the picker's cursor (0,0) transparent
		Phone.menu(0, 3);
		Phone.pick(4);
		Phone.key(AppState.rightSoftKey); // the note
		FilePhone.type("0:/bmp/clear.png");
		Phone.waitFor(PaintCanvas.class);
		Phone.key('5');
		Phone.key(AppState.rightSoftKey);
		Phone.settle();
		BufferedImage clear = ImageIO.read(new File(dir, "clear.png"));
		for (int y = 0; y < 32; y++)
			for (int x = 0; x < 32; x++)
				assertEquals(own.getRGB(x, y) == own.getRGB(0, 0) ? 0 : own.getRGB(x, y), clear.getRGB(x, y) >>> 24 == 0 ? 0 : clear.getRGB(x, y));
		// every chunk: length, type, data and the CRC of type and data
		ByteBuffer png = bytes("out.png").order(ByteOrder.BIG_ENDIAN);
		assertEquals(0x89504e47, png.getInt(0));
		String types = "";
		for (int p = 8; p < png.limit(); p += png.getInt(p) + 12)
		{
			CRC32 crc = new CRC32();
			crc.update(png.array(), p + 4, png.getInt(p) + 4);
			assertEquals((int) crc.getValue(), png.getInt(p + 8 + png.getInt(p)));
			types += new String(png.array(), p + 4, 4, "US-ASCII");
		}
		assertEquals("IHDRIDATIEND", types);
		FilePhone.assertPicture(own); // the picture stays after the save, on screen too
		int[] shown = new int[32 * 32];
		AppState.canvasImage.getRGB(shown, 0, 32, 0, 0, 32, 32);
		for (int i = 0; i < shown.length; i++)
			assertEquals(own.getRGB(i % 32, i / 32) & 0xffffff, shown[i] & 0xffffff);
		// File, Create file: a new 32x32 picture, white on screen too, of each type after another
		for (int type : new int[] {1, 2, 0})
		{
			Phone.newPicture(type);
			AppState.canvasImage.getRGB(shown, 0, 32, 0, 0, 32, 32);
			for (int i = 0; i < shown.length; i++)
			{
				assertEquals(255, AppState.newSlot(i % 32, i / 32));
				assertEquals(0xffffff, shown[i] & 0xffffff);
			}
		}
	}

	@Test
	public void icoSaveOfA16x16Picture() throws Exception
	{
		FilePhone.open(0, "0:/bmp/in.bmp");
		Phone.menu(0, 3);
		Phone.pick(6);
		FilePhone.assertAlert(165); // 32x32: refused
		FilePhone.open(0, "0:/bmp/icon.bmp");
		Phone.menu(0, 3);
		Phone.pick(6);
		FilePhone.type("0:/bmp/out.ico");
		Phone.waitFor(PaintCanvas.class);
		Phone.key('5'); // the colour under the picker's cursor (0,0) transparent
		Phone.key(AppState.rightSoftKey);
		Phone.settle();
		ByteBuffer ico = bytes("out.ico");
		assertEquals(6 + 16 + 40 + 16 * 48 + 16 * 4, ico.limit());
		assertEquals(0x00010000, ico.getInt(0)); // reserved 0, type 1 (icon)
		assertEquals(1, ico.getShort(4)); // one picture
		assertEquals(0x1010, ico.getShort(6)); // 16x16
		assertEquals(24, ico.getShort(12)); // bits per pixel
		assertEquals(ico.limit() - 22, ico.getInt(14)); // its size
		assertEquals(22, ico.getInt(18)); // and place
		assertEquals(40, ico.getInt(22)); // BITMAPINFOHEADER
		assertEquals(16, ico.getInt(26));
		assertEquals(32, ico.getInt(30)); // the colour rows and the mask rows
		assertEquals(24, ico.getShort(36));
		for (int y = 0; y < 16; y++)
		{
			for (int x = 0; x < 16; x++)
			{
				int p = 62 + (15 - y) * 48 + x * 3; // bottom-up, blue green red
				boolean clear = icon.getRGB(x, y) == icon.getRGB(0, 0);
				assertEquals(clear ? 0 : icon.getRGB(x, y) & 0xffffff, (ico.getInt(p) & 0xffffff));
				// the AND mask, rows of 4 bytes, a set bit is transparent
				assertEquals(clear, (ico.get(62 + 16 * 48 + (15 - y) * 4 + x / 8) >> 7 - x % 8 & 1) == 1);
			}
		}
	}

	@Test
	public void openAndSaveErrorsRaiseTheAlerts() throws Exception
	{
		FilePhone.open(0, "0:/bmp/missing.bmp");
		FilePhone.assertAlert(362); // no such file
		FileOutputStream junk = new FileOutputStream(new File(dir, "junk.bmp"));
		junk.write("this is a text, not a picture. ................................".getBytes());
		junk.close();
		FilePhone.open(0, "0:/bmp/junk.bmp");
		FilePhone.assertAlert(388); // incorrect BMP
		FilePhone.open(3, "0:/bmp/junk.bmp");
		FilePhone.assertAlert(394); // can't read (GIF)
		FilePhone.open(5, "0:/bmp/junk.bmp");
		FilePhone.assertAlert(394); // ??? the phone can't decode
		ImageIO.write(FilePhone.colours(AppState.imageWidth + 1, 8), "bmp", new File(dir, "wide.bmp"));
		FilePhone.open(0, "0:/bmp/wide.bmp");
		FilePhone.assertAlert(370); // bigger than the picture buffers
		assertEquals(Strings.getString(374) + AppState.imageWidth + "x" + AppState.imageHeight, Alerts.line4);
		FilePhone.save(0, "0:/nofolder/out.bmp");
		FilePhone.assertAlert(424); // could not write
		FilePhone.save(4, "0:/nofolder/out.png");
		FilePhone.assertAlert(424);
		FilePhone.save(2, "");
		FilePhone.assertAlert(612); // no place to save to
	}
}
