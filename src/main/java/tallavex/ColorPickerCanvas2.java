/*
 * Screen with three sliders labelled R, G and B, each holding a value from 0 to 100 in
 * sliderValues, edited by keys or touch and drawn by paint. Touch picks a slider by vertical band
 * and sets its value from the horizontal position. Keys step the selected value, cycle the
 * selection or set the value from a digit. colorMode is only read here: it picks the title and the
 * menu label written on confirming, and both exits return to TallaVex.editor with AppState.dirty
 * set. All state is static, so values persist between instances.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class ColorPickerCanvas2 extends Canvas implements CommandListener {
	static int[] sliderValues = { 50, 50, 50 };

	/**
	 * Set by keyRepeated and cleared at the end of each keyPressed, so only a repeated press uses
	 * the larger step.
	 */
	static boolean repeatingKey = false;

	static int selectedSlider = 0;

	/**
	 * Only the values 1 and 2 select a title and a menu label; any other value leaves the title
	 * empty.
	 */
	static int colorMode;

	static int stepSize = 2;

	public ColorPickerCanvas2() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
		}
		try {
			setupListeners();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupListeners() throws Exception {
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable) {
	}

	public void keyRepeated(int key) {
		repeatingKey = true;
		// Only the four adjust keys repeat; selection, digit and soft keys act once per press.
		if ((key == AppState.keyDown) | (key == KEY_STAR)
				| (key == AppState.keyLeft)
				| (key == KEY_POUND)) {
			keyPressed(key);
		}
	}

	public void pointerReleased(int pointerX, int pointerY) {
		// Only the inherited handler is called here; when keyFromPoint yields 2000000, the next
		// paint draws just the keypad.
		super.keyReleased(PaintWidgets.keyFromPoint(pointerX, pointerY));
		if (PaintWidgets.keyFromPoint(pointerX, pointerY) == 2000000) {
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerDragged(int pointerX, int pointerY) {
		// Dragging above the soft-key row selects a slider by row and sets its value.
		boolean inColorSliderArea = pointerX < AppState.canvasWidth
				& pointerY < AppState.canvasHeight
						- PaintWidgets.fontHeightSmall();
		if (inColorSliderArea) {
			// Three bands, each one small font height tall and centred on mid-screen: the top band
			// is slider 0, the middle 1 and the bottom 2. A y outside all three leaves hitSlider
			// at 0.
			int sliderRegionTop = AppState.canvasHeight / 2
					- 3 * PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionMidA = AppState.canvasHeight / 2
					- PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionMidB = AppState.canvasHeight / 2
					+ PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionBottom = AppState.canvasHeight / 2
					+ 3 * PaintWidgets.fontHeightSmall() / 2;
			int hitSlider = 0;
			if (pointerY >= sliderRegionTop & pointerY < sliderRegionMidA) {
				hitSlider = 0;
			}
			if (pointerY >= sliderRegionMidA & pointerY < sliderRegionMidB) {
				hitSlider = 1;
			}
			if (pointerY >= sliderRegionMidB & pointerY < sliderRegionBottom) {
				hitSlider = 2;
			}
			selectedSlider = hitSlider;
			try {
				// Maps x linearly onto 0-100, from the track's left edge (7 plus the width of
				// "G:") to canvasWidth - 5. E.g. width 240 and a label 13 wide give a left edge of
				// 20 and a span of 215, so x 127 yields 107*100/215 = 49. A zero span throws and
				// is swallowed, keeping the old value; the clamps below catch x outside the track.
				sliderValues[selectedSlider] = (pointerX
						- (7 + PaintWidgets.stringWidthSmall("G:"))) * 100
						/ (AppState.canvasWidth - 5 - (7 + PaintWidgets
								.stringWidthSmall("G:")));
			} catch (Exception e) {
			}
			if (sliderValues[selectedSlider] < 0) {
				sliderValues[selectedSlider] = 0;
			}
			if (sliderValues[selectedSlider] > 100) {
				sliderValues[selectedSlider] = 100;
			}
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int pointerX, int pointerY) {
		// A tap goes through keyFromPoint first, then the soft-key row, then the same slider hit
		// test as dragging.
		keyPressed(PaintWidgets.keyFromPoint(pointerX, pointerY));
		boolean insideScreen = pointerX < AppState.canvasWidth
				& pointerY < AppState.canvasHeight;
		if (insideScreen) {
			int buttonRowY = AppState.canvasHeight
					- PaintWidgets.fontHeightSmall();
			// In the bottom row, the left two fifths is the left soft key, the last fifth is the
			// right and the rest is the middle.
			if (pointerY >= buttonRowY & pointerX < 2 * AppState.canvasWidth / 5) {
				keyPressed(AppState.leftSoftKey);
				super.keyReleased(AppState.leftSoftKey);
			} else if (pointerY >= buttonRowY
					& pointerX > 4 * AppState.canvasWidth / 5) {
				keyPressed(AppState.rightSoftKey);
				super.keyReleased(AppState.rightSoftKey);
			} else if (pointerY >= buttonRowY) {
				keyPressed(AppState.middleSoftKey);
				super.keyReleased(AppState.middleSoftKey);
			}
		}
		boolean inColorSliderArea = pointerX < AppState.canvasWidth
				& pointerY < AppState.canvasHeight
						- PaintWidgets.fontHeightSmall();
		if (inColorSliderArea) {
			int sliderRegionTop = AppState.canvasHeight / 2
					- 3 * PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionMidA = AppState.canvasHeight / 2
					- PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionMidB = AppState.canvasHeight / 2
					+ PaintWidgets.fontHeightSmall() / 2;
			int sliderRegionBottom = AppState.canvasHeight / 2
					+ 3 * PaintWidgets.fontHeightSmall() / 2;
			int hitSlider = 0;
			if (pointerY >= sliderRegionTop & pointerY < sliderRegionMidA) {
				hitSlider = 0;
			}
			if (pointerY >= sliderRegionMidA & pointerY < sliderRegionMidB) {
				hitSlider = 1;
			}
			if (pointerY >= sliderRegionMidB & pointerY < sliderRegionBottom) {
				hitSlider = 2;
			}
			selectedSlider = hitSlider;
			try {
				sliderValues[selectedSlider] = (pointerX
						- (7 + PaintWidgets.stringWidthSmall("G:"))) * 100
						/ (AppState.canvasWidth - 5 - (7 + PaintWidgets
								.stringWidthSmall("G:")));
			} catch (Exception e) {
			}
			if (sliderValues[selectedSlider] < 0) {
				sliderValues[selectedSlider] = 0;
			}
			if (sliderValues[selectedSlider] > 100) {
				sliderValues[selectedSlider] = 100;
			}
			repaint();
			serviceRepaints();
		}
	}

	public void keyPressed(int key) {
		// Step of 2 for a single press and 10 for a repeat.
		if (repeatingKey) {
			stepSize = 10;
		} else {
			stepSize = 2;
		}
		// Values are clamped to 0..100 after each step, e.g. 96 + 10 stops at 100.
		if ((key == AppState.keyDown) | (key == KEY_STAR)) {
			sliderValues[selectedSlider] = sliderValues[selectedSlider]
					- stepSize;
			if (sliderValues[selectedSlider] < 0) {
				sliderValues[selectedSlider] = 0;
			}
			repaint();
			serviceRepaints();
		}
		if ((key == AppState.keyLeft) | (key == KEY_POUND)) {
			sliderValues[selectedSlider] = sliderValues[selectedSlider]
					+ stepSize;
			if (sliderValues[selectedSlider] > 100) {
				sliderValues[selectedSlider] = 100;
			}
			repaint();
			serviceRepaints();
		}
		if (key == AppState.keyLoad) {
			// Selection wraps: 0 goes to 2 and 2 goes to 0.
			selectedSlider = selectedSlider - 1;
			if (selectedSlider < 0) {
				selectedSlider = 2;
			}
			repaint();
			serviceRepaints();
		}
		if (key == AppState.keyPick) {
			selectedSlider = selectedSlider + 1;
			if (selectedSlider > 2) {
				selectedSlider = 0;
			}
			repaint();
			serviceRepaints();
		}
		// Leaves without writing a menu label.
		if ((key == AppState.leftSoftKey) | (key == AppState.keyMenu)) {
			AppState.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		// Confirms: the label written depends on colorMode, and other modes write none.
		if ((key == AppState.rightSoftKey) | (key == AppState.middleSoftKey)) {
			AppState.dirty = true;
			if (colorMode == 1) {
				AppState.menuLabel = "\u0426\u0432\u0435\u04422";
			}
			if (colorMode == 2) {
				AppState.menuLabel = "\u0426\u0432\u0435\u0442\u043d\u043e\u0441\u0442\u044c2";
			}
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		// Codes 48 to 57 are KEY_NUM0 to KEY_NUM9, so digit n sets the value to n*10; e.g. 7 gives
		// 70.
		if ((key > 47) & (key < 58)) {
			sliderValues[selectedSlider] = (key - 48) * 10;
			repaint();
			serviceRepaints();
		}
		// Reset so the next press uses the small step unless keyRepeated sets it again.
		repeatingKey = false;
	}

	protected void paint(Graphics g) {
		if (StartupCanvas.keypadOnly) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		if ((AppState.lastWidth != getWidth())
				| (AppState.lastHeight != getHeight())) {
			AppState.resize(getWidth(), getHeight());
		}
		PaintWidgets.drawKeypad(g);
		String title = "";
		if (colorMode == 1) {
			title = Strings.getString(53);
		}
		if (colorMode == 2) {
			title = Strings.getString(458);
		}
		PaintWidgets.drawTitleBarIcon(g, title, AppState.logoImage);
		g.drawImage(Alerts.icons[3], 5,
				PaintWidgets.fontHeightSmall() + 6, Graphics.TOP
						| Graphics.LEFT);
		// Label grey level: 127 for unselected sliders and 0 (black) for the selected one.
		int rLabelChannel = 127;
		int rLabelAccent = 127;
		int rLabelMute = 127;
		if (selectedSlider == 0) {
			rLabelChannel = 0;
		}
		if (selectedSlider == 1) {
			rLabelAccent = 0;
		}
		if (selectedSlider == 2) {
			rLabelMute = 0;
		}
		PaintWidgets.drawTextBold(g, "R:", 5, AppState.canvasHeight / 2 - 3
				* PaintWidgets.fontHeightSmall() / 2, Graphics.TOP
				| Graphics.LEFT, rLabelChannel, rLabelChannel, rLabelChannel,
				true);
		PaintWidgets.drawTextBold(g, "G:", 5, AppState.canvasHeight / 2
				- PaintWidgets.fontHeightSmall() / 2, Graphics.TOP
				| Graphics.LEFT, rLabelAccent, rLabelAccent, rLabelAccent,
				true);
		PaintWidgets.drawTextBold(g, "B:", 5, AppState.canvasHeight / 2
				+ PaintWidgets.fontHeightSmall() / 2, Graphics.TOP
				| Graphics.LEFT, rLabelMute, rLabelMute, rLabelMute, true);
		// Each track spans the band of its label; 50 and half the value are passed, so a value of
		// 100 is passed as 50.
		PaintWidgets.drawProgressSigned(g, 7
				+ PaintWidgets.stringWidthSmall("G:"), AppState.canvasHeight
				/ 2 - 3 * PaintWidgets.fontHeightSmall() / 2,
				AppState.canvasWidth - 5, AppState.canvasHeight / 2
						- PaintWidgets.fontHeightSmall() / 2, 50,
				sliderValues[0] / 2);
		PaintWidgets.drawProgressSigned(g, 7
				+ PaintWidgets.stringWidthSmall("G:"), AppState.canvasHeight
				/ 2 - PaintWidgets.fontHeightSmall() / 2,
				AppState.canvasWidth - 5, AppState.canvasHeight / 2
						+ PaintWidgets.fontHeightSmall() / 2, 50,
				sliderValues[1] / 2);
		PaintWidgets.drawProgressSigned(g, 7
				+ PaintWidgets.stringWidthSmall("G:"), AppState.canvasHeight
				/ 2 + PaintWidgets.fontHeightSmall() / 2,
				AppState.canvasWidth - 5, AppState.canvasHeight / 2 + 3
						* PaintWidgets.fontHeightSmall() / 2, 50,
				sliderValues[2] / 2);
		PaintWidgets.drawSoftKeys(g, Strings.getString(14), true,
				Strings.getString(15), true);
	}
}
