package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageTypeSpecifier;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.stream.ImageOutputStream;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;

/** The Processing tab's animation jobs and the players; one program start for the class. */
public class AnimationTest
{
	@BeforeClass
	public static void start() throws Exception
	{
		Phone.startEditor();
	}

	/** Frame i of a test animation: 8x6, black with a red dot at (i, 1). */
	static BufferedImage frame(int i)
	{
		BufferedImage b = new BufferedImage(8, 6, BufferedImage.TYPE_BYTE_INDEXED);
		b.setRGB(i, 1, 0xff0000);
		return b;
	}

	static File folder(String name, String ext, int frames) throws Exception
	{
		File dir = new File(Phone.files, "0:/" + name);
		dir.mkdirs();
		for (int i = 1; i <= frames; i++)
			ImageIO.write(frame(i), ext, new File(dir, i + "." + ext));
		return dir;
	}

	static void assertFrame(int i, BufferedImage b)
	{
		assertEquals(8, b.getWidth());
		assertEquals(6, b.getHeight());
		for (int y = 0; y < 6; y++)
			for (int x = 0; x < 8; x++)
				assertEquals(i + ": " + x + "," + y, frame(i).getRGB(x, y), b.getRGB(x, y));
	}

	/** Processing, Pack aniGIF: asks for the frames' folder, then the file name. */
	static void pack(String folder) throws Exception
	{
		Phone.menu(2, 0);
		Phone.key(AppState.rightSoftKey);
		FontsMenu.root();
		FontsMenu.open(folder);
		FontsMenu.command(348);
		Phone.waitFor(FileNameBox.class);
		FontsMenu.command(15); // anim.gif
	}

	/** '*' or '#' on the main menu: the editor puts another list in its place. */
	static void list(int key) throws Exception
	{
		Displayable menu = Phone.waitFor(PaintCanvas3.class);
		Phone.key(key);
		for (int i = 0; (Phone.current() == menu) | !(Phone.current() instanceof PaintCanvas3); i++)
		{
			if (i > 200)
				throw new AssertionError("no list after key " + key + "; current screen: " + Phone.current());
			Thread.sleep(50);
		}
		Phone.settle();
	}

	/** What the shown screen paints. */
	static int[] screen() throws Exception
	{
		Image img = Image.createImage(AppState.viewportWidth, AppState.viewportHeight);
		Phone.display().paint(img.getGraphics());
		int[] rgb = new int[img.getWidth() * img.getHeight()];
		img.getRGB(rgb, 0, img.getWidth(), 0, 0, img.getWidth(), img.getHeight());
		return rgb;
	}

	@Test
	public void packAniGifJoinsTheFramesWithTheirDelays() throws Exception
	{
		File dir = folder("anim", "gif", 3);
		pack("anim");
		Phone.waitFor(GifFrameEditor.class); // the frames with their delays
		Phone.key(53); // the first frame's delay
		((TextBox) Phone.waitFor(TextBox.class)).setString("250");
		FontsMenu.command(15);
		Phone.waitFor(GifFrameEditor.class);
		Phone.key(53); // an empty field keeps the delay
		((TextBox) Phone.waitFor(TextBox.class)).setString("");
		FontsMenu.command(15);
		Phone.waitFor(GifFrameEditor.class);
		Phone.key(AppState.rightSoftKey);
		FontsMenu.idle();
		assertSame(Strings.getString(277), Alerts.title); // "Animation was packed"
		ImageReader r = ImageIO.getImageReadersByFormatName("gif").next();
		r.setInput(ImageIO.createImageInputStream(new File(dir, "anim.gif")));
		assertEquals(3, r.getNumImages(true));
		for (int i = 0; i < 3; i++)
		{
			assertFrame(i + 1, r.read(i));
			IIOMetadataNode gce = (IIOMetadataNode) ((IIOMetadataNode) r.getImageMetadata(i).getAsTree("javax_imageio_gif_image_1.0"))
					.getElementsByTagName("GraphicControlExtension").item(0);
			assertEquals(i == 0 ? "25" : "10", gce.getAttribute("delayTime"));
			assertEquals("restoreToBackgroundColor", gce.getAttribute("disposalMethod"));
		}
	}

	@Test
	public void packAniGifRefusesAFolderWithoutFramesOrWithABrokenOne() throws Exception
	{
		new File(Phone.files, "0:/none").mkdirs();
		pack("none");
		FontsMenu.idle();
		assertSame(Strings.getString(248), Alerts.title); // "Nothing is found"

		File dir = folder("broken", "gif", 2);
		ImageIO.write(frame(2), "bmp", new File(dir, "2.gif"));
		pack("broken");
		FontsMenu.idle();
		assertEquals("2.gif", Alerts.line2);
		assertFalse(new File(dir, "anim.gif").exists());
	}

	@Test
	public void unpackAniGifWritesEachFrameAsAGif() throws Exception
	{
		File dir = new File(Phone.files, "0:/split");
		dir.mkdirs();
		ImageWriter w = ImageIO.getImageWritersByFormatName("gif").next();
		ImageOutputStream out = ImageIO.createImageOutputStream(new File(dir, "a.gif"));
		w.setOutput(out);
		w.prepareWriteSequence(null);
		IIOMetadata meta = w.getDefaultImageMetadata(ImageTypeSpecifier.createFromRenderedImage(frame(2)), null);
		IIOMetadataNode root = new IIOMetadataNode("javax_imageio_gif_image_1.0"), comments = new IIOMetadataNode("CommentExtensions"),
				comment = new IIOMetadataNode("CommentExtension");
		comment.setAttribute("value", ";" + new String(new char[149]).replace('\0', 'c')); // one sub-block of 150 bytes
		comments.appendChild(comment);
		root.appendChild(comments);
		meta.mergeTree("javax_imageio_gif_image_1.0", root);
		for (int i = 1; i <= 3; i++)
			w.writeToSequence(new IIOImage(frame(i), null, i == 2 ? meta : null), null);
		w.endWriteSequence();
		out.close();
		Phone.menu(2, 1); // asks for the GIF file
		Phone.key(AppState.rightSoftKey);
		FontsMenu.root();
		FontsMenu.open("split");
		FontsMenu.open("a.gif");
		FontsMenu.idle();
		for (int i = 1; i <= 3; i++)
			assertFrame(i, ImageIO.read(new File(dir, i + ".gif")));
		assertFalse(new File(dir, "4.gif").exists());
	}

	@Test
	public void bmpsToGifsConvertsEveryNumberedBmp() throws Exception
	{
		File dir = folder("bmps", "bmp", 2);
		Phone.menu(2, 2);
		Phone.key(AppState.rightSoftKey);
		FontsMenu.root();
		FontsMenu.open("bmps");
		FontsMenu.open("1.bmp"); // a file of the folder
		Phone.waitFor(ChannelScreen.class); // the list of frames
		Phone.key(AppState.rightSoftKey);
		FontsMenu.idle();
		assertSame(Strings.getString(60), Alerts.line2); // "BMPs=>GIFs completed"
		for (int i = 1; i <= 2; i++)
			assertFrame(i, ImageIO.read(new File(dir, i + ".gif")));
	}

	@Test
	public void playersShowTheChosenFrameOfThePicture() throws Exception
	{
		Phone.newPicture(0);
		FontsMenu.grid(0, 0); // pen: a dot at (5, 9), on the BMX player's second page
		for (int i = 0; i < 9; i++)
			Phone.key(56);
		for (int i = 0; i < 5; i++)
			Phone.key(54);
		Phone.key(53);
		Phone.key(48);
		list(35); // the Commands screen
		Phone.pick(13, 53); // BMX Player
		Phone.waitFor(MenuCanvas3.class);
		Phone.key(35);
		int w = AppState.viewportWidth;
		int x0 = AppState.canvasWidth / 2 - 16, y0 = AppState.canvasHeight / 2 - 4 + 1;
		int[] s = screen();
		for (int y = 0; y < 8; y++)
			for (int x = 0; x < 32; x++)
				assertEquals(x + "," + y, (x == 5) & (y == 1) ? 0 : 0xffffff, s[(y0 + y) * w + x0 + x] & 0xffffff);
		Phone.key(AppState.rightSoftKey);

		Phone.newPicture(1); // BMP 2 colours: four 16x16 frames
		FontsMenu.grid(0, 0); // a dot at (20, 5), in the third frame
		for (int i = 0; i < 5; i++)
			Phone.key(56);
		for (int i = 0; i < 20; i++)
			Phone.key(54);
		Phone.key(53);
		Phone.key(48);
		list(42); // the 32x32=>16x64 screen
		Phone.pick(2, 53); // Player 16x64
		Phone.waitFor(ModeSelectCanvas.class);
		Phone.key(35);
		Phone.key(35);
		x0 = AppState.canvasWidth / 2 - 8;
		y0 = (AppState.canvasHeight - 16) / 2 + 1;
		s = screen();
		for (int y = 0; y < 16; y++)
			for (int x = 0; x < 16; x++)
				assertEquals(x + "," + y, (x == 4) & (y == 5) ? 0 : 0xffffff, s[(y0 + y) * w + x0 + x] & 0xffffff);
		Phone.key(AppState.rightSoftKey);
		Phone.newPicture(0);
	}

	@Test
	public void videoSnapshotsAreSavedBesideTheVideoAndAMissingVideoGivesNone() throws Exception
	{
		File clip = new File(Phone.files, "0:/clip.3gp"); // any bytes: the stand-in player's frames are plain
		clip.createNewFile();
		for (int i = 0; i < 3; i++)
		{
			Phone.menu(2, 4); // 3GP/MP4 Snapshot: asks for the file
			Phone.key(AppState.rightSoftKey);
			FontsMenu.root();
			FontsMenu.open("clip.3gp");
			Phone.waitFor(AppState.class);
			assertSame(Strings.getString(507), Alerts.heading); // the hot keys
			if (i == 2)
				clip.delete(); // the third time it is gone before the player opens it
			Phone.key(AppState.rightSoftKey);
			Phone.waitFor(VideoCanvas.class);
			if (i == 2)
				break;
			assertEquals(160, VideoCanvas.sourceWidth);
			Phone.key(42); // pause and play
			assertEquals(Player.PREFETCHED, VideoCanvas.player.getState());
			Phone.key(42);
			assertEquals(Player.STARTED, VideoCanvas.player.getState());
			Phone.key(53); // a shot: clip-i.jpg, and back to the editor
			Phone.waitFor(AppState.class);
			BufferedImage shot = ImageIO.read(new File(Phone.files, "0:/clip-" + i + ".jpg"));
			assertEquals(160, shot.getWidth());
			assertEquals(120, shot.getHeight());
		}
		assertEquals(0, VideoCanvas.sourceWidth); // not the last video's
		Phone.key(53); // nothing to take
		assertTrue(Phone.current() instanceof VideoCanvas);
		assertFalse(new File(Phone.files, "0:/clip-2.jpg").exists());
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(AppState.class);
	}
}
