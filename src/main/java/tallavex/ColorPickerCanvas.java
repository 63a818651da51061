/*
 * Lets the user pick two colors, either from a 16x16 palette grid or with hue, shade and grey
 * sliders, and hands them back to AppState before showing TallaVex.editor. Key and touch input
 * change the static cursor and slider fields and request a repaint, and paint then draws from
 * those fields. In slider mode it is paint that turns the slider values into selectedIndexA and
 * selectedIndexB, so a commit uses the values from the last paint. Held keys run through a Timer
 * whose KeyRepeatTask calls keyPressed again. A repeat tick fires only after paint has set
 * repeatSkipFlag, so repeats never outpace the screen.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// ColorPickerCanvas -- full-screen color picker and slider editor.
//
// Two modes:
//   Palette mode (default): 16x16 grid of the 256 color indices.
//     Digit keys move the cursor. Center toggles first/second color.
//     Right softkey or 5 takes both colors and returns to the editor.
//     Left softkey hands both colors on and opens the "ced" screen.
//   Slider mode: hue, shade and grey sliders for each of the two colors.
//     Digit 1/3 change the hue, 4/6 the shade, 7/9 the grey level.
//     Center key toggles between the two colors.
//     Right softkey or 5 takes the colors and returns to the editor.
//   The swap key switches between palette mode and slider mode.
public class ColorPickerCanvas extends Canvas implements CommandListener {
	/**
	 * Set when the whole screen must be drawn again, as on first show, a size change or a mode
	 * switch. Paint clears it after drawing the grid or the bars, and on other paints redraws only
	 * cursors, markers and labels over what is already on screen.
	 */
	static boolean needsRedraw;
	static boolean sliderDragged = false;

	static int unusedCounter = 0;
	/**
	 * Shared counters for the loops in paint; they hold no state from one call to the next.
	 */
	static int loopIndex;
	static int rowIndex;
	static int gridLeft;
	/**
	 * Cursor cells from before the last move. Paint draws grey frames here to cover the red and
	 * blue frames left on the old cells.
	 */
	static int savedIndexA;
	static int savedIndexB;
	static int lastKeyCode;
	/**
	 * In palette mode these are grid cells 0..255 for the first and second color. In slider mode
	 * paint overwrites them on every pass with the value built from the sliders, and a commit
	 * replaces them with the converted result.
	 */
	static int selectedIndexA = 0;
	static int selectedIndexB = 255;
	/**
	 * Palette cells kept while slider mode is active and across a commit, so the grid cursor can
	 * return to them.
	 */
	static int storedIndexA = 0;
	static int storedIndexB = 255;

	/**
	 * Exceptions from full-screen mode and from init are swallowed, so the canvas is built even if
	 * either fails.
	 */
	public ColorPickerCanvas() {
		try { this.setFullScreenMode(true); } catch (Exception e) { }
		try { init(); } catch (Exception e) { e.printStackTrace(); }
	}

	private void init() throws Exception {
		needsRedraw = true;
		this.setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d) {
	}

	// ---- cursor helpers (palette mode) ----
	public void stepNext() {
		if (editingFirstPane) {
			if ((selectedIndexA + 1) % 16 == 0) selectedIndexA -= 15;
			else selectedIndexA++;
		} else {
			if ((selectedIndexB + 1) % 16 == 0) selectedIndexB -= 15;
			else selectedIndexB++;
		}
	}

	/**
	 * Moves one column left, wrapping inside the row: 16 becomes 31 and 0 becomes 15.
	 */
	public void stepPrev() {
		if (editingFirstPane) {
			if (selectedIndexA % 16 == 0) selectedIndexA += 15;
			else selectedIndexA--;
		} else {
			if (selectedIndexB % 16 == 0) selectedIndexB += 15;
			else selectedIndexB--;
		}
	}

	/**
	 * Moves one row down and wraps past the bottom row to the top: 250 + 16 = 266, which becomes
	 * 10 in the same column.
	 */
	public void stepRowDown() {
		if (editingFirstPane) {
			selectedIndexA += 16;
			if (selectedIndexA > 255) selectedIndexA -= 256;
		} else {
			selectedIndexB += 16;
			if (selectedIndexB > 255) selectedIndexB -= 256;
		}
	}

	/**
	 * Moves one row up and wraps past the top row to the bottom: 5 - 16 = -11, which becomes 245.
	 */
	public void stepRowUp() {
		if (editingFirstPane) {
			selectedIndexA -= 16;
			if (selectedIndexA < 0) selectedIndexA += 256;
		} else {
			selectedIndexB -= 16;
			if (selectedIndexB < 0) selectedIndexB += 256;
		}
	}

	/**
	 * Must run before a cursor step so that paint can grey out the frame on the cell the cursor
	 * leaves.
	 */
	public void saveCursor() {
		if (editingFirstPane) savedIndexA = selectedIndexA;
		else savedIndexB = selectedIndexB;
	}

	// ---- input ----
	public void keyRepeated(int code) {
		// Starts a repeat only once. It fires keyPressed at once, before repeating is set, so the
		// first slider step uses keyStep 1. The timer then ticks every 150 ms. Further calls are
		// ignored until keyReleased cancels the timer.
		if (!repeating) {
			repeatKeyCode = code;
			repeatCount = 0;
			keyPressed(repeatKeyCode);
			repeating = true;
			repeatTimer = new Timer();
			repeatTask = new KeyRepeatTask(this);
			repeatTimer.schedule(repeatTask, 150L, 150L);
		}
	}

	public void pointerReleased(int x, int y) {
		// keyReleased ignores its argument, so any release ends a repeat.
		keyReleased(PaintWidgets.keyFromPoint(x, y));
		// 2000000 is the code keyFromPoint gives for this point. It asks for a keypad-only repaint
		// through StartupCanvas.keypadOnly, which paint handles first and then returns.
		if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
			StartupCanvas.keypadOnly = true;
			this.repaint();
			this.serviceRepaints();
		}
	}

	// Touch: the point under the finger is mapped to a key code. Digit keys
	// other than 5 repeat while held; the bottom row acts as the soft keys.
	public void pointerPressed(int x, int y) {
		int key = PaintWidgets.keyFromPoint(x, y);
		// Codes 49..57 are the digit keys 1 to 9, so 0 (48) and 5 (53) go to a single keyPressed
		// and never repeat.
		if ((key > 48) & (key <= 57) & (key != 53)) keyRepeated(key);
		else keyPressed(key);

		if ((x < AppState.canvasWidth) & (y < AppState.canvasHeight)) {
			// Bottom row: left part, right part and middle act as the soft keys.
			int softRow = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
			// The soft-key row is one small-font line high. With a width of 240, x below 96 acts
			// as the left soft key, x above 192 as the right one, and anything between as the
			// middle key. The key from keyFromPoint has already been pressed above, so a tap there
			// can count twice.
			if ((y >= softRow) & (x < 2 * AppState.canvasWidth / 5)) {
				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);
			} else if ((y >= softRow) & (x > 4 * AppState.canvasWidth / 5)) {
				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);
			} else if (y >= softRow) {
				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);
			}
		}

		// Same geometry as paint. With a width of 240 the cell width is 235 / 16 = 14, the grid is
		// 224 wide, and gridLeftX = (240 - 224 + 1) / 2 = 8.
		int gridLeftX = (AppState.canvasWidth -
				((AppState.canvasWidth - 5) / 16) * 16 + 1) / 2;
		int gridTop = PaintWidgets.fontHeightSmall() + 6;
		int gridBottomPad = PaintWidgets.fontHeightSmall() + 1;

		int dropIndexA = 0;
		int dropIndexB = 0;

		// Only in palette mode, and only above the soft-key row. The click sets the cursor of
		// whichever color is active.
		if ((!sliderMode) & (x > gridLeftX) & (x < gridLeftX + AppState.canvasWidth - 5) & (y < AppState.canvasHeight - PaintWidgets.fontHeightSmall())) {
			saveCursor();
			// The grid is inset by the title row, so subtract the top padding
			// before converting the pixel position to a palette cell.
			if (editingFirstPane) {
				int cellCol = (x - gridLeftX) / ((AppState.canvasWidth - 5) / 16);
				if (cellCol < 0) cellCol = 0;
				if (cellCol > 15) cellCol = 15;
				// Example: font height 12 and canvas height 320 give gridTop 18 and cell height
				// (320 - 18 - 13) / 16 = 18. A tap at (100, 100) gives column 92 / 14 = 6 and row
				// 81 / 18 = 4, which is cell 70.
				int cellRow = (y - gridTop - 1) / ((AppState.canvasHeight - gridTop - gridBottomPad) / 16);
				if (cellRow < 0) cellRow = 0;
				if (cellRow > 15) cellRow = 15;
				selectedIndexA = cellCol + cellRow * 16;
				// Column and row are already clamped to 0..15, so this keeps the index in 0..255
				// anyway.
				if (selectedIndexA < 0) selectedIndexA = 0;
				if (selectedIndexA > 255) selectedIndexA = 255;
			} else {
				int cellCol = (x - gridLeftX) / ((AppState.canvasWidth - 5) / 16);
				if (cellCol < 0) cellCol = 0;
				if (cellCol > 15) cellCol = 15;
				int cellRow = (y - gridTop - 1) / ((AppState.canvasHeight - gridTop - gridBottomPad) / 16);
				if (cellRow < 0) cellRow = 0;
				if (cellRow > 15) cellRow = 15;
				selectedIndexB = cellCol + cellRow * 16;
				if (selectedIndexB < 0) selectedIndexB = 0;
				if (selectedIndexB > 255) selectedIndexB = 255;
			}
			this.repaint();
			this.serviceRepaints();
		}
	}

	/**
	 * Cancels and drops the timer so that the next keyRepeated call starts a fresh one. The try
	 * block covers a timer that is already cancelled.
	 */
	public void keyReleased(int code) {
		if (repeating) {
			try { repeatTimer.cancel(); } catch (Exception e) { }
			repeatTimer = null;
			repeating = false;
		}
	}

	public void keyPressed(int code) {
		// The fire key switches modes only when AppState.isFullVersion() is true. The call to
		// keyReleased first stops any repeat that is running.
		if ((code == AppState.keyFire) & AppState.isFullVersion()) {
			keyReleased(2000000);
			// Entering slider mode remembers the palette pair; leaving it
			// restores the pair unless in hex mode.
			if (sliderMode) {
				if (!AppState.indexedMode) {
					selectedIndexA = storedIndexA;
					selectedIndexB = storedIndexB;
				}
			} else {
				storedIndexA = selectedIndexA;
				storedIndexB = selectedIndexB;
			}
			sliderMode = !sliderMode;
			// valuesChanged makes the shade bars redraw, and needsRedraw makes the grid or the hue
			// and grey bars redraw on the next paint.
			valuesChanged = true;
			needsRedraw = true;
			this.repaint();
			this.serviceRepaints();
		}

		if ((code == AppState.middleSoftKey) | (code == AppState.keyNum1)) {
			// Only flips which color the keys and the taps act on. Paint shows the matching hint
			// text.
			editingFirstPane = !editingFirstPane;
			valuesChanged = true;
		}

		if ((code == AppState.rightSoftKey) | (code == Canvas.KEY_NUM5)) {
			// Commit. The right soft key or 5 ends the picker from either mode.
			if (AppState.indexedMode) {
				// Hex mode hands the indices back unchanged.
				AppState.colorA = selectedIndexA;
				AppState.colorB = selectedIndexB;
			} else {
				// Otherwise the colors are converted through slot (0, 0),
				// whose previous value is restored afterwards.
				int backupA = 0;
				// The slot's old value is read first and written back last, so slot (0, 0) ends as
				// it began. Each color is written and read back, so AppState.colorA and colorB get
				// the value newSlot returns rather than the raw input. In slider mode the raw
				// input is the value paint built.
				if (sliderMode) {
					backupA = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, selectedIndexA);
					selectedIndexA = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, selectedIndexB);
					selectedIndexB = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, backupA);
					AppState.colorA = selectedIndexA;
					AppState.colorB = selectedIndexB;
				} else {
					// The grid cells are kept in storedIndexA and storedIndexB before
					// selectedIndexA and selectedIndexB are overwritten with converted colors.
					storedIndexA = selectedIndexA;
					storedIndexB = selectedIndexB;
					backupA = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, paletteColor(selectedIndexA));
					selectedIndexA = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, paletteColor(selectedIndexB));
					selectedIndexB = AppState.newSlot(0, 0);
					AppState.setSlot(0, 0, backupA);
					AppState.colorA = selectedIndexA;
					AppState.colorB = selectedIndexB;
				}
			}
			// Flags the editor's data as changed and stops any running repeat before leaving this
			// screen.
			AppState.dirty = true;
			keyReleased(2000000);
			AppState.showScreen(TallaVex.editor);
		} else {

			if (!sliderMode) {
				// The palette branch below only moves the cursor and reads the left soft key.
				// Paint then redraws the frames from the new positions.
				lastKeyCode = code;

				if ((code == AppState.keyMode) & AppState.indexedMode) {
					// Switches the markers that flag palette entries already used in the picture.
					// needsRedraw is set because the markers are drawn only during a full grid
					// redraw.
					showUsedColors = !showUsedColors;
					needsRedraw = true;
					this.repaint();
					this.serviceRepaints();
				}

				// Diagonal keys combine a column step with a row step. From cell 0, key 1 gives
				// stepPrev to 15, then stepRowUp to -1, which wraps to 255.
				if (code == Canvas.KEY_NUM1) { saveCursor(); stepPrev(); stepRowUp(); }
				if (code == Canvas.KEY_NUM7) { saveCursor(); stepPrev(); stepRowDown(); }
				if (code == Canvas.KEY_NUM3) { saveCursor(); stepNext(); stepRowUp(); }
				if (code == Canvas.KEY_NUM9) { saveCursor(); stepNext(); stepRowDown(); }
				if (code == Canvas.KEY_NUM6) { saveCursor(); stepNext(); }
				if (code == Canvas.KEY_NUM4) { saveCursor(); stepPrev(); }
				if (code == Canvas.KEY_NUM8) { saveCursor(); stepRowDown(); }
				if (code == Canvas.KEY_NUM2) { saveCursor(); stepRowUp(); }

				// Hands both palette cells to ColorCanvas, remembers the current screen and sets
				// the menu label before switching screens. It returns early, so no repaint is
				// requested for this canvas.
				if (code == AppState.leftSoftKey) {
					storedIndexA = selectedIndexA;
					storedIndexB = selectedIndexB;
					ColorCanvas.firstSlotIndex = selectedIndexA;
					ColorCanvas.secondSlotIndex = selectedIndexB;
					previousDisplayable = Display.getDisplay(TallaVex.instance).getCurrent();
					AppState.menuLabel = "ced";
					keyReleased(2000000);
					AppState.showScreen(TallaVex.editor);
					return;
				}
			} else {
				// Held keys speed up the slider steps.
				if (repeating) {
					// The repeat task also adds 1 before each call, so the count rises by 2 per
					// tick. The first tick reaches 2 and steps by 5, and later ticks step by 10. A
					// plain press resets to steps of 1.
					repeatCount++;
					if (repeatCount < 3) keyStep = 5;
					else keyStep = 10;
					sliderDragged = false;
					valuesChanged = false;
				} else {
					keyStep = 1;
					repeatCount = 0;
				}

				// Slider values stay in 0..255, but they jump to the far end instead of wrapping
				// by the remainder: 2 - 5 gives -3, which becomes 255.
				if (code == Canvas.KEY_NUM1) {
					valuesChanged = true;
					// Keys 1 and 3 move the hue of the active color. Mode 0 selects hue and shade
					// as the source of that color.
					if (editingFirstPane) { sliderModeA = 0;
					hueSliderA -= keyStep;
					if (hueSliderA < 0) hueSliderA = 255; } else { sliderModeB = 0;
					channelSliderA -= keyStep;
					if (channelSliderA < 0) channelSliderA = 255; }
				}
				if (code == Canvas.KEY_NUM3) {
					// Only hue changes set valuesChanged, because the shade bars are drawn from
					// the hues and must be redrawn.
					valuesChanged = true;
					if (editingFirstPane) { sliderModeA = 0;
					hueSliderA += keyStep;
					if (hueSliderA > 255) hueSliderA = 0; } else { sliderModeB = 0;
					channelSliderA += keyStep;
					if (channelSliderA > 255) channelSliderA = 0; }
				}
				// Keys 4 and 6 move the shade. The shade bars themselves do not change, so no bar
				// redraw is requested.
				if (code == Canvas.KEY_NUM4) {
					if (editingFirstPane) { sliderModeA = 0;
					hueSliderB -= keyStep;
					if (hueSliderB < 0) hueSliderB = 255; } else { sliderModeB = 0;
					channelSliderB -= keyStep;
					if (channelSliderB < 0) channelSliderB = 255; }
				}
				if (code == Canvas.KEY_NUM6) {
					if (editingFirstPane) { sliderModeA = 0;
					hueSliderB += keyStep;
					if (hueSliderB > 255) hueSliderB = 0; } else { sliderModeB = 0;
					channelSliderB += keyStep;
					if (channelSliderB > 255) channelSliderB = 0; }
				}
				if (code == KEY_NUM7) {
					// Keys 7 and 9 move the grey level. Mode 1 makes the color a plain grey taken
					// from this slider.
					if (editingFirstPane) { sliderModeA = 1;
					lightnessSliderA -= keyStep;
					if (lightnessSliderA < 0) lightnessSliderA = 255; } else { sliderModeB = 1;
					channelSliderC -= keyStep;
					if (channelSliderC < 0) channelSliderC = 255; }
				}
				if (code == KEY_NUM9) {
					if (editingFirstPane) { sliderModeA = 1;
					lightnessSliderA += keyStep;
					if (lightnessSliderA > 255) lightnessSliderA = 0; } else { sliderModeB = 1;
					channelSliderC += keyStep;
					if (channelSliderC > 255) channelSliderC = 0; }
				}
			}

			this.repaint();
			this.serviceRepaints();
		}
	}

	static boolean editingFirstPane;

	// ---- helpers ----
	static String toHexString(int rgb) {
		// Example: red 10, green 255, blue 0 give "0A", "FF" and "00", so the result is "0AFF00".
		// Each single digit is padded to two.
		String result = "";
		String hexRed = Integer.toHexString(AppState.redof(rgb)).toUpperCase();
		String hexGreen = Integer.toHexString(AppState.greenof(rgb)).toUpperCase();
		String hexBlue = Integer.toHexString(AppState.blueof(rgb)).toUpperCase();
		if (hexRed.length() == 1) hexRed = "0" + hexRed;
		if (hexGreen.length() == 1) hexGreen = "0" + hexGreen;
		if (hexBlue.length() == 1) hexBlue = "0" + hexBlue;
		result = hexRed + hexGreen + hexBlue;
		return result;
	}

	static String hintText = "";
	/**
	 * One flag per palette entry, set while the picture's paletteIndices are scanned. Only read
	 * when showUsedColors is true.
	 */
	static boolean[] usedColorFlags;
	static boolean showUsedColors = false;

	/**
	 * Step size for slider keys: 1 for a plain press, 5 or 10 while a key repeats.
	 */
	static int keyStep = 1;
	static boolean sliderMode = false;
	static boolean firstPaint = true;
	static boolean valuesChanged = false;
	static Image backgroundImage;

	/**
	 * Sliders for the first color: hue (hueSliderA), shade (hueSliderB) and grey
	 * (lightnessSliderA). sliderModeA picks hue and shade (0) or grey (1).
	 */
	static int hueSliderA = 0;
	static int hueSliderB = 0;
	static int lightnessSliderA = 0;
	static int sliderModeA = 0;

	/**
	 * Sliders for the second color: hue, shade and grey, in that order, with sliderModeB as the
	 * selector.
	 */
	static int channelSliderA = 0;
	static int channelSliderB = 0;
	static int channelSliderC = 0;
	static int sliderModeB = 0;

	/**
	 * Results of hueToRgb. Each call overwrites them, so callers read them right away or copy them
	 * to the saved fields.
	 */
	static int outRed;
	static int outGreen;
	static int outBlue;
	/**
	 * Copy of the second color's hue, kept while hueToRgb runs again for the first color.
	 */
	static int savedRed;
	static int savedGreen;
	static int savedBlue;

	// ---- hue to RGB ----
	static int sliderTrackWidth;
	/**
	 * Height of the bar area, set in a full slider redraw and reused on later paints to place the
	 * shade bars and the markers.
	 */
	static int sliderTrackHeight;

	/**
	 * Splits 0..total into six equal segments around the color wheel, so total must be at least 6,
	 * or total / 6 is zero and the division throws. Example with total 255: a segment is 42 wide,
	 * and position 21 gives red 255, green 21 * 255 / 42 = 127, blue 0.
	 */
	static void hueToRgb(int position, int total) {
		if (position < total / 6) {
			outRed = 255; outGreen = position * 255 / (total / 6); outBlue = 0;
		}
		if (position >= total / 6 & position < total / 3) {
			outRed = (total / 6 - (position - total / 6)) * 255 / (total / 6); outGreen = 255; outBlue = 0;
		}
		if (position >= total / 3 & position < total / 2) {
			outRed = 0; outGreen = 255; outBlue = (position - total / 3) * 255 / (total / 6);
		}
		if (position >= total / 2 & position < total * 2 / 3) {
			outRed = 0; outGreen = (total / 6 - (position - total / 2)) * 255 / (total / 6); outBlue = 255;
		}
		if (position >= total * 2 / 3 & position < total * 5 / 6) {
			outRed = (position - total * 2 / 3) * 255 / (total / 6); outGreen = 0; outBlue = 255;
		}
		if (position >= total * 5 / 6) {
			outRed = 255; outGreen = 0; outBlue = (total / 6 - (position - total * 5 / 6)) * 255 / (total / 6);
		}
		// The clamps catch overshoot from integer rounding. Position 255 falls in the last
		// segment, which starts at 212, so blue = (42 - 43) * 255 / 42 = -6, which becomes 0.
		if (outRed < 0) outRed = 0; if (outGreen < 0) outGreen = 0; if (outBlue < 0) outBlue = 0;
		if (outRed > 255) outRed = 255; if (outGreen > 255) outGreen = 255; if (outBlue > 255) outBlue = 255;
	}

	/**
	 * Timer and task for one held key. They belong to this instance, unlike the static repeat
	 * state below.
	 */
	Timer repeatTimer;
	KeyRepeatTask repeatTask;
	static int repeatKeyCode = 0;
	/**
	 * Set at the end of each paint and cleared by the repeat task before it fires, so at most one
	 * repeat runs per completed paint.
	 */
	static boolean repeatSkipFlag = false;
	static boolean repeating = false;
	static int repeatCount;

	// ---- palette color ----
	static int paletteColor(int index) {
		// Index bits give 8 hue groups, 8 levels and 4 levels. 7 * 3643 / 100 = 255 and 3 * 85 =
		// 255, so each part spans 0..255. Example: index 70 gives 2, 1 and 2, so makeColor(255,
		// 72, 36, 170).
		hueIndex = index / 32;
		satIndex = index % 32 / 4;
		valIndex = index % 4;
		return AppState.makeColor(255, hueIndex * 3643 / 100, satIndex * 3643 / 100, valIndex * 85);
	}

	/**
	 * Screen that was showing when the left soft key opened the other screen.
	 */
	static Displayable previousDisplayable = null;

	static int tempX;
	static int hueIndex;
	static int satIndex;
	static int valIndex;

	// ---- paint ----
	protected void paint(Graphics g) {
		// A keypad-only request draws just the keypad and returns, leaving the rest of the screen
		// as it is.
		if (StartupCanvas.keypadOnly) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}

		// When the size changes, AppState's dimensions are refreshed and everything is redrawn,
		// because all the layout is derived from canvasWidth and canvasHeight.
		if ((AppState.lastWidth != this.getWidth()) | (AppState.lastHeight != this.getHeight())) {
			AppState.resize(this.getWidth(), this.getHeight());
			needsRedraw = true;
		}

		PaintWidgets.drawKeypad(g);

		// In hex mode, slider mode is left when no slot is ready.
		if ((needsRedraw & sliderMode) && AppState.indexedMode && !AppState.isFullVersion()) {
			sliderMode = false;
		}

		if (!sliderMode) {
			int gridTop = PaintWidgets.fontHeightSmall() + 6;
			int gridBottom = PaintWidgets.fontHeightSmall() + 1;
			// A gap of 1/80 of the width is left between cells. With a width of 240 the inset is 3
			// and each frame is 2 pixels thick.
			int inset = AppState.canvasWidth / 80;
			int insetHalf = inset / 2;

			if (needsRedraw) {
				// Full redraw of the title and the 16x16 palette grid.
				{
					needsRedraw = false;
					// When firstPaint is set, a full redraw makes the first color the active one
					// again.
					if (!firstPaint) firstPaint = true;
					else editingFirstPane = true;

					PaintWidgets.drawTitleBarIcon(g, Strings.getString(197), backgroundImage);

					// Cell width first, then the left margin that centres 16 cells, the same sums
					// as in pointerPressed.
					this.gridLeft = (AppState.canvasWidth - 5) / 16;
					this.gridLeft = (AppState.canvasWidth - this.gridLeft * 16 + 1) / 2;
					// After a full redraw the old frames are gone, so the saved cells match the
					// current ones and no stale grey frame is drawn.
					savedIndexA = selectedIndexA;
					savedIndexB = selectedIndexB;

					// A used-entry marker is about a third of a cell high, at least 1. With a
					// height of 320 and font 12: (320 - 30) / 16 = 18, and (18 - 1) / 3 = 5.
					int markHeight = ((AppState.canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6) / 16 - 1) / 3;
					if (markHeight < 1) markHeight = 1;

					if (showUsedColors) {
						// Clears all 256 flags, then marks every index found in the picture grid.
						// toUnsignedByte maps stored values to 0..255.
						for (loopIndex = 0; loopIndex < 256; loopIndex++) usedColorFlags[loopIndex] = false;
						for (rowIndex = 0; rowIndex < AppState.gridHeight; rowIndex++)
							for (loopIndex = 0; loopIndex < AppState.gridWidth; loopIndex++)
								usedColorFlags[AppState.toUnsignedByte(AppState.paletteIndices[loopIndex][rowIndex])] = true;
					}

					for (rowIndex = 0; rowIndex < 16; rowIndex++) {
						for (loopIndex = 0; loopIndex < 16; loopIndex++) {
							// In hex mode the grid shows the program's own palette through
							// paletteToRgb. Otherwise it shows the colors built by paletteColor.
							if (AppState.indexedMode) g.setColor(AppState.paletteToRgb(rowIndex * 16 + loopIndex));
							else g.setColor(paletteColor(rowIndex * 16 + loopIndex));
							g.fillRect(this.gridLeft + insetHalf + (AppState.canvasWidth - 5) / 16 * loopIndex,
									gridTop + 1 + insetHalf + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16),
									(AppState.canvasWidth - 5) / 16 - inset,
									(AppState.canvasHeight - gridTop - gridBottom) / 16 - inset);
							// A marked entry gets a light grey strip across the top of its cell
							// with a black 1-pixel tick at each side.
							if (showUsedColors & usedColorFlags[rowIndex * 16 + loopIndex]) {
								g.setColor(196, 196, 196);
								g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex,
										gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16),
										(AppState.canvasWidth - 5) / 16 - 1, markHeight);
								g.setColor(0, 0, 0);
								g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex,
										gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16), 1, markHeight);
								g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex + (AppState.canvasWidth - 5) / 16 - 2,
										gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16), 1, markHeight);
							}
						}
					}
				}
			}

			// On Sony Ericsson devices the grid is redrawn on every paint.
			if (StartupCanvas.deviceModel == "-=Sony Ericsson=-") {
				// Repeats the full grid drawing on every paint, but leaves needsRedraw and the
				// saved cells unchanged.
				PaintWidgets.drawTitleBarIcon(g, Strings.getString(197), backgroundImage);
				this.gridLeft = (AppState.canvasWidth - 5) / 16;
				this.gridLeft = (AppState.canvasWidth - this.gridLeft * 16 + 1) / 2;
				int markHeight2 = ((AppState.canvasHeight - PaintWidgets.fontHeightSmall() * 2 - 6) / 16 - 1) / 3;
				if (markHeight2 < 1) markHeight2 = 1;
				if (showUsedColors) {
					for (loopIndex = 0; loopIndex < 256; loopIndex++) usedColorFlags[loopIndex] = false;
					for (rowIndex = 0; rowIndex < AppState.gridHeight; rowIndex++)
						for (loopIndex = 0; loopIndex < AppState.gridWidth; loopIndex++)
							usedColorFlags[AppState.toUnsignedByte(AppState.paletteIndices[loopIndex][rowIndex])] = true;
				}
				for (rowIndex = 0; rowIndex < 16; rowIndex++) {
					for (loopIndex = 0; loopIndex < 16; loopIndex++) {
						if (AppState.indexedMode) g.setColor(AppState.paletteToRgb(rowIndex * 16 + loopIndex));
						else g.setColor(paletteColor(rowIndex * 16 + loopIndex));
						g.fillRect(this.gridLeft + insetHalf + (AppState.canvasWidth - 5) / 16 * loopIndex,
								gridTop + 1 + insetHalf + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16),
								(AppState.canvasWidth - 5) / 16 - inset,
								(AppState.canvasHeight - gridTop - gridBottom) / 16 - inset);
						if (showUsedColors & usedColorFlags[rowIndex * 16 + loopIndex]) {
							g.setColor(196, 196, 196);
							g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex,
									gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16),
									(AppState.canvasWidth - 5) / 16 - 1, markHeight2);
							g.setColor(0, 0, 0);
							g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex,
									gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16), 1, markHeight2);
							g.fillRect(this.gridLeft + (AppState.canvasWidth - 5) / 16 * loopIndex + (AppState.canvasWidth - 5) / 16 - 2,
									gridTop + 1 + rowIndex * ((AppState.canvasHeight - gridTop - gridBottom) / 16), 1, markHeight2);
						}
					}
				}
			}

			// Title shows the active color as hex; in hex mode its index too.
			String posText = "";
			if (AppState.indexedMode) {
				// In hex mode the title shows the index in decimal and the index passed through
				// toHexString. Otherwise it shows the hex form of the palette color.
				if (editingFirstPane) posText = Integer.toString(selectedIndexA) + " " + toHexString(selectedIndexA);
				else posText = Integer.toString(selectedIndexB) + " " + toHexString(selectedIndexB);
			} else {
				if (editingFirstPane) posText = toHexString(paletteColor(selectedIndexA));
				else posText = toHexString(paletteColor(selectedIndexB));
			}
			PaintWidgets.drawTitleBarIconAlt(g, posText, backgroundImage);

			// The middle soft key label names the color that is active now.
			if (editingFirstPane) hintText = Strings.getString(198);
			else hintText = Strings.getString(199);
			if (AppState.indexedMode) {
				PaintWidgets.drawSoftKeysThree(g, Strings.getString(200), true, hintText, true, Strings.getString(15), true);
			} else {
				PaintWidgets.drawSoftKeysThree(g, Strings.getString(565), true, hintText, true, Strings.getString(15), true);
			}

			// Grey frames on the previous cursor cells, red and blue on the current ones.
			g.setColor(196, 196, 196);
			// Draws insetHalf + 1 nested rectangles, each 1 pixel smaller per side, to make a
			// thick frame on the cell border.
			for (loopIndex = 0; loopIndex <= insetHalf; loopIndex++) {
				g.drawRect(this.gridLeft - 1 + (AppState.canvasWidth - 5) / 16 * (savedIndexA % 16) + loopIndex,
						gridTop + (AppState.canvasHeight - gridTop - gridBottom) / 16 * (savedIndexA / 16) + loopIndex,
						(AppState.canvasWidth - 5) / 16 - loopIndex * 2,
						(AppState.canvasHeight - gridTop - gridBottom) / 16 - loopIndex * 2);
			}
			for (loopIndex = 0; loopIndex <= insetHalf; loopIndex++) {
				g.drawRect(this.gridLeft - 1 + (AppState.canvasWidth - 5) / 16 * (savedIndexB % 16) + loopIndex,
						gridTop + (AppState.canvasHeight - gridTop - gridBottom) / 16 * (savedIndexB / 16) + loopIndex,
						(AppState.canvasWidth - 5) / 16 - loopIndex * 2,
						(AppState.canvasHeight - gridTop - gridBottom) / 16 - loopIndex * 2);
			}
			// Grey frames go first, so when a saved cell equals a current one the red or blue
			// frame wins.
			g.setColor(255, 0, 0);
			for (loopIndex = 0; loopIndex <= insetHalf; loopIndex++) {
				g.drawRect(this.gridLeft - 1 + (AppState.canvasWidth - 5) / 16 * (selectedIndexA % 16) + loopIndex,
						gridTop + (AppState.canvasHeight - gridTop - gridBottom) / 16 * (selectedIndexA / 16) + loopIndex,
						(AppState.canvasWidth - 5) / 16 - loopIndex * 2,
						(AppState.canvasHeight - gridTop - gridBottom) / 16 - loopIndex * 2);
			}
			// When both colors share a cell, the blue frame is dotted so the red one shows
			// through.
			if (selectedIndexA == selectedIndexB) g.setStrokeStyle(Graphics.DOTTED);
			g.setColor(0, 0, 255);
			for (loopIndex = 0; loopIndex <= insetHalf; loopIndex++) {
				g.drawRect(this.gridLeft - 1 + (AppState.canvasWidth - 5) / 16 * (selectedIndexB % 16) + loopIndex,
						gridTop + (AppState.canvasHeight - gridTop - gridBottom) / 16 * (selectedIndexB / 16) + loopIndex,
						(AppState.canvasWidth - 5) / 16 - loopIndex * 2,
						(AppState.canvasHeight - gridTop - gridBottom) / 16 - loopIndex * 2);
			}
			// Resets the stroke so the dotted style does not carry into later drawing.
			g.setStrokeStyle(Graphics.SOLID);

		} else {
			// Slider mode: a hue bar, two shade bars and a grey bar, with a
			// preview panel on the right.
			int gridTop = PaintWidgets.fontHeightSmall() + 10;
			int gridBottom = PaintWidgets.fontHeightSmall() + 1;
			// Marker size scales with the bar area. With a height of 320 and font 12: (320 - 13 -
			// 22 - 5) / 30 = 9, so markerHalf is 4. The floor of 2 keeps markerHalf at least 1.
			int markerOffset = ((AppState.canvasHeight - gridBottom - gridTop - 5) / 30);
			if (markerOffset < 2) markerOffset = 2;
			int markerHalf = markerOffset / 2;
			markerHalf = (markerHalf == 0) ? 1 : markerHalf;
			markerHalf = (markerHalf / 2 == 0) ? 1 : markerHalf;
			// The right column is wide enough for a three-digit slider value.
			int swatchWidth = PaintWidgets.stringWidthSmall("255") + 5;

			if (needsRedraw) {
				// Full redraw: title, hue bar and grey bar.
				{
					needsRedraw = false;
					// A full redraw returns to the first color and forces the shade bars to redraw
					// as well.
					editingFirstPane = true;
					valuesChanged = true;

					PaintWidgets.drawTitleBarIcon(g, Strings.getString(197), backgroundImage);
					this.sliderTrackWidth = AppState.canvasWidth - swatchWidth;
					outRed = 0; outGreen = 0; outBlue = 0;

					this.sliderTrackHeight = AppState.canvasHeight - gridBottom - gridTop - 5;
					// One column per x from 4: the hue bar in the top third and the grey ramp in
					// the bottom third. Colors pass through rgbValue and paletteToRgb, the same
					// path as the chosen colors, so the bars show what those calls produce.
					for (loopIndex = 4; loopIndex <= this.sliderTrackWidth + 4; loopIndex++) {
						int sample = loopIndex - 4;
						hueToRgb(sample, this.sliderTrackWidth);
						g.setColor(AppState.paletteToRgb(AppState.rgbValue(outRed, outGreen, outBlue)));
						g.drawLine(loopIndex, gridTop, loopIndex, gridTop + this.sliderTrackHeight / 3);
						outRed = 128; outGreen = 128; outBlue = 128;
						// Ramp: black to grey 128 over the first half, then grey 128 to white over
						// the second half.
						if (sample < this.sliderTrackWidth / 2)
							g.setColor(AppState.paletteToRgb(AppState.rgbValue(
									outRed * sample / (this.sliderTrackWidth / 2),
									outGreen * sample / (this.sliderTrackWidth / 2),
									outBlue * sample / (this.sliderTrackWidth / 2))));
						else
							g.setColor(AppState.paletteToRgb(AppState.rgbValue(
									outRed + (sample - this.sliderTrackWidth / 2) * (255 - outRed) / (this.sliderTrackWidth / 2),
									outGreen + (sample - this.sliderTrackWidth / 2) * (255 - outGreen) / (this.sliderTrackWidth / 2),
									outBlue + (sample - this.sliderTrackWidth / 2) * (255 - outBlue) / (this.sliderTrackWidth / 2))));
						g.drawLine(loopIndex, gridTop + 2 * this.sliderTrackHeight / 3, loopIndex, gridTop + this.sliderTrackHeight);
					}
				}
			}

			if (editingFirstPane) hintText = Strings.getString(198);
			else hintText = Strings.getString(199);
			PaintWidgets.drawSoftKeysThree(g, "", true, hintText, true, Strings.getString(15), true);

			// The second color's hue is computed first and copied, because the next call
			// overwrites outRed, outGreen and outBlue.
			hueToRgb(channelSliderA, 255);
			savedRed = outRed; savedGreen = outGreen; savedBlue = outBlue;
			hueToRgb(hueSliderA, 255);

			// Later paints use a narrower track than the full redraw, which leaves room for the
			// preview column.
			this.sliderTrackWidth = AppState.canvasWidth - 4 - swatchWidth - 3;

			// The shade bars are redrawn only when a hue or the mode has changed. The band from
			// 1/3 to 1/2 is the first color's shade, and the band from 1/2 to 2/3 is the second's.
			if (valuesChanged) {
				for (loopIndex = 4; loopIndex <= this.sliderTrackWidth + 4; loopIndex++) {
					int sample = loopIndex - 4;
					// Dividing the second half by width - width / 2 makes an odd width end at
					// white. With width 201: 100 + 101 = 201, and the last column gets 255.
					if (sample < this.sliderTrackWidth / 2)
						g.setColor(AppState.paletteToRgb(AppState.rgbValue(
								outRed * sample / (this.sliderTrackWidth / 2),
								outGreen * sample / (this.sliderTrackWidth / 2),
								outBlue * sample / (this.sliderTrackWidth / 2))));
					else
						g.setColor(AppState.paletteToRgb(AppState.rgbValue(
								outRed + (sample - this.sliderTrackWidth / 2) * (255 - outRed) / (this.sliderTrackWidth - this.sliderTrackWidth / 2),
								outGreen + (sample - this.sliderTrackWidth / 2) * (255 - outGreen) / (this.sliderTrackWidth - this.sliderTrackWidth / 2),
								outBlue + (sample - this.sliderTrackWidth / 2) * (255 - outBlue) / (this.sliderTrackWidth - this.sliderTrackWidth / 2))));
					g.drawLine(loopIndex, gridTop + this.sliderTrackHeight / 3, loopIndex, gridTop + this.sliderTrackHeight / 2);
					if (sample < this.sliderTrackWidth / 2)
						g.setColor(AppState.paletteToRgb(AppState.rgbValue(
								savedRed * sample / (this.sliderTrackWidth / 2),
								savedGreen * sample / (this.sliderTrackWidth / 2),
								savedBlue * sample / (this.sliderTrackWidth / 2))));
					else
						g.setColor(AppState.paletteToRgb(AppState.rgbValue(
								savedRed + (sample - this.sliderTrackWidth / 2) * (255 - savedRed) / (this.sliderTrackWidth - this.sliderTrackWidth / 2),
								savedGreen + (sample - this.sliderTrackWidth / 2) * (255 - savedGreen) / (this.sliderTrackWidth - this.sliderTrackWidth / 2),
								savedBlue + (sample - this.sliderTrackWidth / 2) * (255 - savedBlue) / (this.sliderTrackWidth - this.sliderTrackWidth / 2))));
					g.drawLine(loopIndex, gridTop + this.sliderTrackHeight / 2, loopIndex, gridTop + 2 * this.sliderTrackHeight / 3);
				}
			}

			// Cleared here, so the shade bars are not redrawn on the next paint unless a key sets
			// the flag again.
			valuesChanged = false;

			// Builds the first color. Shade below 128 darkens the hue toward black, and shade 128
			// or more blends it toward white. Hue 0 is (255, 0, 0). Shade 64 gives (127, 0, 0),
			// and shade 192 gives (255, 127, 127).
			if (sliderModeA == 0) {
				hueToRgb(hueSliderA, 255);
				if (hueSliderB < 128)
					selectedIndexA = AppState.toUnsignedByte(AppState.rgbValue(
							outRed * hueSliderB / 128, outGreen * hueSliderB / 128, outBlue * hueSliderB / 128));
				else
					selectedIndexA = AppState.toUnsignedByte(AppState.rgbValue(
							outRed + (hueSliderB - 128) * (255 - outRed) / 128,
							outGreen + (hueSliderB - 128) * (255 - outGreen) / 128,
							outBlue + (hueSliderB - 128) * (255 - outBlue) / 128));
			} else {
				// In grey mode all three channels take the grey slider value.
				selectedIndexA = AppState.toUnsignedByte(AppState.rgbValue(lightnessSliderA, lightnessSliderA, lightnessSliderA));
			}

			// Same sum for the second color, using its own hue, shade and grey sliders.
			if (sliderModeB == 0) {
				hueToRgb(channelSliderA, 255);
				if (channelSliderB < 128)
					selectedIndexB = AppState.toUnsignedByte(AppState.rgbValue(
							outRed * channelSliderB / 128, outGreen * channelSliderB / 128, outBlue * channelSliderB / 128));
				else
					selectedIndexB = AppState.toUnsignedByte(AppState.rgbValue(
							outRed + (channelSliderB - 128) * (255 - outRed) / 128,
							outGreen + (channelSliderB - 128) * (255 - outGreen) / 128,
							outBlue + (channelSliderB - 128) * (255 - outBlue) / 128));
			} else {
				selectedIndexB = AppState.toUnsignedByte(AppState.rgbValue(channelSliderC, channelSliderC, channelSliderC));
			}

			// Fills the right column in grey, clearing the old numbers and swatches before they
			// are drawn again.
			g.setColor(196, 196, 196);
			g.fillRect(AppState.canvasWidth - swatchWidth - 2, gridTop, swatchWidth, AppState.canvasHeight - gridTop - gridBottom);
			g.setColor(AppState.paletteToRgb(selectedIndexB));
			// Preview swatches: second color at the bottom, first color above it.
			g.fillRect(AppState.canvasWidth - swatchWidth + markerHalf + 1, AppState.canvasHeight - gridBottom * 2,
					swatchWidth - 4 - markerHalf, gridBottom - 2);
			g.setColor(160, 160, 255);
			g.drawRect(AppState.canvasWidth - swatchWidth + markerHalf, AppState.canvasHeight - gridBottom * 2 - 1,
					swatchWidth - 2 - markerHalf, gridBottom - 1);
			g.setColor(AppState.paletteToRgb(selectedIndexA));
			g.fillRect(AppState.canvasWidth - swatchWidth + markerHalf + 1, AppState.canvasHeight - gridBottom * 3,
					swatchWidth - 4 - markerHalf, gridBottom - 2);
			g.setColor(160, 160, 255);
			g.drawRect(AppState.canvasWidth - swatchWidth + markerHalf, AppState.canvasHeight - gridBottom * 3 - 1,
					swatchWidth - 2 - markerHalf, gridBottom - 1);

			// The title shows both values: labels and decimal indices in hex mode, otherwise the
			// two values in hex form.
			if (AppState.indexedMode) {
				PaintWidgets.drawTitleBarIconAlt(g, Strings.getString(198) + ":" +
						Integer.toString(AppState.toUnsignedByte(selectedIndexA)) + " " + Strings.getString(199) + ":" +
						Integer.toString(AppState.toUnsignedByte(selectedIndexB)), backgroundImage);
			} else {
				PaintWidgets.drawTitleBarIconAlt(g, toHexString(selectedIndexA) + "/" + toHexString(selectedIndexB), backgroundImage);
			}

			// Clears the four strips where markers sit, at the top, at 1/3, at 2/3 and at the
			// bottom, so old markers vanish without redrawing the bars.
			g.setColor(196, 196, 196);
			g.fillRect(4 - markerHalf, gridTop, this.sliderTrackWidth + markerOffset + 1, markerOffset + 1);
			g.setColor(196, 196, 196);
			g.fillRect(4 - markerHalf, gridTop - markerOffset + 1 + this.sliderTrackHeight / 3, this.sliderTrackWidth + markerOffset + 1, markerOffset * 2);
			g.setColor(196, 196, 196);
			g.fillRect(4 - markerHalf, gridTop - markerOffset + 1 + 2 * this.sliderTrackHeight / 3, this.sliderTrackWidth + markerOffset + 1, markerOffset * 2);
			g.setColor(196, 196, 196);
			g.fillRect(4 - markerHalf, gridTop - markerOffset + 1 + this.sliderTrackHeight, this.sliderTrackWidth + markerOffset + 1, markerOffset + 1);
			g.setColor(255, 255, 255);
			g.drawLine(1, 1, 1, gridTop + this.sliderTrackHeight + 1);

			// Triangle markers above (first color) and below (second color)
			// the bars show the slider positions.
			if (sliderModeA == 0) {
				// A marker's x is 4 + value * width / 255. With width 200 and value 128: 4 + 25600
				// / 255 = 104. The first color's triangles point down from the top edge of the bar
				// they control.
				int l1 = 4 + hueSliderA * this.sliderTrackWidth / 255 - markerHalf;
				int t1 = markerOffset + gridTop - markerOffset;
				int r1 = 4 + hueSliderA * this.sliderTrackWidth / 255 + markerHalf;
				int cx1 = 4 + hueSliderA * this.sliderTrackWidth / 255;
				int bY1 = markerOffset + gridTop;
				g.setColor(255, 100, 50);
				for (loopIndex = l1 + 1; loopIndex <= r1 - 1; loopIndex++) g.drawLine(loopIndex, t1, cx1, bY1);
				g.setColor(127, 50, 25);
				// Dark outline around the filled triangle: both slanted sides and the flat top.
				g.drawLine(l1, t1, cx1, bY1); g.drawLine(r1, t1, cx1, bY1); g.drawLine(l1, t1, r1, t1);

				int l2 = 4 + hueSliderB * this.sliderTrackWidth / 255 - markerHalf;
				int t2 = markerOffset + gridTop + this.sliderTrackHeight / 3 - markerOffset;
				int r2 = 4 + hueSliderB * this.sliderTrackWidth / 255 + markerHalf;
				int cx2 = 4 + hueSliderB * this.sliderTrackWidth / 255;
				int bY2 = markerOffset + gridTop + this.sliderTrackHeight / 3;
				g.setColor(255, 100, 50);
				for (loopIndex = l2 + 1; loopIndex <= r2 - 1; loopIndex++) g.drawLine(loopIndex, t2, cx2, bY2);
				g.setColor(127, 50, 25);
				g.drawLine(l2, t2, cx2, bY2); g.drawLine(r2, t2, cx2, bY2); g.drawLine(l2, t2, r2, t2);
			} else {
				// In grey mode only the grey marker is drawn for the first color, below the 2/3
				// line.
				int l3 = 4 + lightnessSliderA * this.sliderTrackWidth / 255 - markerHalf;
				int t3 = markerOffset + gridTop + 2 * this.sliderTrackHeight / 3 - markerOffset;
				int r3 = 4 + lightnessSliderA * this.sliderTrackWidth / 255 + markerHalf;
				int cx3 = 4 + lightnessSliderA * this.sliderTrackWidth / 255;
				int bY3 = markerOffset + gridTop + 2 * this.sliderTrackHeight / 3;
				g.setColor(255, 100, 50);
				for (loopIndex = l3 + 1; loopIndex <= r3 - 1; loopIndex++) g.drawLine(loopIndex, t3, cx3, bY3);
				g.setColor(127, 50, 25);
				g.drawLine(l3, t3, cx3, bY3); g.drawLine(r3, t3, cx3, bY3); g.drawLine(l3, t3, r3, t3);
			}

			// The second color's triangles point up from the bottom edge of their bar: hue at 1/3,
			// shade at 2/3, and grey at the bottom in grey mode.
			if (sliderModeB == 0) {
				int l4 = 4 + channelSliderA * this.sliderTrackWidth / 255 - markerHalf;
				int b4 = this.sliderTrackHeight / 3 + gridTop + 1;
				int r4 = 4 + channelSliderA * this.sliderTrackWidth / 255 + markerHalf;
				int cx4 = 4 + channelSliderA * this.sliderTrackWidth / 255;
				int t4 = this.sliderTrackHeight / 3 + gridTop + 0 - markerOffset + 1;
				g.setColor(50, 100, 255);
				for (loopIndex = l4 + 1; loopIndex <= r4 - 1; loopIndex++) g.drawLine(loopIndex, b4, cx4, t4);
				g.setColor(25, 50, 127);
				g.drawLine(l4, b4, cx4, t4); g.drawLine(r4, b4, cx4, t4); g.drawLine(l4, b4, r4, b4);

				int l5 = 4 + channelSliderB * this.sliderTrackWidth / 255 - markerHalf;
				int b5 = 2 * this.sliderTrackHeight / 3 + gridTop + 1;
				int r5 = 4 + channelSliderB * this.sliderTrackWidth / 255 + markerHalf;
				int cx5 = 4 + channelSliderB * this.sliderTrackWidth / 255;
				int t5 = 2 * this.sliderTrackHeight / 3 + gridTop + 0 - markerOffset + 1;
				g.setColor(50, 100, 255);
				for (loopIndex = l5 + 1; loopIndex <= r5 - 1; loopIndex++) g.drawLine(loopIndex, b5, cx5, t5);
				g.setColor(25, 50, 127);
				g.drawLine(l5, b5, cx5, t5); g.drawLine(r5, b5, cx5, t5); g.drawLine(l5, b5, r5, b5);
			} else {
				int l6 = 4 + channelSliderC * this.sliderTrackWidth / 255 - markerHalf;
				int b6 = this.sliderTrackHeight + gridTop + 1;
				int r6 = 4 + channelSliderC * this.sliderTrackWidth / 255 + markerHalf;
				int cx6 = 4 + channelSliderC * this.sliderTrackWidth / 255;
				int t6 = this.sliderTrackHeight + gridTop + 0 - markerOffset + 1;
				g.setColor(50, 100, 255);
				for (loopIndex = l6 + 1; loopIndex <= r6 - 1; loopIndex++) g.drawLine(loopIndex, b6, cx6, t6);
				g.setColor(25, 50, 127);
				g.drawLine(l6, b6, cx6, t6); g.drawLine(r6, b6, cx6, t6); g.drawLine(l6, b6, r6, b6);
			}

			// Prints the active color's values in the right column: hue and shade, or only the
			// grey level.
			if (editingFirstPane) {
				if (sliderModeA == 0) {
					PaintWidgets.drawTextBold(g, Integer.toString(hueSliderA), AppState.canvasWidth - 4, gridTop + 2, 24, 128, 0, 0, false);
					PaintWidgets.drawTextBold(g, Integer.toString(hueSliderB), AppState.canvasWidth - 4, gridTop + 2 + PaintWidgets.fontHeightSmall(), 24, 128, 0, 0, false);
				} else {
					PaintWidgets.drawTextBold(g, Integer.toString(lightnessSliderA), AppState.canvasWidth - 4, gridTop + 2, 24, 128, 0, 0, false);
				}
			} else {
				if (sliderModeB == 0) {
					PaintWidgets.drawTextBold(g, Integer.toString(channelSliderA), AppState.canvasWidth - 4, gridTop + 2, 24, 0, 0, 128, false);
					PaintWidgets.drawTextBold(g, Integer.toString(channelSliderB), AppState.canvasWidth - 4, gridTop + 2 + PaintWidgets.fontHeightSmall(), 24, 0, 0, 128, false);
				} else {
					PaintWidgets.drawTextBold(g, Integer.toString(channelSliderC), AppState.canvasWidth - 4, gridTop + 2, 24, 0, 0, 128, false);
				}
			}
		}

		// Lets the repeat task fire the next step now that this paint has finished.
		repeatSkipFlag = true;
	}

	/**
	 * Holds the canvas so that the timer thread can call keyPressed on it. All other repeat state
	 * is in the static fields.
	 */
	static class KeyRepeatTask extends TimerTask {
		private final ColorPickerCanvas outer;
		KeyRepeatTask(ColorPickerCanvas canvas) { this.outer = canvas; }
		public void run() {
			// A tick while the last paint is still running does nothing. The key is tried again on
			// the next 150 ms tick.
			if (repeatSkipFlag) {
				repeatSkipFlag = false;
				repeatCount++;
				// While the grid is visible, the first ticks up to StartupCanvas.extraPadding are
				// skipped. The flag is set again so the next tick gets another chance, which gives
				// a start delay before auto-repeat.
				if (PaintWidgets.gridVisible & repeatCount > 0 & repeatCount < StartupCanvas.extraPadding) { repeatSkipFlag = true; return; }
				// Replays the held key. In slider mode, keyPressed sees repeating set and uses the
				// larger steps.
				outer.keyPressed(repeatKeyCode);
			}
		}
	}
}
