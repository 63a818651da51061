/*
 * Full-screen view that moves a small overlay image across a larger background image with the
 * keypad or touch, and scrolls the background once the overlay's leading edge reaches the screen
 * border. keyPressed changes the overlay position and the direction flags. paint then clamps that
 * position, adjusts the scroll offsets and draws the result; this position and scroll state lives
 * in static fields shared by every instance. Holding a key starts a Timer whose RepeatTask calls
 * keyPressed again only after paint has set needsRepaint, so each repeated step waits for the
 * previous frame, and the step grows with the tick count. The left and right soft keys return to
 * TallaVex.editor.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class CanvasView extends Canvas implements CommandListener {
	static int keySoftLeft = -26;
	static int keySoftRight = -59;

	static int keyBack = -60;

	static int keyMenu = -61;

	static int keyOk = -62;
	static boolean overlayVisible = true;
	static boolean needsLayout = true;
	/**
	 * Records which edge of the overlay led the last move: true means the right edge for flipX or
	 * the bottom edge for flipY, and paint keeps that edge on screen.
	 */
	static boolean flipX = true;
	static boolean flipY = true;
	static boolean longPress = false;
	static int stepSize;
	static int pendingSteps = 0;
	static boolean infoVisible = true;
	static Image backgroundImage;
	static Image overlayImage;
	/**
	 * Overlay top-left in screen coordinates; viewX + scrollX gives its position on the
	 * background, as shown in the info text.
	 */
	static int viewX;
	static int viewY;
	static int cursorIndex;
	static int zoomSteps;
	/**
	 * How far the background is scrolled; paint draws it at minus these offsets.
	 */
	static int scrollX;
	static int scrollY;
	static int imageWidth;
	static int imageHeight;
	static int viewWidth;
	static int viewHeight;

	static int toolMode;
	/**
	 * Visible area: the smaller of the grid size and the canvas size, set during the layout reset
	 * in paint.
	 */
	static int visibleHeight;
	static int visibleWidth;
	/**
	 * Scratch copies of the leading edge, used only inside paint.
	 */
	static int clampedX;
	static int clampedY;
	Timer repeatTimer;
	RepeatTask repeatTask;
	static int heldKey = 0;

	/**
	 * Set at the end of every paint and cleared by RepeatTask, so the timer only takes a step
	 * after a frame has been drawn.
	 */
	static boolean needsRepaint = false;

	static boolean repeating = false;

	/**
	 * Counts timer steps since the key was first held; keyPressed turns it into the step size.
	 */
	static int tickCount;

	public CanvasView() {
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
		// Only the first repeat event starts the timer; later ones are ignored while repeating is
		// true, until keyReleased clears it. The first step runs at once, and the task then checks
		// every 100 ms.
		if (!repeating) {
			heldKey = key;
			repeating = true;
			repeatTimer = new Timer();
			repeatTask = new RepeatTask(this);
			tickCount = 0;
			keyPressed(heldKey);

			repeatTimer.schedule(repeatTask, 100, 100);
		}
	}

	public void keyReleased(int key) {
		longPress = false;
		// Repeat task should run only for held key, stop after release
		if (CanvasView.repeating == true) {
			try {
				// The key argument is never examined, so any call stops the timer, including
				// keyReleased(2000000) from keyPressed.
				repeatTimer.cancel();
			} catch (Exception e) {
			}
			repeatTimer = null;
			CanvasView.repeating = false;
		}
	}

	public void pointerReleased(int pointerX, int pointerY) {
		// Every touch release stops repetition; when keyFromPoint yields 2000000, the flag makes
		// the next paint draw only the keypad.
		keyReleased(PaintWidgets.keyFromPoint(pointerX, pointerY));
		if (PaintWidgets.keyFromPoint(pointerX, pointerY) == 2000000) {
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int pointerX, int pointerY) {
		int pressedKey = PaintWidgets.keyFromPoint(pointerX, pointerY);
		// Codes 49 to 57 except 53 are KEY_NUM1 to KEY_NUM9 without KEY_NUM5, the eight direction
		// keys. These start repetition so a held finger keeps moving; other keys get a single
		// press.
		boolean isDigit = pressedKey > 48 & pressedKey <= 57
				& pressedKey != 53;
		if (isDigit) {
			keyRepeated(pressedKey);
		} else {
			keyPressed(pressedKey);
		}
		boolean insideScreen = pointerX < AppState.canvasWidth
				& pointerY < AppState.canvasHeight;
		if (insideScreen) {
			// The bottom row, one small font height tall, acts as three soft keys: with a width of
			// 240, x below 96 is left, x above 192 is right and the rest is middle. Each gets a
			// press followed by a release, so any repetition stops.
			int buttonRowY = AppState.canvasHeight
					- PaintWidgets.fontHeightSmall();
			if (pointerY >= buttonRowY & pointerX < 2 * AppState.canvasWidth / 5) {
				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);
			} else if (pointerY >= buttonRowY
					& pointerX > 4 * AppState.canvasWidth / 5) {
				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);
			} else if (pointerY >= buttonRowY) {
				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);
			}
		}
	}

	public void keyPressed(int key) {
		if (repeating) {
			// The step grows by one every three ticks after the first extraPadding ticks; e.g.
			// extraPadding 3 and tickCount 9 give (9-3)/3+1 = 3. Before extraPadding is reached
			// the result is 0 or 1 and becomes 1. At the cap of 20, tickCount is pinned to 60 so
			// it stops growing.
			stepSize = (tickCount - StartupCanvas.extraPadding) / 3 + 1;
			if (stepSize < 1) {
				stepSize = 1;
			}
			if (stepSize > 20) {
				stepSize = 20;
				tickCount = 20 * 3;
			}
		} else {
			stepSize = 1;
		}
		// Each direction key moves the overlay by stepSize and sets the flag of each axis it moves
		// on to the side it moves toward; the other axis keeps its flag. serviceRepaints runs
		// paint at once, so clamping happens before the next step.
		if (key == KEY_NUM1) {
			viewX = viewX - stepSize;
			viewY = viewY - stepSize;
			flipX = false;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM2) {
			viewY = viewY - stepSize;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM3) {
			viewX = viewX + stepSize;
			viewY = viewY - stepSize;
			flipX = true;
			flipY = false;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM4) {
			viewX = viewX - stepSize;
			flipX = false;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM6) {
			viewX = viewX + stepSize;
			flipX = true;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM7) {
			viewX = viewX - stepSize;
			viewY = viewY + stepSize;
			flipX = false;
			flipY = true;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM8) {
			viewY = viewY + stepSize;
			flipY = true;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_NUM9) {
			viewX = viewX + stepSize;
			viewY = viewY + stepSize;
			flipY = true;
			flipX = true;
			repaint();
			serviceRepaints();
		}
		if (key == KEY_STAR) {
			overlayVisible = !overlayVisible;
			repaint();
			serviceRepaints();
		}
		if (key == AppState.middleSoftKey) {
			infoVisible = !infoVisible;
			repaint();
			serviceRepaints();
		}
		if (key == AppState.leftSoftKey) {
			// Stops any running repeat timer and marks AppState.dirty before handing the display
			// back.
			keyReleased(2000000);
			AppState.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if (key == AppState.rightSoftKey) {
			keyReleased(2000000);
			// Picks one of three menu labels by toolMode before returning; any other toolMode
			// value leaves menuLabel as it was.
			if (toolMode == 0) {
				AppState.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c2";
			}
			if (toolMode == 2) {
				AppState.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c3";
			}
			if (toolMode == 1) {
				AppState.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c4";
			}
			AppState.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
	}

	protected void paint(Graphics g) {
		// Set by pointerReleased: this frame only redraws the keypad, and the flag is cleared.
		if (StartupCanvas.keypadOnly) {
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		// A change in canvas size re-runs AppState.resize and forces the layout reset below.
		if ((AppState.lastWidth != getWidth())
				| (AppState.lastHeight != getHeight())) {
			AppState.resize(getWidth(), getHeight());
			needsLayout = true;
		}
		// Layout reset: the overlay goes back to AppState's pivot, scrolling returns to zero, and
		// the visible size becomes the smaller of grid and canvas. E.g. a 400x300 grid on a
		// 240x320 canvas gives 240x300.
		if (needsLayout) {
			needsLayout = false;
			infoVisible = true;
			viewX = AppState.pivotX;
			viewY = AppState.pivotY;
			scrollX = 0;
			scrollY = 0;
			imageWidth = AppState.gridWidth;
			imageHeight = AppState.gridHeight;
			viewWidth = AppState.patchWidth;
			viewHeight = AppState.patchHeight;
			overlayVisible = true;
			boolean smallImage = AppState.gridWidth < AppState.canvasWidth + 1;
			if (smallImage) {
				visibleWidth = AppState.gridWidth;
			} else {
				visibleWidth = AppState.canvasWidth;
			}
			boolean smallImage2 = AppState.gridHeight < AppState.canvasHeight + 1;
			if (smallImage2) {
				visibleHeight = AppState.gridHeight;
			} else {
				visibleHeight = AppState.canvasHeight;
			}
		}
		// Keep the moving edge of the overlay on screen, scrolling the image
		// when it reaches a border
		if (!flipX) {
			clampedX = viewX;
		} else {
			clampedX = viewX + viewWidth - 1;
		}
		if (!flipY) {
			clampedY = viewY;
		} else {
			clampedY = viewY + viewHeight - 1;
		}
		// Leading edge past the left border: if scrollX + clampedX is negative, the background is
		// not scrolled and the overlay may leave the screen down to 1 - viewWidth, where scrollX
		// is reset to 0. Otherwise the background scrolls by the overshoot and the edge stays at
		// 0; e.g. scrollX 10 and clampedX -3 give scrollX 7 and clampedX 0.
		if (clampedX < 0) {
			boolean canPanLeft = scrollX + clampedX < 0;
			if (canPanLeft) {
				boolean needsClamp = scrollX + clampedX < 0 - viewWidth + 1;
				if (needsClamp) {
					scrollX = 0;
					clampedX = 0 - viewWidth + 1;
				}
			} else {
				scrollX = scrollX + clampedX;
				clampedX = 0;
			}
		}
		// Same on the right: while clampedX + scrollX stays within imageWidth - 1, the background
		// scrolls by the overshoot. E.g. visibleWidth 240, scrollX 0 and clampedX 242 give scrollX
		// 2 and clampedX 239. Beyond that the overlay may run off, clamped at visibleWidth +
		// viewWidth - 2 with the scroll set to imageWidth - visibleWidth.
		if (clampedX > visibleWidth - 1) {
			boolean canPanRight = clampedX + scrollX > imageWidth - 1;
			if (canPanRight) {
				boolean needsClamp = clampedX + scrollX > imageWidth + viewWidth
						- 2;
				if (needsClamp) {
					scrollX = imageWidth - visibleWidth;
					clampedX = visibleWidth + viewWidth - 2;
				}
			} else {
				scrollX = scrollX + clampedX - (visibleWidth - 1);
				clampedX = visibleWidth - 1;
			}
		}
		// Vertical handling mirrors the horizontal one, using heights.
		if (clampedY < 0) {
			boolean canPanUp = scrollY + clampedY < 0;
			if (canPanUp) {
				boolean needsClamp = scrollY + clampedY < 0 - viewHeight + 1;
				if (needsClamp) {
					scrollY = 0;
					clampedY = 0 - viewHeight + 1;
				}
			} else {
				scrollY = scrollY + clampedY;
				clampedY = 0;
			}
		}
		if (clampedY > visibleHeight - 1) {
			boolean canPanDown = clampedY + scrollY > imageHeight - 1;
			if (canPanDown) {
				boolean needsClamp = clampedY + scrollY > imageHeight + viewHeight
						- 2;
				if (needsClamp) {
					scrollY = imageHeight - visibleHeight;
					clampedY = visibleHeight + viewHeight - 2;
				}
			} else {
				scrollY = scrollY + clampedY - (visibleHeight - 1);
				clampedY = visibleHeight - 1;
			}
		}
		// Turns the clamped leading edge back into a top-left position.
		if (!flipX) {
			viewX = clampedX;
		} else {
			viewX = clampedX - viewWidth + 1;
		}
		if (!flipY) {
			viewY = clampedY;
		} else {
			viewY = clampedY - viewHeight + 1;
		}
		g.setColor(196, 196, 196);
		g.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight);
		// Clips to the image size so the background, the overlay and drawOverlay stay within it;
		// setClip below restores the full canvas for the soft keys and text.
		g.clipRect(0, 0, imageWidth, imageHeight);
		g.drawImage(backgroundImage, 0 - scrollX, 0 - scrollY,
				Graphics.TOP | Graphics.LEFT);
		if (overlayVisible) {
			g.drawImage(overlayImage, viewX, viewY, Graphics.TOP | Graphics.LEFT);
		}
		AppState.drawOverlay(g, 0, 0, imageWidth, imageHeight, scrollX,
				scrollY, 1);
		g.setClip(0, 0, AppState.canvasWidth, AppState.canvasHeight);
		// Coordinates are shown in background space: the screen position plus the scroll.
		if (infoVisible) {
			PaintWidgets.drawSoftKeysLit(g, Strings.getString(190), true,
					Strings.getString(15), true);
			PaintWidgets.drawTextSmall(g, Strings.getString(191),
					AppState.canvasWidth / 2, 2, Graphics.TOP | Graphics.HCENTER,
					0, 0, 0, true);
			PaintWidgets.drawTextSmall(g,
					Strings.getString(192) + Integer.toString(viewX + scrollX),
					AppState.canvasWidth - 4, 20,
					Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
			PaintWidgets.drawTextSmall(g,
					Strings.getString(193) + Integer.toString(viewY + scrollY),
					AppState.canvasWidth - 4, 20 + AppState.fontHeight,
					Graphics.TOP | Graphics.RIGHT, 0, 0, 0, true);
		}
		PaintWidgets.drawKeypad(g);
		// Lets RepeatTask take its next step.
		needsRepaint = true;
	}

	/**
	 * Runs on the Timer thread every 100 ms while a key is held.
	 */
	static class RepeatTask extends TimerTask {
		private final CanvasView canvas;

		RepeatTask(CanvasView canvas) {
			this.canvas = canvas;
		}

		public void run() {
			// Does nothing until paint has finished the last step. While PaintWidgets.gridVisible
			// is set and tickCount lies between 1 and extraPadding - 1, ticks are only counted and
			// needsRepaint is re-armed without moving. After that, each tick calls keyPressed with
			// the held key.
			if (CanvasView.needsRepaint) {

				CanvasView.needsRepaint = false;

				CanvasView.tickCount++;

				boolean burstTicks = PaintWidgets.gridVisible
						& CanvasView.tickCount > 0
						& CanvasView.tickCount < StartupCanvas.extraPadding;

				if (burstTicks) {
					CanvasView.needsRepaint = true;
				} else {
					canvas.keyPressed(CanvasView.heldKey);
				}
			}
		}
	}
}
