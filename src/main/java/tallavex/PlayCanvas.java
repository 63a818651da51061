/*
 * Full-screen picker for a size from 1 to 50 that, once confirmed, becomes AppState.zoom and
 * resizes the editor's visible grid. Keys and taps change brushSize and repaint at once: digit
 * keys set it directly, and the left and down keys step it with wrap-around. Taps become key codes
 * through PaintWidgets.keyFromPoint and by screen region, then go to keyPressed and keyReleased.
 * The right or middle soft key applies the value and returns to the editor, while the left soft
 * key or menu key returns without changing zoom.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class PlayCanvas extends Canvas implements CommandListener
{
	static int brushSize;
	static int lastKey;
	/**
	 * Set by keyRepeated and cleared by the next left or down step, which then moves by 5 instead
	 * of 1; it stays set until such a step happens.
	 */
	static boolean fastStep = false;

	public PlayCanvas()
	{
		try
		{
			setFullScreenMode(true);
		}
		catch(Exception exception) {}

		try
		{
			initListener();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initListener() throws Exception
	{
		this.setCommandListener(this);
	}

	public void commandAction(Command command, Displayable displayable)
	{
	}

	public void keyRepeated(int keyCode)
	{
		fastStep = true;
		keyPressed(keyCode);
	}

	public void pointerReleased(int x, int y)
	{
		keyReleased(PaintWidgets.keyFromPoint(x, y)); 
		// When keyFromPoint returns 2000000, the next paint draws only the keypad and clears
		// keypadOnly.
		if(PaintWidgets.keyFromPoint(x, y) == 2000000)
		{
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int x, int y)
	{
		keyPressed(PaintWidgets.keyFromPoint(x, y));
		// A tap in the bottom strip, one small-font line high, acts as a soft key: the left two
		// fifths as left, the right fifth as right, the rest as middle. The single & evaluates
		// both sides.
		if(x < AppState.canvasWidth & y < AppState.canvasHeight)
		{
			if(y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall() & x < 2 * AppState.canvasWidth/5)
			{
				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);
			} else
			if(y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall() & x > 4 * AppState.canvasWidth/5)
			{
				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);
			} else
			if(y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall())
			{
				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);
			}
		}
		// Taps above that strip step the size: the right half increases it through keyLeft, the
		// left half decreases it through keyDown.
		if(x < AppState.canvasWidth & y < AppState.canvasHeight - PaintWidgets.fontHeightSmall())
		{
			if(x > AppState.canvasWidth/2)
			{
				keyPressed(AppState.keyLeft);
				keyReleased(AppState.keyLeft);
			} else
			{
				keyPressed(AppState.keyDown);
				keyReleased(AppState.keyDown);
			}
		}
	}

	public void keyPressed(int keyCode)
	{
		// Digit keys '1' to '9' (codes 0x31 to 0x39) set the size directly, so '7' gives 7; '0' is
		// ignored.
		if(keyCode > 0x30 & keyCode < 0x3a)
		{
			brushSize = keyCode - 0x30;
			repaint();
			serviceRepaints();
		}
		if(keyCode == AppState.keyLeft)
		{
			if(fastStep)
			{
				fastStep = false;
				brushSize+=5;
			} else
			{
				brushSize++;
			}
			// Wraps past the top: 48 plus a fast step of 5 gives 53, which becomes 1.
			if(brushSize > 50)
				brushSize = 1;
			repaint();
			serviceRepaints();
		}
		if(keyCode == AppState.keyDown)
		{
			if(fastStep)
			{
				fastStep = false;
				brushSize-=5;
			} else
			{
				brushSize--;
			}
			// Wraps past the bottom: 3 minus a fast step of 5 gives -2, which becomes 50.
			if(brushSize < 1)
				brushSize = 50;
			repaint();
			serviceRepaints();
		}
		if(keyCode == AppState.rightSoftKey | keyCode == AppState.middleSoftKey)
		{
			AppState.zoom = brushSize;
			// The view size in cells depends on the editor mode. Example outside tool mode: width
			// 240 at zoom 4 gives (240 - 8) / 4 = 58 columns.
			if (!AppState.inToolMode)
			{
				AppState.gridLeft2 = (AppState.canvasWidth - 8)/AppState.zoom;
				AppState.viewWidth = (AppState.canvasWidth - 8)/AppState.zoom;
				AppState.gridBottom = (AppState.canvasHeight - 2*PaintWidgets.fontHeightSmall() - 12)/AppState.zoom;
				AppState.viewHeight = (AppState.canvasHeight - 2*PaintWidgets.fontHeightSmall() - 12)/AppState.zoom;
			}
			else if (!AppState.eraseMode)
			{
				AppState.gridLeft2 = AppState.canvasWidth/AppState.zoom;
				AppState.viewWidth = AppState.canvasWidth/AppState.zoom;
				AppState.gridBottom = AppState.canvasHeight/AppState.zoom;
				AppState.viewHeight = AppState.canvasHeight/AppState.zoom;
			}
			else
			{
				AppState.gridLeft2 = (AppState.canvasWidth - 8)/AppState.zoom;
				AppState.viewWidth = (AppState.canvasWidth-8)/AppState.zoom;
				AppState.gridBottom = (AppState.canvasHeight-8-PaintWidgets.fontHeightSmall())/AppState.zoom;
				AppState.viewHeight = (AppState.canvasHeight-8-PaintWidgets.fontHeightSmall())/AppState.zoom;
			}

			// Runs after the new view size is stored.
			AppState.centerView();
			AppState.dirty = true;
			AppState.showScreen(TallaVex.editor);
		} else
		if(keyCode == AppState.leftSoftKey | keyCode == AppState.keyMenu)
		{
			AppState.dirty = true;
			AppState.showScreen(TallaVex.editor);
		}
	}

	protected void paint(Graphics g)
	{
		// One-shot flag from pointerReleased: this paint draws only the keypad and resets the
		// flag.
		if(StartupCanvas.keypadOnly)
		{
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		// Updates AppState's layout when the canvas size differs from the last recorded one,
		// before canvasWidth and canvasHeight are used below.
		if(AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight())
		{
			AppState.resize(getWidth(), getHeight());
		}
		PaintWidgets.drawKeypad(g);
		PaintWidgets.drawTitleBarIcon(g, Strings.getString(552), AppState.logoImage);
		int k2 = 0;
		// Draws a two-row checkerboard of brushSize squares around the middle line: k2 flips 1, 0,
		// 1, and so on, swapping black and white between the row above canvasHeight / 2 and the
		// row starting there.
		for(int i = 0; i < AppState.canvasWidth; i+=brushSize)
		{
			k2 = Math.abs(k2-1);
			g.setColor(0x000000);
			g.fillRect(i, AppState.canvasHeight/2 - brushSize*k2, brushSize, brushSize);
			g.setColor(0xffffff);
			g.fillRect(i, AppState.canvasHeight/2 - brushSize + brushSize*k2, brushSize, brushSize);
		}
		g.drawImage(IconSet.leftIcon, 5, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, g.LEFT | g.TOP);
		g.drawImage(IconSet.rightIcon, AppState.canvasWidth - 5, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, g.RIGHT | g.TOP);
		// Shows the current size as a label such as x7, centered above the soft-key line.
		PaintWidgets.drawOutlinedBold(g, "x" + String.valueOf(Integer.toString(brushSize)), AppState.canvasWidth/2, AppState.canvasHeight - PaintWidgets.fontHeightSmall() - 2, g.BOTTOM | g.HCENTER, 0x30, 0x6f, 0xa0, 0x60, 0xde, 0xff);
		PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
	}
}
