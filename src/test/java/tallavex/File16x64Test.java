package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Image;

import org.junit.Test;

/** The start menu's "Open 16x64" (four 16x16 frames, kept in Animations), the 32x32 export list: Export, Copy 16x64, Explode. */
public class File16x64Test
{
	/** Frame f of the strip is at (f / 2 * 16, f % 2 * 16) in the picture: down the left column, then the right. */
	static void assertFrames(BufferedImage strip)
	{
		// 1024 is four frames of 16x16 pixels. For example, i = 600 gives f = 2, x = 8, y = 5, so
		// strip pixel (8, 37) is checked against picture pixel (24, 5).
		for (int i = 0; i < 1024; i++)
		{
			int f = i / 256, x = i % 16, y = i / 16 % 16;
			// getRGB returns ARGB, so the alpha byte is masked off before comparing with the
			// palette's RGB.
			assertEquals(strip.getRGB(x, f * 16 + y) & 0xffffff, AppState.paletteToRgb(AppState.newSlot(f / 2 * 16 + x, f % 2 * 16 + y)));
		}
	}

	/** The editor's screen shows the bottom-right frame gap pixels further right and down. */
	static void assertShownLowerRightFrame(int gap) throws Exception
	{
		Image screen = Image.createImage(AppState.canvasWidth, AppState.canvasHeight);
		AppState.dirty = true;
		Phone.display().paint(screen.getGraphics());
		int[] pixel = new int[1];
		for (int x = 16; x < 32; x++)
			for (int y = 16; y < 32; y++)
			{
				// The gap is added in screen pixels, after the zoom, to both axes. A wrong gap
				// reads neighbouring cells and fails.
				screen.getRGB(pixel, 0, 1, AppState.gridLeft + x * AppState.zoom + gap, AppState.lineHeight + y * AppState.zoom + gap, 1, 1);
				assertEquals(AppState.paletteToRgb(AppState.newSlot(x, y)), pixel[0] & 0xffffff);
			}
	}

	@Test
	public void startMenuOpens16x64FramesThatExportBack() throws Exception
	{
		File dir = FilePhone.folder("Animations"); // the phone's folder for 16x64 files
		BufferedImage strip = FilePhone.bw(16, 64);
		ImageIO.write(strip, "bmp", new File(dir, "in.bmp"));
		ImageIO.write(FilePhone.bw(32, 32), "bmp", new File(dir, "square.bmp"));
		ImageIO.write(FilePhone.colours(16, 64), "bmp", new File(dir, "colour.bmp"));

		FilePhone.startMenu(false, 5); // Open 16x64
		FilePhone.type("in.bmp"); // a bare name: in Animations
		assertEquals(2, AppState.prevMode);
		assertFrames(strip);
		assertShownLowerRightFrame(0);

		Phone.key(AppState.keyDown); // LEFT on a 32x32 picture: the export list
		Phone.pick(3); // Explode: the frames shown apart
		assertShownLowerRightFrame(3);

		Phone.key(AppState.keyDown);
		Phone.pick(0); // Export
		FilePhone.type("out.bmp");
		FilePhone.assertFile(strip, new File(dir, "out.bmp"));

		Phone.key(AppState.keyDown);
		Phone.pick(1); // Copy 16x64: the first frame into the other three
		// Every 16x16 cell must now equal the strip's first frame, its top 16 rows, hence x % 16
		// and y % 16.
		for (int x = 0; x < 32; x++)
			for (int y = 0; y < 32; y++)
				assertEquals(strip.getRGB(x % 16, y % 16) & 0xffffff, AppState.paletteToRgb(AppState.newSlot(x, y)));

		// Alert 406 on a 32x32 file and 412 on a colour file come first. Then out.bmp, written
		// before the copy, must still open as the four original frames.
		FilePhone.open(2, "square.bmp");
		FilePhone.assertAlert(406); // not 16x64
		FilePhone.open(2, "colour.bmp");
		FilePhone.assertAlert(412); // not black and white
		FilePhone.open(2, "out.bmp");
		assertFrames(strip);
	}
}
