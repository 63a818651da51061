/*
 * Implements a full-screen editor that moves a cursor over AppState.canvasImage and marks a
 * rectangular region on it. The region is written back to AppState's pivot and region fields when
 * the user leaves. Key and pointer events update shared static fields, and paint turns those
 * fields into scroll, wrap-around and drawing. A held key or tap starts a 100 ms Timer whose
 * KeyRepeatTask calls keyPressed again, but only after paint has set startedPaint. This gives at
 * most one repeated move per painted frame, and the step grows the longer the key is held. All
 * state is static, so it carries over between instances; the first paint lays everything out again
 * from AppState.
 */
package tallavex;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class EditCanvas extends Canvas implements CommandListener
{
	static boolean showCrosshair;
	static int repeatCount;
	static boolean repeating;
	static boolean keyDown;
	static int pendingKey;
	static boolean startedPaint;
	static int repeatTicks;
	static int moveStep;
	/**
	 * Cursor position within the visible view, in screen pixels; image coordinates are cursor plus
	 * scroll.
	 */
	static int cursorX;
	static int cursorY;
	/**
	 * Offset of the view's top-left corner inside the image.
	 */
	static int scrollX;
	static int scrollY;
	/**
	 * Far corner of the region in image coordinates; it is swapped with selectX/selectY by
	 * syncSelection so it ends up as the larger corner.
	 */
	static int endX;
	static int endY;
	/**
	 * Visible area, the smaller of image and canvas size per axis, set on layout.
	 */
	static int viewWidth;
	static int viewHeight;
	static boolean needsLayout;
	/**
	 * Created per held key in keyRepeated and cancelled and dropped in keyReleased.
	 */
	Timer repeatTimer;
	KeyRepeatTask repeatTask;

	static class KeyRepeatTask extends TimerTask
	{
		/**
		 * Instance whose keyPressed is called on each repeat tick; the task class is static, so
		 * the instance is passed in.
		 */
		private final EditCanvas outer;

		KeyRepeatTask(EditCanvas outer)
		{
			this.outer = outer;
		}

		public void run()
		{
			// only repeat once the previous step has been painted
			if ((!EditCanvas.startedPaint))
				return;
			EditCanvas.startedPaint = false;
			++EditCanvas.repeatTicks;
			// While PaintWidgets.gridVisible is set, ticks 1 to repeatDelay-1 only advance the
			// counter and re-arm the flag. This gives an initial pause before the first repeated
			// move.
			if ((PaintWidgets.gridVisible & (EditCanvas.repeatTicks > 0 & EditCanvas.repeatTicks < StartupCanvas.extraPadding)))
				EditCanvas.startedPaint = true;
			else
				{
					outer.keyPressed(EditCanvas.pendingKey);
					return;
				}
		}
	}
	/**
	 * 1 after the first press of key 5 has fixed selectX/selectY and before the second press fixes
	 * the far corner.
	 */
	static int selecting;
	static int selectX;
	static int selectY;
	static boolean menuOpen;
	public EditCanvas()
	{
		try
		{
			setFullScreenMode(true);
		} catch (Exception e)
		{}
		try
		{
			initListener();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception
	{
		setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
	}

	/**
	 * Orders both corners so selectX/selectY is the minimum and endX/endY the maximum, then
	 * publishes an inclusive size. For example selectX 10, endX 4 swaps to 4..10 and regionWidth
	 * becomes 7.
	 */
	public void syncSelection()
	{
		int i;
		if (endX < selectX)
		{
			i = endX;
			endX = selectX;
			selectX = i;
		}
		if (endY < selectY)
		{
			i = endY;
			endY = selectY;
			selectY = i;
		}
		AppState.pivotX = selectX;
		AppState.pivotY = selectY;
		AppState.regionWidth = (endX - selectX + 1);
		AppState.regionHeight = (endY - selectY + 1);
	}

	/**
	 * Starts auto-repeat for one key: fires it once at once, then every 100 ms through
	 * KeyRepeatTask; a second call while a key is held is ignored.
	 */
	public void keyRepeated(int keyCode)
	{
		if (keyDown) return;
		pendingKey = keyCode;
		keyDown = true;
		repeatTimer = new Timer();
		repeatTask = new KeyRepeatTask(this);
		repeatTicks = 0;
		keyPressed(pendingKey);
		repeatTimer.schedule(repeatTask, 100L, 100L);
	}

	public void keyReleased(int keyCode)
	{
		// Cancels the timer only if one was started, so a release without a prior repeat is
		// harmless.
		repeating = false;
		if (keyDown)
		{
			try
			{
				repeatTimer.cancel();
			} catch (Exception e)
			{}
			repeatTimer = null;
			keyDown = false;
		}
	}

	public void pointerReleased(int x, int y)
	{
		keyReleased(PaintWidgets.keyFromPoint(x, y));
		// A result of 2000000 sets keypadOnly so the next paint redraws only the keypad and
		// returns.
		if (PaintWidgets.keyFromPoint(x, y) == 2000000)
		{
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int x, int y)
	{
		int i = PaintWidgets.keyFromPoint(x, y);
		// Non-soft keys go through keyRepeated so a held tap keeps moving the cursor; soft keys
		// fire once.
		if ((i != AppState.leftSoftKey) & (i != AppState.rightSoftKey))
			keyRepeated(i);
		else
			keyPressed(i);
		if ((x < AppState.canvasWidth) & (y < AppState.canvasHeight))
		{
			// The bottom strip, one small-font line high, acts as the soft-key bar: with
			// canvasWidth 240, x below 96 is left, above 192 is right, between is middle.
			int j = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
			if ((y >= j) & (x < 2 * AppState.canvasWidth / 5))
			{
				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);
			}
			else if ((y >= j) & (x > 4 * AppState.canvasWidth / 5))
			{
				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);
			}
			else if (y >= j)
			{
				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		if (repeating) ++repeatCount; else
			repeatCount = 0;
		// the cursor moves faster the longer a key is held
		if (keyDown)
		{
			// Step grows by one every three ticks past extraPadding, e.g. with extraPadding 5 and
			// repeatTicks 11 the step is 6/3+1 = 3; before that the result can be 0 or negative,
			// hence the floor of 1.
			moveStep = ((repeatTicks - StartupCanvas.extraPadding) / 3 + 1);
			if (moveStep < 1) moveStep = 1;
			if (moveStep > 20)
			{
				moveStep = 20;
				// Pins the tick count once the cap is reached so it stops climbing while the key
				// stays held.
				repeatTicks = 60;
			}
		}
		else
			moveStep = 1;
		if (keyCode == AppState.middleSoftKey)
		{
			menuOpen = (!menuOpen);
			repaint();
			serviceRepaints();
		}
		if (StartupCanvas.gameAction(keyCode) == 5)
		{
			cursorX += moveStep;
			repaint();
			serviceRepaints();
		}
		if (StartupCanvas.gameAction(keyCode) == 2)
		{
			cursorX -= moveStep;
			repaint();
			serviceRepaints();
		}
		if (StartupCanvas.gameAction(keyCode) == 6)
		{
			cursorY += moveStep;
			repaint();
			serviceRepaints();
		}
		if (StartupCanvas.gameAction(keyCode) == 1)
		{
			cursorY -= moveStep;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM1)
		{
			cursorX -= moveStep;
			cursorY -= moveStep;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM3)
		{
			cursorX += moveStep;
			cursorY -= moveStep;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM7)
		{
			cursorX -= moveStep;
			cursorY += moveStep;
			repaint();
			serviceRepaints();
		}
		if (keyCode == Canvas.KEY_NUM9)
		{
			cursorX += moveStep;
			cursorY += moveStep;
			repaint();
			serviceRepaints();
		}
		// The else pairs with the inner test: the first press stores the start corner, the second
		// stores the far corner, both in image coordinates.
		if (keyCode == Canvas.KEY_NUM5)
		if (selecting == 0)
		{
			selecting = 1;
			selectX = (cursorX + scrollX);
			selectY = (cursorY + scrollY);
			repaint();
			serviceRepaints();
		}
		else
		{
			selecting = 0;
			endX = (cursorX + scrollX);
			endY = (cursorY + scrollY);
			repaint();
			serviceRepaints();
		}
		if (keyCode == AppState.leftSoftKey)
		{
			// Stops any running repeat before switching screens so the timer does not keep calling
			// keyPressed on a hidden canvas.
			keyReleased(0);
			// A selection left half-finished takes the current cursor as its far corner instead of
			// being lost.
			if (selecting == 1)
			{
				endX = (cursorX + scrollX);
				endY = (cursorY + scrollY);
			}
			syncSelection();
			AppState.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if (keyCode == AppState.rightSoftKey)
		{
			keyReleased(0);
			if (selecting == 1)
			{
				endX = (cursorX + scrollX);
				endY = (cursorY + scrollY);
			}
			syncSelection();
			// Opens the tool grid on tab 2 and returns, skipping the pound-key check.
			ToolGridCanvas.tabIndex = 2;
			AppState.showScreen(new ToolGridCanvas());
			return;
		}
		if (keyCode == Canvas.KEY_POUND)
		{
			showCrosshair = true;
			repaint();
			serviceRepaints();
		}
	}

	/**
	 * Normalises the two corners and returns the smaller one as "x,y", each shifted by
	 * AppState.coordinateMode.
	 */
	public String formatMinCorner(int x1, int y1, int x2, int y2)
	{
		int i;
		int j;
		if (x1 <= x2)
		{
			i = x1;
			j = x2;
		}
		else
		{
			i = x2;
			j = x1;
		}
		int k;
		int l;
		if (y1 <= y2)
		{
			k = y1;
			l = y2;
		}
		else
		{
			k = y2;
			l = y1;
		}
		return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(i + AppState.coordinateMode)))).append(",").append(Integer.toString(k + AppState.coordinateMode))));
	}

	/**
	 * Same normalisation as formatMinCorner, but returns the larger corner.
	 */
	public String formatMaxCorner(int x1, int y1, int x2, int y2)
	{
		int i;
		int j;
		if (x1 <= x2)
		{
			i = x1;
			j = x2;
		}
		else
		{
			i = x2;
			j = x1;
		}
		int k;
		int l;
		if (y1 <= y2)
		{
			k = y1;
			l = y2;
		}
		else
		{
			k = y2;
			l = y1;
		}
		return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(j + AppState.coordinateMode)))).append(",").append(Integer.toString(l + AppState.coordinateMode))));
	}

	/**
	 * Returns the inclusive size as "WxH"; corners 3 and 7 give a width of 5.
	 */
	public String formatSize(int x1, int y1, int x2, int y2)
	{
		int i;
		int j;
		if (x1 <= x2)
		{
			i = x1;
			j = x2;
		}
		else
		{
			i = x2;
			j = x1;
		}
		int k;
		int l;
		if (y1 <= y2)
		{
			k = y1;
			l = y2;
		}
		else
		{
			k = y2;
			l = y1;
		}
		return String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(j - i + 1)))).append("x").append(Integer.toString(l - k + 1))));
	}

	/**
	 * Outlines the region one pixel outside its edges in screen space: corners 4..10 with scroll 0
	 * draw from 3 with width 8, covering pixels 3 to 11.
	 */
	public void drawSelection(Graphics g, int x1, int y1, int x2, int y2)
	{
		int i;
		int j;
		if (x1 <= x2)
		{
			i = x1;
			j = x2;
		}
		else
		{
			i = x2;
			j = x1;
		}
		int k;
		int l;
		if (y1 <= y2)
		{
			k = y1;
			l = y2;
		}
		else
		{
			k = y2;
			l = y1;
		}
		g.setColor(255, 255, 0);
		g.drawRect(i - 1 - scrollX, k - 1 - scrollY, j - i + 2, l - k + 2);
		g.setColor(0, 0, 255);
		// A dotted blue pass over the solid yellow rectangle gives a two-colour border visible on
		// any background; stroke style is reset to solid afterwards so later drawing is
		// unaffected.
		g.setStrokeStyle(1);
		g.drawRect(i - 1 - scrollX, k - 1 - scrollY, j - i + 2, l - k + 2);
		g.setStrokeStyle(0);
	}

	protected void paint(Graphics g)
	{
		if (StartupCanvas.keypadOnly)
		{
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		// A size change forces a relayout. The layout resets the scroll, cancels any selection in
		// progress and reloads the corners from AppState.
		if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight()))
		{
			AppState.resize(getWidth(), getHeight());
			needsLayout = true;
		}
		if (needsLayout)
		{
			needsLayout = false;
			cursorX = (AppState.viewOffsetX + AppState.anchorX3);
			cursorY = (AppState.cursorY + AppState.anchorY3);
			scrollX = 0;
			scrollY = 0;
			selecting = 0;
			selectX = AppState.pivotX;
			selectY = AppState.pivotY;
			endX = (AppState.regionWidth + selectX - 1);
			endY = (AppState.regionHeight + selectY - 1);
			if (AppState.gridWidth < AppState.canvasWidth + 1)
				viewWidth = AppState.gridWidth;
			else
				viewWidth = AppState.canvasWidth;
			if (AppState.gridHeight < AppState.canvasHeight + 1)
				viewHeight = AppState.gridHeight;
			else
				viewHeight = AppState.canvasHeight;
		}
		// keep the cursor on screen, scrolling or wrapping around the image
		if (cursorX < 0)
			if (scrollX + cursorX < 0)
			{
				cursorX = (viewWidth - 1);
				scrollX = (AppState.gridWidth - cursorX - 1);
			}
			else
			{
				scrollX += cursorX;
				cursorX = 0;
			}
		if (cursorX > viewWidth - 1)
			if (cursorX > AppState.gridWidth - 1 - scrollX)
			{
				cursorX = 0;
				scrollX = 0;
			}
			else
			{
				scrollX = (scrollX + cursorX - (viewWidth - 1));
				cursorX = (viewWidth - 1);
			}
		if (cursorY < 0)
			if (scrollY + cursorY < 0)
			{
				cursorY = (viewHeight - 1);
				scrollY = (AppState.gridHeight - cursorY - 1);
			}
			else
			{
				scrollY += cursorY;
				cursorY = 0;
			}
		if (cursorY > viewHeight - 1)
			if (cursorY > AppState.gridHeight - 1 - scrollY)
			{
				cursorY = 0;
				scrollY = 0;
			}
			else
			{
				scrollY = (scrollY + cursorY - (viewHeight - 1));
				cursorY = (viewHeight - 1);
			}
		g.setColor(196, 196, 196);
		g.fillRect(0, 0, AppState.canvasWidth, AppState.canvasHeight);
		// Clipped to the view so the image and overlay do not spill over the grey margin; the full
		// clip is restored before the selection and texts are drawn.
		g.clipRect(0, 0, viewWidth, viewHeight);
		g.drawImage(AppState.canvasImage, 0 - scrollX, 0 - scrollY, 20);
		AppState.drawOverlay(g, 0, 0, viewWidth, viewHeight, scrollX, scrollY, 1);
		g.setClip(0, 0, AppState.canvasWidth, AppState.canvasHeight);
		// While a selection is in progress the rectangle follows the cursor and the cursor mark is
		// not drawn.
		if (selecting == 0)
		{
			drawSelection(g, selectX, selectY, endX, endY);
			g.setColor(AppState.contrastColor(AppState.newSlot(cursorX, cursorY)));
			AppState.drawCursor(g, cursorX, cursorY, 1);
		}
		else
		{
			drawSelection(g, selectX, selectY, cursorX + scrollX, cursorY + scrollY);
		}
		if (menuOpen)
		{
			PaintWidgets.drawTextSmall(g, Strings.getString(232), AppState.canvasWidth / 2, 2, 17, 0, 0, 0, true);
			int i;
			int j;
			if (selecting == 0)
			{
				i = endX;
				j = endY;
			}
			else
			{
				i = cursorX + scrollX;
				j = cursorY + scrollY;
			}
			// Lines below the title show the minimum corner, maximum corner, size and cursor
			// position, right-aligned 5 pixels from the edge.
			PaintWidgets.drawTextSmall(g, formatMinCorner(selectX, selectY, i, j), AppState.canvasWidth - 5, 2 + PaintWidgets.fontHeightSmall(), 24, 0, 0, 0, true);
			PaintWidgets.drawTextSmall(g, formatMaxCorner(selectX, selectY, i, j), AppState.canvasWidth - 5, 2 + PaintWidgets.fontHeightSmall() * 2, 24, 0, 0, 0, true);
			PaintWidgets.drawTextSmall(g, formatSize(selectX, selectY, i, j), AppState.canvasWidth - 5, 2 + PaintWidgets.fontHeightSmall() * 3, 24, 0, 0, 0, true);
			PaintWidgets.drawTextSmall(g, String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(cursorX + scrollX + AppState.coordinateMode)))).append(":").append(Integer.toString(cursorY + scrollY + AppState.coordinateMode)))), AppState.canvasWidth - 5, 2 + PaintWidgets.fontHeightSmall() * 4, 24, 0, 0, 0, true);
			PaintWidgets.drawSoftKeysLit(g, Strings.getString(190), true, Strings.getString(15), true);
		}
		if (showCrosshair)
		{
			// The crosshair is cleared here, so it appears for one paint per pound-key press.
			showCrosshair = false;
			g.setColor(255, 0, 0);
			g.drawRect(cursorX - 2, cursorY - 2, 4, 4);
			g.setColor(0, 255, 0);
			g.drawRect(cursorX - 4, cursorY - 4, 8, 8);
			g.setColor(0, 0, 255);
			g.drawRect(cursorX - 6, cursorY - 6, 12, 12);
			g.setColor(0, 0, 0);
			g.drawRect(cursorX - 1, cursorY - 1, 2, 2);
			g.drawRect(cursorX - 3, cursorY - 3, 6, 6);
			g.drawRect(cursorX - 5, cursorY - 5, 10, 10);
		}
		PaintWidgets.drawKeypad(g);
		// Set last so KeyRepeatTask fires its next step only after this frame has been drawn.
		startedPaint = true;
	}

	static
	{
		showCrosshair = false;
		repeatCount = 0;
		repeating = false;
		keyDown = false;
		pendingKey = 0;
		startedPaint = false;
		repeatTicks = 0;
		// The info panel starts open and the first paint lays out from AppState.
		menuOpen = true;
		needsLayout = true;
	}
}
