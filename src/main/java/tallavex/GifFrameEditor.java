/*
 * Lets the user merge the numbered frame files 1.gif, 2.gif, … in the browsed folder into one
 * looping animated GIF. paint runs a small state machine: state 1 lists and checks the frames,
 * state 2 draws the title and soft keys, state 3 draws the frame list, and state 4 shows export
 * progress. Per-frame delays and X flags live in static arrays indexed by frame number minus one,
 * and every change rebuilds the list labels from them. The right or middle soft key writes the
 * output by copying each frame's blocks while patching its graphic control extension and color
 * table.
 */
package tallavex;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public class GifFrameEditor extends Canvas implements CommandListener {
	/**
	 * Screen phase read by paint and keyPressed: 1 loads the folder, 2 draws the chrome and then
	 * becomes 3, 3 shows the list, 4 exports, 6 marks a failed load.
	 */
	static int state = 0;
	/**
	 * Folder holding the frames; paths are built as basePath + separator + name.
	 */
	static String basePath = "";
	/**
	 * Directory listing, replaced by FileFacade.listDirectory in state 1.
	 */
	static String[] fileNames = new String[1000];
	/**
	 * itemLabels, selected and delays are parallel arrays of length frameCount: index i describes
	 * file (i+1).gif. The X flag sets disposal method 2 on export, and each delay is ten times the
	 * GIF delay field.
	 */
	static String[] itemLabels;
	static boolean[] selected;
	static int[] delays;
	/**
	 * Number of consecutive frames found from 1.gif upwards.
	 */
	static int frameCount = 0;
	static FileFacade fileIo = new FileFacade();
	static DirEntries cursor = new DirEntries();
	static TextBox inputBox;
	/**
	 * Screen captured after a successful load, shown again when a TextBox command finishes.
	 */
	static Displayable previousScreen;
	/**
	 * Set to "/" only when basePath ends with ':', otherwise empty.
	 */
	static String separator;
	static String outputName;
	/**
	 * Frame index being exported; paint uses it for the progress bar and the error alert uses it
	 * for the file name.
	 */
	static int currentFrame;

	public GifFrameEditor() {
		// A device that refuses full-screen mode leaves the canvas windowed; the exception is
		// swallowed.
		try {
			setFullScreenMode(/*fullScreen=*/true);
		} catch (Exception ex) {
		}

		try {
			registerListener();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void registerListener() throws Exception {
		setCommandListener(this);
	}

	/**
	 * Labels are matched by reference against strings 15 and 262: 15 sets the highlighted frame's
	 * delay, 262 sets that delay on every frame. Non-numeric input keeps the highlighted frame's
	 * old delay. The value is clamped to 0..655350 and rounded down to a multiple of ten, so 1234
	 * becomes 1230, and dividing by ten on export fits the 16-bit GIF field (655350 / 10 = 65535).
	 */
	public void commandAction(Command command, Displayable screen) {
		

		if (command.getLabel() == 
				Strings.getString( 15)) 
		{

			int delay;
			try {
				delay = Integer.parseInt(inputBox.getString());
			} catch (NumberFormatException ex) {
				delay = delays[PaintWidgets.listSelectedIndex(cursor)];
			}

			if (delay > 655350)
				delay = 655350;

			if (delay < 0)
				delay = 0;

			delay = (delay / 10) * 10;
			delays[PaintWidgets.listSelectedIndex(cursor)] = delay;

			String marker;

			if (selected[PaintWidgets.listSelectedIndex(cursor)]) {
				marker = "X ";
			} else {
				marker = "";
			}

			// Label format: optional "X ", the one-based number, ".gif:", the delay, then string
			// 288, e.g. "X 3.gif:1230" followed by that suffix.
			itemLabels[PaintWidgets.listSelectedIndex(cursor)] = ("" + marker
					+ Integer
							.toString(
									PaintWidgets.listSelectedIndex(cursor) + 1)
					+ ".gif:"
					+ Integer.toString(delays[PaintWidgets
							.listSelectedIndex(cursor)])
					+ Strings.getString( 288));

			// The saved length and offset are written back after setListItems, keeping the list
			// where the user left it.
			int prevCursorLength = cursor.length;
			int prevCursorTop = cursor.offset;
			// Rows between the title bar and the soft-key bar: with height 320 and font height 20,
			// (320 - 40 - 3) / 20 = 13.
			int visibleLines = (AppState.canvasHeight - 2 *
					PaintWidgets.fontHeightSmall()
					- 3) / PaintWidgets.fontHeightSmall();

			PaintWidgets
					.setListItems(cursor, itemLabels, visibleLines);
			cursor.length = prevCursorLength;
			cursor.offset = prevCursorTop;

			state = 2;
			AppState.showScreen(previousScreen);
		}

		else if (command.getLabel() == 
				Strings.getString( 262)) 
		{

			int delay;
			try {
				delay = Integer.parseInt(inputBox.getString());
			} catch (NumberFormatException ex) {
				delay = delays[PaintWidgets.listSelectedIndex(cursor)];
			}

			if (delay > 655350)
				delay = 655350;

			if (delay < 0)
				delay = 0;

			delay = (delay / 10) * 10;

			// Every frame gets the same delay; X flags are kept and only the labels are rebuilt.
			for (int q = 0; q < frameCount; q++) {

				delays[q] = delay;

				String marker;

				if (selected[q]) {
					marker = "X ";
				} else {
					marker = "";
				}

				itemLabels[q] = ("" + marker + Integer.toString((q + 1))
						+ ".gif:" + Integer.toString(delays[q]) + Strings
						.getString( 288));

			}

			int prevCursorLength = cursor.length;
			int prevCursorTop = cursor.offset;
			int visibleLines = (AppState.canvasHeight - 2 *
					PaintWidgets.fontHeightSmall() - 3) /
					PaintWidgets.fontHeightSmall();

			PaintWidgets
					.setListItems(cursor, itemLabels, visibleLines);
			cursor.length = prevCursorLength;
			cursor.offset = prevCursorTop;

			state = 2;
			AppState.showScreen(previousScreen);

		}
	}

	/**
	 * The state checks run in sequence, so a successful load in state 1 falls through to states 2
	 * and 3 in the same call.
	 */
	protected void paint(Graphics g) {

		// One-shot flag set by pointerReleased: this paint draws only the keypad, then the flag
		// clears.
		if (StartupCanvas.keypadOnly) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}

		int newWidth = getWidth();
		int newHeight = getHeight();

		// A change in either dimension resizes the shared layout before anything is drawn.
		if (AppState.lastWidth != newWidth | AppState.lastHeight != newHeight) {

			AppState.resize(newWidth, newHeight);

		}

		PaintWidgets.drawKeypad(g);

		if (state == 1) {
			// An empty pendingPath aborts the load with an alert and goes back to the editor.
			if (BrowserCanvas.pendingPath.equals("")) {
				Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
						Strings.getString( 241),
						Strings.getString( 242),
						Strings.getString( 243),
						Strings.getString( 244),
						Strings.getString( 263),
						Strings.getString( 246));
				AppState.dirty = true;
				AppState.showScreen(TallaVex.editor);
				return;
			}
			separator = "";
			basePath = BrowserCanvas.currentPath;
			// A trailing double slash loses one slash, and a base ending in ':' gets "/" as
			// separator, so a base of C: joins as C:/1.gif.
			if (basePath.endsWith("//")) {
				basePath = basePath.substring(0, (basePath.length() - 1));
			}

			if (basePath.endsWith(":")) {
				separator = "/";
			}

			try {

				fileNames = new String[0];
				int visibleLines = (AppState.canvasHeight - 2 *
						PaintWidgets.fontHeightSmall() -
						3) / PaintWidgets.fontHeightSmall();
				PaintWidgets.setListItems(
						cursor, fileNames, visibleLines);
				fileNames = FileFacade.listDirectory(basePath);

				// A null listing shows the same alert as finding no frames.
				if (fileNames == null) {
					Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
							Strings.getString( 247),
							Strings.getString( 248),
							Strings.getString( 249),
							Strings.getString( 250),
							Strings.getString( 251),
							Strings.getString( 252));
					AppState.dirty = true;
					AppState.showScreen(TallaVex.editor);
					return;
				}

				// count frames named 1.gif, 2.gif, ... and normalize their extension case
				frameCount = -1;
				boolean renaming = true;
				int q;

				// Each pass looks for (frameCount+1).gif in any letter case and stops at the first
				// number with no match, so 1.GIF, 2.gif, 4.gif give frameCount 2 and 4.gif is
				// ignored. A failed rename is swallowed and the frame still counts.
				while (renaming == true) {
					frameCount++;
					renaming = false;
					for (q = 0; q < fileNames.length; q++) {

						if (fileNames[q].toUpperCase().equals(Integer.toString(
								frameCount + 1) + ".GIF")) {
							try {
								if (!fileNames[q].equals(Integer.toString(
										frameCount + 1) + ".gif")) {
									FileFacade.renameFile(
											basePath + separator +
													fileNames[q],
											basePath + separator +
													Integer.toString(
															frameCount + 1) +
													".gif");
								}
							} catch (IOException io) {
							}
							renaming = true;
							break;
						}

					}
				}

				if (frameCount <= 0) {
					Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
							Strings.getString( 247),
							Strings.getString( 248),
							Strings.getString( 249),
							Strings.getString( 250),
							Strings.getString( 251),
							Strings.getString( 252));
					AppState.dirty = true;
					AppState.showScreen(TallaVex.editor);
					return;
				}

				itemLabels = new String[(frameCount)];

				delays = new int[(frameCount)];

				selected = new boolean[(frameCount)];

				boolean errSameSize = false;
				int errGif = 0;
				int sizeX = 0;
				int sizeY = 0;
				byte[] signature = new byte[12];
				int handle;

				// Each frame starts with delay 100 and its X flag set; only the first 12 bytes of
				// each file are read here.
				for (q = 0; q < frameCount; q++) {
					delays[q] = 100;
					selected[q] = true;
					itemLabels[q] = '\u0058' + " " + Integer.toString((q + 1))
							+ ".gif:" + Integer.toString(delays[q])
							+ Strings.getString( 288);

					handle = FileFacade.open(
							basePath + separator + Integer.toString(q + 1) +
									".gif");

					FileFacade.readBlock(handle, signature, 0, 12);
					FileFacade.closeFile(handle);
					// The first four bytes must spell GIF8; otherwise the one-based number of the
					// failing frame is reported.
					if (signature[0] != "G".getBytes()[0] |
							signature[1] != "I".getBytes()[0] |
							signature[2] != "F".getBytes()[0] |
							signature[3] != "8".getBytes()[0]) {
						errGif = q + 1;
						break;
					}
					// Bytes 6..9 hold the logical screen width and height, low byte first; frame 1
					// sets the reference size and each later frame must match it.
					if (q == 0) {
						sizeX = signature[6] + signature[7] * 256;
						sizeY = signature[8] + signature[9] * 256;
						continue;
					}
					if (sizeX != signature[6] + signature[7] * 256 |
							sizeY != signature[8] + signature[9] * 256) {
						errSameSize = true;
						break;
					}

				}

				// Only one of the two errors can be set, because each breaks the loop.
				if (errSameSize) {
					Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
							Strings.getString( 264),
							Strings.getString( 265),
							Strings.getString( 266),
							Strings.getString( 267),
							Strings.getString( 268),
							Strings.getString( 269));
					AppState.dirty = true;
					AppState.showScreen(TallaVex.editor);
					return;
				}

				if (errGif != 0) {
					Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
							Strings.getString( 270),
							Strings.getString( 271),
							Integer.toString(errGif) + ".gif",
							Strings.getString( 272),
							Strings.getString( 273),
							Strings.getString( 274));
					AppState.dirty = true;
					AppState.showScreen(TallaVex.editor);
					return;
				}

				// Remembered so commandAction can come back to this canvas after the TextBox.
				previousScreen = Display.getDisplay(TallaVex.instance).getCurrent();
				state = 2;
				visibleLines = (AppState.canvasHeight - 2 *
						PaintWidgets.fontHeightSmall() - 3) /
						PaintWidgets.fontHeightSmall();
				PaintWidgets.setListItems(
						cursor, itemLabels, visibleLines);
			} catch (Exception ex) {
				// Any exception while loading, including failed file reads, leaves state 6 and
				// shows the load-error alert.
				state = 6;
				Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
						Strings.getString( 253),
						Strings.getString( 254),
						Strings.getString( 255),
						Strings.getString( 256),
						Strings.getString( 257),
						Strings.getString( 258));
				AppState.dirty = true;
				AppState.showScreen(TallaVex.editor);
				return;
			}
		}

		// Title with the frame count and soft keys are drawn once here; state 3 then draws only
		// the list on later paints.
		if (state == 2) {
			PaintWidgets.drawTitleBarIcon(g,
					Strings.getString( 259) +
							Integer.toString(frameCount) +
							Strings.getString( 260),
					AppState.logoImage);
			PaintWidgets.drawSoftKeys(
					g, Strings.getString( 14), true,
					Strings.getString( 15), true);
			state = 3;
		}

		if (state == 3) {
			PaintWidgets.drawList(g, cursor);
		}

		// Drawn between frames by the repaint calls in keyPressed; the bar runs from 0 to
		// frameCount - 1 and only appears when AppState.isEraser is set.
		if (state == 4) {
			PaintWidgets.drawOutlinedBold(g,
					Strings.getString( 275),
					AppState.canvasWidth / 2,
					AppState.canvasHeight / 2, Graphics.HCENTER | Graphics.TOP,
					255, 0, 0, 0, 0, 0);
			if (AppState.isEraser) {
				PaintWidgets.drawProgressBar(g, 10,
						StartupCanvas.screenHeight - PaintWidgets.fontHeightSmall() - 1,
						StartupCanvas.screenWidth - 11,
						StartupCanvas.screenHeight - 1, (frameCount - 1), currentFrame);
				PaintWidgets
						.drawOutlinedSmall(
								g,
								(Integer
										.toString((currentFrame + 1))
								+ ".gif"),
								15,
								StartupCanvas.screenHeight - PaintWidgets
										.fontHeightSmall(),
								Graphics.LEFT | Graphics.TOP, 255, 255, 0, 0,
								0, 0);
			}
		}
	}

	/**
	 * Turns a release into a key release; the point that keyFromPoint maps to 2000000 also
	 * triggers a paint of only the keypad.
	 */
	public void pointerReleased(int x, int y) {

		keyReleased(PaintWidgets.keyFromPoint(x, y));
		if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}

	}

	/**
	 * Taps in the bottom font-height row act as soft keys: the left two fifths as left, the last
	 * fifth as right, the rest as middle. With width 240, x < 96 is left and x > 192 is right.
	 */
	public void pointerPressed(int x, int y) {

		keyPressed(PaintWidgets.keyFromPoint(x, y));

		if (x < AppState.canvasWidth & y < AppState.canvasHeight) {

			int base = AppState.canvasHeight -
					PaintWidgets.fontHeightSmall();

			if (y >= base & x < 2 * AppState.canvasWidth / 5) {

				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);

			} else if (y >= base &
					x > 4 * AppState.canvasWidth / 5) {

				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);

			} else if (y >= base) {

				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);

			}

		}

	}

	/**
	 * Order matters: list navigation runs first in state 3, then the left soft key or menu key
	 * leaves, the right or middle soft key exports, KEY_NUM5 opens the delay box, and the down key
	 * or KEY_NUM4 flips the X flags.
	 */
	public void keyPressed(int keyCode) {

		if (state == 3) {
			if (PaintWidgets.listHandleKey(cursor, StartupCanvas.gameAction(keyCode))) {
				repaint();
				serviceRepaints();
			}
		}

		if (keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu) {
			AppState.dirty = true;
			AppState.showScreen(TallaVex.editor);
			return;
		}

		if (keyCode == AppState.rightSoftKey | keyCode == AppState.middleSoftKey) {
			state = 4;
			repaint();
			serviceRepaints();

			int handleIn = 0;
			int handleOut = 0;

			try {

				// A non-negative length is taken to mean the output exists, and it is deleted
				// before a fresh one is opened.
				if (FileFacade.fileLength(
						basePath + separator + outputName) >= 0) {
					FileFacade.deleteFile(basePath + separator + outputName);
				}
				handleOut = FileFacade.openSecondary(
						basePath + separator + outputName);
				byte[] header = new byte[13];
				byte[] palette = new byte[768];
				byte[] previousPalette = new byte[768];
				byte[] blockBuffer = new byte[13];
				int blockSize = 0;
				byte[] subBlock = new byte[256];
				byte[] temp = new byte[1];
				int numCurrentColors = 0;
				int numPreviousColors = 0;

				for (currentFrame = 0; currentFrame < frameCount;
						currentFrame++) {
					repaint();
					serviceRepaints();

					handleIn = FileFacade.open(
							basePath + separator + Integer.toString(currentFrame + 1) +
									".gif");
					FileFacade.readBlock(handleIn, header, 0, 13);
					// The low three bits of the screen descriptor's packed byte give the table
					// size: value 7 gives colorBits 8, 2 << 7 = 256 colors and a 768-byte palette.
					int colorBits = (header[10] & 7) + 1;
					numCurrentColors = (2 << (colorBits - 1));
					FileFacade.readBlock(handleIn, palette, 0,
							numCurrentColors * 3);

					// Frame 1 supplies the output's screen descriptor and global palette, and its
					// palette becomes the reference for later frames.
					if (currentFrame == 0) {
						FileFacade.writeSecondary(handleOut, header, 0, 13);
						FileFacade.writeSecondary(handleOut, palette, 0,
								numCurrentColors * 3);
						numPreviousColors = numCurrentColors;
						System.arraycopy(palette, 0, previousPalette, 0,
								numPreviousColors * 3);
						// application extension that makes the animation loop
						header[0] = 0x21;
						header[1] = (byte) -1;
						header[2] = 11;
						FileFacade.writeSecondary(handleOut, header, 0, 3);
						FileFacade.writeSecondary(handleOut,
								"NETSCAPE2.0".getBytes(), 0,
								"NETSCAPE2.0".length());
						// Sub-block of the looping extension: size 3, id 1, loop count 0 (repeat
						// forever) and the terminator.
						header[0] = 3;
						header[1] = 1;
						header[2] = 0;
						header[3] = 0;
						header[4] = 0;
						FileFacade.writeSecondary(handleOut, header, 0, 5);
					}

					// blockBuffer holds the introducer and label of the next block; 33 marks an
					// extension and label -7 (0xF9) a graphic control extension.
					FileFacade.readBlock(handleIn, blockBuffer, 0, 2);

					// skip extensions other than the graphic control extension
					while (blockBuffer[0] == 33 &
							blockBuffer[1] !=
							-7) {

						// Skipped blocks are read sub-block by sub-block until a zero size byte
						// and are not copied to the output.
						FileFacade.readBlock(handleIn, temp, 0, 1);
						blockSize = AppState.unsigned(temp[0]);
						while (blockSize > 0) {
							FileFacade.readBlock(handleIn, subBlock, 0,
									blockSize);
							FileFacade.readBlock(handleIn, temp, 0, 1);
							blockSize = AppState.unsigned(temp[0]);
						}
						FileFacade.readBlock(handleIn, blockBuffer, 0, 2);
					}

					if (blockBuffer[0] == 33 & blockBuffer[1] == -7) {

						// rewrite delay and disposal of the existing graphic control extension
						FileFacade.writeSecondary(handleOut, blockBuffer, 0, 2);
						// The six bytes are block size, packed flags, delay low, delay high,
						// transparent index and terminator. Masking with -29 clears bits 2..4, the
						// disposal method, and OR 8 sets disposal 2 for X frames. A delay of 1230
						// is written as 123: low byte 123, high byte 0.
						FileFacade.readBlock(handleIn, header, 0, 6);
						header[2] = (byte) ((delays[currentFrame] / 10) %
								0x100);
						header[3] = (byte) ((delays[currentFrame] / 10) /
								0x100);
						if (selected[currentFrame]) {
							header[1] =
									(byte) ((header[1] & -29) | 8);
						} else {
							header[1] &= -29;
						}

						FileFacade.writeSecondary(handleOut, header, 0, 6);
						// Reads the introducer of the block after the extension.
						FileFacade.readBlock(handleIn, blockBuffer, 0, 2);

					} else {

						// insert a new graphic control extension
						header[0] = 33;
						header[1] = -7;
						header[2] = 4;
						header[3] = 0;
						if (selected[currentFrame]) {
							header[3] = (byte) (8);
						}
						header[4] = (byte) ((delays[currentFrame] / 10) %
								0x100);
						header[5] = (byte) ((delays[currentFrame] / 10) /
								0x100);
						header[6] = 0;
						header[7] = 0;
						FileFacade.writeSecondary(handleOut, header, 0, 8);
					}

					boolean isSameColormap = true;

					// previousPalette is copied only for frame 1, so each later frame is compared
					// with the first frame's table.
					if (numCurrentColors != numPreviousColors) {
						isSameColormap = false;
					} else {
						for (int q = 0; q < numPreviousColors * 3; q++) {
							if (palette[q] != previousPalette[q]) {
								isSameColormap = false;
							}
						}
					}

					// Any remaining extensions before the image descriptor (44, 0x2C) are dropped
					// the same way.
					while (blockBuffer[0] != 44) {

						FileFacade.readBlock(handleIn, temp, 0, 1);
						blockSize = AppState.unsigned(temp[0]);
						while (blockSize > 0) {
							FileFacade.readBlock(handleIn, subBlock, 0,
									blockSize);
							FileFacade.readBlock(handleIn, temp, 0, 1);
							blockSize = AppState.unsigned(temp[0]);
						}
						FileFacade.readBlock(handleIn, blockBuffer, 0, 2);
					}

					if (blockBuffer[0] == 44) {

						// image descriptor: use a local color table when the palette differs
						FileFacade.readBlock(handleIn, header, 0, 8);
						if (currentFrame == 0 | isSameColormap) {
							header[7] = (byte) (header[7] & 
									Byte.parseByte("01111000", 2));
						} else {
							header[7] = (byte) (header[7] &
									Byte.parseByte("01111000", 2)
									| (byte) (0x80 | (colorBits - 1)));
						}
						FileFacade.writeSecondary(handleOut, blockBuffer, 0, 2);
						FileFacade.writeSecondary(handleOut, header, 0, 8);

					}

					// The frame's own palette follows the descriptor as its local color table.
					if (currentFrame > 0 & !isSameColormap) {
						FileFacade.writeSecondary(handleOut, palette, 0,
								numCurrentColors * 3);
					}

					// Copies the LZW minimum code size, then the image data sub-blocks through the
					// zero terminator.
					FileFacade.readBlock(handleIn, temp, 0, 1);
					FileFacade.writeSecondary(handleOut, temp, 0, 1);
					FileFacade.readBlock(handleIn, temp, 0, 1);
					FileFacade.writeSecondary(handleOut, temp, 0, 1);
					blockSize = AppState.unsigned(temp[0]);
					while (blockSize > 0) {
						FileFacade.readBlock(handleIn, subBlock, 0,
								blockSize);
						FileFacade.writeSecondary(handleOut, subBlock, 0, blockSize);
						FileFacade.readBlock(handleIn, temp, 0, 1);
						FileFacade.writeSecondary(handleOut, temp, 0, 1);
						blockSize = AppState.unsigned(temp[0]);
					}
					FileFacade.closeFile(handleIn);

				}

				// GIF trailer
				blockBuffer[0] = 0x3B;

				// After the trailer the output is closed, and the done alert names the written
				// file.
				FileFacade.writeSecondary(handleOut, blockBuffer, 0, 1);
				FileFacade.closeSecondary(handleOut);

				Alerts.setItem(AppState.logoImage, Alerts.modeDone,
						Strings.getString( 276),
						Strings.getString( 277),
						Strings.getString( 278),
						Strings.getString( 279),
						outputName,
						Strings.getString( 281));

			} catch (IOException ex) {
				// Close errors are ignored, so the alert naming the failing frame is still shown.
				try {
					FileFacade.closeFile(handleIn);
					FileFacade.closeSecondary(handleOut);
				} catch (IOException io) {
				}
				Alerts.setItem(AppState.logoImage, Alerts.modeEdit,
						Strings.getString( 282),
						Strings.getString( 283),
						Strings.getString( 284),
						Strings.getString( 285),
						(Integer
								.toString((currentFrame +
										1)) +
						".gif"),
						Strings.getString( 286));
			}

			// On success or failure, control returns to the editor.
			AppState.dirty = true;
			AppState.showScreen(TallaVex.editor);
			return;
		}

		if ((keyCode == AppState.middleSoftKey | keyCode == Canvas.KEY_NUM5)) {

			// Numeric box of up to 255 characters, filled with the highlighted frame's delay; OK
			// applies it to that frame and the second command applies it to all frames.
			inputBox = new TextBox(
					Strings.getString( 287), "", 255,
					javax.microedition.lcdui.TextField.NUMERIC);

			inputBox.addCommand(new Command(Strings.getString( 15), Command.OK, 1));

			inputBox.addCommand(new Command(
					Strings.getString( 262),
					Command.ITEM, 2));

			inputBox.setString(Integer
					.toString(delays[PaintWidgets
							.listSelectedIndex(cursor)]));

			inputBox.setCommandListener(this);

			AppState.showScreen(inputBox);
			return;

		}

		if ((keyCode == AppState.keyDown | keyCode == Canvas.KEY_NUM4)) {

			// Every flag is inverted, not just the highlighted one, and the cursor's length and
			// offset are restored as in commandAction.
			for (int i = 0; i < frameCount; i++) {
				selected[i] =
						!selected[i];

				String marker;

				if (selected[i]) {
					marker = "X ";
				} else {
					marker = "";
				}

				itemLabels[i] = ("" + marker +
						Integer.toString((i + 1))
						+ ".gif:" + Integer.toString(delays[i]) +
						Strings.getString( 288));
			}

			int prevCursorLength = cursor.length;
			int prevCursorTop = cursor.offset;
			int visibleLines = (AppState.canvasHeight - 2 *
					PaintWidgets.fontHeightSmall() - 3) /
					PaintWidgets.fontHeightSmall();
			PaintWidgets.setListItems(cursor, itemLabels,
					visibleLines);
			cursor.length = prevCursorLength;
			cursor.offset = prevCursorTop;

			// Back to state 2, so the chrome and list are redrawn at once.
			state = 2;
			repaint();
			serviceRepaints();

		}

	}

}
