/*
 * Shows a three-row radio list chosen by up/down keys or by tapping a row. Left, left-soft or the
 * menu key return to the editor with no change. Right, right-soft or middle-soft apply the choice
 * to AppState and return. The full title, rows and soft keys are drawn only on the first paint of
 * an instance or after a size change; other paints redraw just the keypad and the three rows with
 * the current mark. That layout paint also reloads the selection from AppState.prevMode, so each
 * new menu opens on the active mode.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * Menu with three options that sets AppState.prevMode. The selected index is static, so it is
 * kept between instances.
 */
public class MenuCanvas extends Canvas implements CommandListener
{
	/**
	 * Per instance and true from the constructor, so every new menu does one full layout paint.
	 */
	boolean needsLayout;
	boolean option0Selected;
	boolean option1Selected;
	boolean option2Selected;
	static int row1Y;
	static int row2Y;
	static int row3Y;
	static int selectedOption = 0;

	public MenuCanvas()
	{
        this.needsLayout = true;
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

	public void pointerReleased(int x, int y)
	{
		keyReleased(PaintWidgets.keyFromPoint(x, y));
		if (PaintWidgets.keyFromPoint(x, y) == 2000000)
		{
			StartupCanvas.keypadOnly = true;
			repaint();
			serviceRepaints();
		}
	}

	public void pointerPressed(int x, int y)
	{
		keyPressed(PaintWidgets.keyFromPoint(x, y));
		if ((x < AppState.canvasWidth) & (y < AppState.canvasHeight))
		{
			int i = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
			if ((y >= i) & (x < 2 * AppState.canvasWidth / 5))
			{
				keyPressed(AppState.leftSoftKey);
				keyReleased(AppState.leftSoftKey);
			}
			else if ((y >= i) & (x > 4 * AppState.canvasWidth / 5))
			{
				keyPressed(AppState.rightSoftKey);
				keyReleased(AppState.rightSoftKey);
			}
			else if (y >= i)
			{
				keyPressed(AppState.middleSoftKey);
				keyReleased(AppState.middleSoftKey);
			}
		}
		// a tap on one of the option rows selects it
		if ((x < AppState.canvasWidth) & (y < AppState.canvasHeight - PaintWidgets.fontHeightSmall()))
		{
			int j = 6 + PaintWidgets.fontHeightSmall();
			int k = 6 + PaintWidgets.fontHeightSmall() * 3;
			int l = 6 + PaintWidgets.fontHeightSmall() * 5;
			int i1 = 6 + PaintWidgets.fontHeightSmall() * 7;
			if ((y >= j) & (y < k))
				MenuCanvas.selectedOption = 0;
			if ((y >= k) & (y < l))
				MenuCanvas.selectedOption = 1;
			if ((y >= l) & (y < i1))
				MenuCanvas.selectedOption = 2;
			repaint();
			serviceRepaints();
		}
	}

	public void keyPressed(int keyCode)
	{
		if (StartupCanvas.gameAction(keyCode) == 1)
		{
			// Up and down wrap around the three options, 0 back to 2 and 2 on to 0.
			MenuCanvas.selectedOption -= 1;
			if (MenuCanvas.selectedOption < 0)
				MenuCanvas.selectedOption = 2;
			repaint();
			serviceRepaints();
		}
		if (StartupCanvas.gameAction(keyCode) == 6)
		{
			MenuCanvas.selectedOption += 1;
			if (MenuCanvas.selectedOption > 2)
				MenuCanvas.selectedOption = 0;
			repaint();
			serviceRepaints();
		}
		if ((keyCode == AppState.leftSoftKey | StartupCanvas.gameAction(keyCode) == 2 | keyCode == AppState.keyMenu))
		{
			AppState.dirty = true;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if ((keyCode == AppState.rightSoftKey | StartupCanvas.gameAction(keyCode) == 5 | keyCode == AppState.middleSoftKey))
		{
			AppState.dirty = true;
			// Leaving mode 0 for another mode calls prepareMode before resetMode runs below.
			if ((AppState.prevMode == 0) & (MenuCanvas.selectedOption > 0))
				AppState.prepareMode();
			// Only a real change resets the mode and clears its step counters, so confirming the
			// current mode keeps its progress.
			if (AppState.prevMode != MenuCanvas.selectedOption)
			{
				AppState.resetMode();
				AppState.stepCount = 0;
				AppState.lastStep = -1;
				AppState.modeChanged = true;
				AppState.needsRefresh = true;
			}
			AppState.prevMode = MenuCanvas.selectedOption;
			// Choosing option 0 also turns modeActive off.
			if (AppState.prevMode == 0) AppState.modeActive = false;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
	}

	protected void paint(Graphics g)
	{
		if (StartupCanvas.keypadOnly)
		{
			StartupCanvas.keypadOnly = false;
			PaintWidgets.drawKeypad(g);
			return;
		}
		if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight()))
		{
			AppState.resize(getWidth(), getHeight());
			needsLayout = true;
		}
		PaintWidgets.drawKeypad(g);
		if (needsLayout)
		{
			needsLayout = false;
			MenuCanvas.row1Y = 6 + PaintWidgets.fontHeightSmall();
			MenuCanvas.row2Y = 6 + PaintWidgets.fontHeightSmall() * 3;
			MenuCanvas.row3Y = 6 + PaintWidgets.fontHeightSmall() * 5;
			PaintWidgets.drawTitleBarIcon(g, Strings.getString(21), AppState.logoImage);
			PaintWidgets.drawRadioItem(g, Strings.getString(22), 3, row1Y, false);
			PaintWidgets.drawRadioItem(g, Strings.getString(23), 3, row2Y, false);
			PaintWidgets.drawRadioItem(g, Strings.getString(24), 3, row3Y, false);
			PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
			// The selection starts from the mode already in effect each time the layout runs.
			MenuCanvas.selectedOption = AppState.prevMode;
		}
		// When deviceModel is that same literal, the title bar and soft keys are redrawn on every
		// paint rather than only after layout.
		if (StartupCanvas.deviceModel == "-=Sony Ericsson=-")
		{
			MenuCanvas.row1Y = 6 + PaintWidgets.fontHeightSmall();
			MenuCanvas.row2Y = 6 + PaintWidgets.fontHeightSmall() * 3;
			MenuCanvas.row3Y = 6 + PaintWidgets.fontHeightSmall() * 5;
			PaintWidgets.drawTitleBarIcon(g, Strings.getString(21), AppState.logoImage);
			PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
		}
		// Exactly one flag is set while selectedOption stays in 0..2, which the key and tap
		// handlers keep.
		this.option0Selected = false;
		this.option1Selected = false;
		this.option2Selected = false;
		if (MenuCanvas.selectedOption == 0)
			this.option0Selected = true;
		if (MenuCanvas.selectedOption == 1)
			this.option1Selected = true;
		if (MenuCanvas.selectedOption == 2)
			this.option2Selected = true;
		PaintWidgets.drawRadioItem(g, Strings.getString(22), 3, row1Y, option0Selected);
		PaintWidgets.drawRadioItem(g, Strings.getString(23), 3, row2Y, option1Selected);
		PaintWidgets.drawRadioItem(g, Strings.getString(24), 3, row3Y, option2Selected);
	}
}
