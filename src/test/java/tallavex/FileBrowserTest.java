package tallavex;

import static org.junit.Assert.assertEquals;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/** The start menu's "Open BM-P/X" and the file browser: roots, folders, back, a file, a folder to save in. */
public class FileBrowserTest
{
	static String selected()
	{
		// This is the name at the browser's selected index.
		return BrowserCanvas.browser.names[PaintWidgets.imageListSelectedIndex(BrowserCanvas.browser)];
	}

	/** Down the list to the name, then RIGHT to open it. */
	static void enter(String name) throws Exception
	{
		// The name must be in the list, as this loop only stops on it. keyPick moves down and
		// keyLeft opens.
		while (!name.equals(selected()))
			Phone.key(AppState.keyPick);
		Phone.key(AppState.keyLeft);
	}

	@Test
	public void startMenuOpensABmpChosenInTheBrowserAndSavesInAFolderChosenThere() throws Exception
	{
		File dir = FilePhone.folder("browse");
		new File(dir, "sub").mkdir();
		new File(dir, "other").mkdir();
		BufferedImage picture = FilePhone.colours(24, 20);
		ImageIO.write(picture, "bmp", new File(dir, "sub/a.bmp"));
		ImageIO.write(FilePhone.colours(8, 8), "bmp", new File(dir, "sub/b.bmp"));

		FilePhone.startMenu(false, 1); // Open BM-P/X
		Phone.waitFor(TextInputScreen.class);
		FilePhone.command(Command.HELP); // Browse...
		Phone.waitFor(BrowserCanvas.class);
		// "" is the list of roots. Back is pressed until it is reached, whichever folder the
		// browser starts in.
		while (!BrowserCanvas.currentPath.equals(""))
			Phone.key(AppState.keyDown); // LEFT: back, up to the list of roots
		enter("0:/");
		assertEquals("0:/", BrowserCanvas.currentPath);
		enter("browse");
		enter("other");
		assertEquals("0:/browse/other/", BrowserCanvas.currentPath);
		Phone.key(AppState.keyDown); // back up
		assertEquals("0:/browse/", BrowserCanvas.currentPath);
		enter("sub");
		enter("a.bmp");
		TextInputScreen box = (TextInputScreen) Phone.waitFor(TextInputScreen.class);
		assertEquals("0:/browse/sub/a.bmp", box.getString());
		FilePhone.command(Command.OK);
		FilePhone.assertPicture(picture);

		// Save as BMP: Browse..., the folder, "In this folder", a name after the folder's path
		Phone.menu(0, 3);
		Phone.pick(0);
		Phone.waitFor(BitmapInputBox.class);
		FilePhone.command(Command.HELP);
		Phone.waitFor(BrowserCanvas.class);
		// The browser starts in the folder of the file last opened.
		assertEquals("0:/browse/sub/", BrowserCanvas.currentPath);
		Phone.key(AppState.keyDown);
		enter("other");
		// The label is matched by identity, so it must be the same String object that Strings
		// gives the screen.
		FilePhone.command(Command.ITEM, Strings.getString(348)); // In this folder
		TextBox name = (TextBox) Phone.waitFor(BitmapInputBox.class);
		// The box already holds the chosen folder's path ending in "/", so only the file name is
		// appended.
		FilePhone.type(name.getString() + "c.bmp");
		FilePhone.assertFile(picture, new File(dir, "other/c.bmp"));
	}
}
