/*
 * Full-screen canvas that scrolls a cursor over AppState.canvasImage, samples the slot under it
 * and hands control back to the editor. Key and pointer input both go into keyPressed, which moves
 * the cursor by a step that grows while a key is held. paint then folds any overshoot into the
 * scroll offsets, wrapping at the grid edges, before drawing. Hold-to-repeat is driven by a Timer
 * whose RepeatTask re-sends the held key only after paint sets frameDone, so presses stay in step
 * with finished frames. All view state is static and shared with RepeatTask.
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

public class PaintCanvas4 extends Canvas implements CommandListener
{
  /**
   * keyHeld is cleared on release; repeating is true from the first keyRepeated until keyReleased;
   * frameDone is the handshake between paint and RepeatTask; showCrosshair is a one-shot flag
   * cleared by the next paint.
   */
  static boolean keyHeld = false, needsLayout, repeating = false, frameDone = false, showCrosshair = false;
  static String promptText, titleText;
  /**
   * cursorX and cursorY are positions inside the visible window and scrollX and scrollY are the
   * window's offset into the grid, so the grid position is their sum; maxCols and maxRows bound
   * the cursor, and repeatTicks sets the step size.
   */
  static int step, cursorX, cursorY, scrollX, scrollY, viewWidth, viewHeight,
             maxRows, maxCols, lineHeight, canvasWidth, canvasHeight,
             pickedValue, repeatTicks, menuState, repeatCount = 0, heldKey = 0;
  static boolean showPicked = false, showHelp = true, textMode = false;
  Timer repeatTimer;
  RepeatTask repeatTask;


  public PaintCanvas4()
  {
    try
    {
      setFullScreenMode(true);
    }
    catch(Exception e)
    {
    }

    try
    {
      setupCommands();
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }


  private void setupCommands() throws Exception
  {
    setCommandListener(this);
  }


  /**
   * Starts hold-to-repeat once per hold: later calls return until keyReleased clears repeating. It
   * sends one press at once, then schedules RepeatTask every 100 ms after a 100 ms delay;
   * repeatTicks is zeroed so the step starts small.
   */
  public void keyRepeated(int keyCode)
  {
    if(repeating == false)
    {
      heldKey = keyCode;
      repeating = true;
    }
    else
    return;

    repeatTimer = new Timer();
    repeatTask = new RepeatTask(this);
    repeatTicks = 0;
    keyPressed(heldKey);
    repeatTimer.schedule(repeatTask, 100, 100);
  }


  public void keyReleased(int keyCode)
  {
    keyHeld = false;
    // Cancelling the timer stops RepeatTask from sending more presses, and clearing repeating lets
    // the next hold start a new timer.
    if(repeating)
    {
      try
      {
        repeatTimer.cancel();
      }
      catch(Exception e)
      {
      }

      repeatTimer = null;
      repeating = false;
      return;
    }
    else
    return;
  }


  public void pointerReleased(int x, int y)
  {
    // Ends any repeat started by a touch; a point that maps to the code 2000000 asks the next
    // paint to draw only the keypad.
    keyReleased(PaintWidgets.keyFromPoint(x, y));
    if(PaintWidgets.keyFromPoint(x, y) == 2000000)
    {
      StartupCanvas.keypadOnly = true;
      repaint();
      serviceRepaints();
    }
  }


  public void pointerPressed(int x, int y)
  {
    int keyCode = PaintWidgets.keyFromPoint(x, y);
    // Codes 49 to 57 are the digit keys 1 to 9; all but 5 move the cursor, so they go through
    // keyRepeated and repeat while held, while other codes are sent once.
    if((keyCode > 48) & (keyCode <= 57) & (keyCode != 53))
    keyRepeated(keyCode);
    else
    keyPressed(keyCode);
    if((x < AppState.canvasWidth) & (y < AppState.canvasHeight))
    {
      // A tap in the bottom strip, one small-font line high, acts as a soft key: the left two
      // fifths give left, the right fifth gives right, and the rest gives middle. On a 240 pixel
      // wide canvas, x below 96 is left and x above 192 is right.
      if((y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()) &
         (x < 2 * AppState.canvasWidth / 5))
      {
        keyPressed(AppState.leftSoftKey);
        keyReleased(AppState.leftSoftKey);
      }
      else
      if((y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall()) &
         (x > 4 * AppState.canvasWidth / 5))
      {
        keyPressed(AppState.rightSoftKey);
        keyReleased(AppState.rightSoftKey);
      }
      else
      {
        if(y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall())
        {
          keyPressed(AppState.middleSoftKey);
          keyReleased(AppState.middleSoftKey);
        }
      }
    }
  }


  public void keyPressed(int keyCode)
  {
    // In text mode every key is ignored.
    if(textMode == false)
    {
      if(keyHeld)
      repeatCount++;
      else
      repeatCount = 0;
      if(repeating)
      {
        // While repeating, the step grows by one every three ticks past StartupCanvas.extraPadding
        // and is clamped to 1..20. With extraPadding 0, tick 30 gives step 11; tick 60 gives 21,
        // clamped to 20, and repeatTicks is pinned at 60 so it stops growing. Integer division
        // truncates toward zero, so ticks below the padding give a step of 0 or less, which falls
        // to 1.
        step = (repeatTicks - StartupCanvas.extraPadding) / 3 + 1;
        if(step < 1)
        step = 1;
        if(step > 20)
        {
          step = 20;
          repeatTicks = 60;
        }
      }
      else
      step = 1;
      // These checks are separate ifs, not else-if, so a code matching more than one case runs
      // each of them. The crosshair appears only in the next frame.
      if(keyCode == Canvas.KEY_POUND)
      {
        showCrosshair = true;
        repaint();
        serviceRepaints();
      }
      if(keyCode == AppState.middleSoftKey)
      {
        showHelp = !showHelp;
        repaint();
        serviceRepaints();
      }
      // Game actions 5, 2, 6 and 1 move the cursor right, left, down and up, and keys 1, 3, 7 and
      // 9 move it diagonally. The cursor may leave the window here; paint wraps or scrolls it
      // back.
      if(StartupCanvas.gameAction(keyCode) == 5)
      {
        cursorX += step;
        repaint();
        serviceRepaints();
      }
      if(StartupCanvas.gameAction(keyCode) == 2)
      {
        cursorX -= step;
        repaint();
        serviceRepaints();
      }
      if(StartupCanvas.gameAction(keyCode) == 6)
      {
        cursorY += step;
        repaint();
        serviceRepaints();
      }
      if(StartupCanvas.gameAction(keyCode) == 1)
      {
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
      if(keyCode == Canvas.KEY_NUM1)
      {
        cursorX -= step;
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
      if(keyCode == Canvas.KEY_NUM3)
      {
        cursorX += step;
        cursorY -= step;
        repaint();
        serviceRepaints();
      }
      if(keyCode == Canvas.KEY_NUM7)
      {
        cursorX -= step;
        cursorY += step;
        repaint();
        serviceRepaints();
      }
      if(keyCode == Canvas.KEY_NUM9)
      {
        cursorX += step;
        cursorY += step;
        repaint();
        serviceRepaints();
      }
      if(keyCode == Canvas.KEY_NUM5)
      {
        // Samples the slot at the grid position, cursor plus scroll, for display in the help
        // panel.
        pickedValue = AppState.newSlot(cursorX + scrollX, cursorY + scrollY);
        showPicked = true;
        repaint();
        serviceRepaints();
      }
      if(keyCode == AppState.rightSoftKey)
      {
        // Stops any running repeat before leaving. menuState 1 saves a backup before returning to
        // the editor; menuState 2 returns without one.
        keyReleased(2000000);
        if(menuState == 1)
        {
          AppState.saveBackup();
          textMode = false;
          AppState.menuLabel = "\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c6";
          Display.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
        }
        if(menuState == 2)
        {
          textMode = false;
          AppState.menuLabel = "\u041c\u043e\u0437\u0430\u0438\u043a\u043015";
          Display.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
        }
      }
    }
    else
    return;
  }


  public void commandAction(Command command, Displayable displayable)
  {
  }


  protected void paint(Graphics g)
  {
    // One-shot keypad-only frame requested by pointerReleased; everything else is skipped for this
    // frame.
    if(StartupCanvas.keypadOnly)
    {
      StartupCanvas.keypadOnly = false;
      PaintWidgets.drawKeypad(g);
      return;
    }
    // A size change re-reads layout from AppState and leaves text mode, so the next branch
    // rebuilds the view.
    if((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight()))
    {
      AppState.resize(getWidth(), getHeight());
      needsLayout = true;
      textMode = false;
    }
    if(textMode)
    {
      PaintWidgets.drawTitleBarIcon(g, titleText, AppState.logoImage);
      g.drawImage(IconSet.icons[3], 5, PaintWidgets.fontHeightSmall() + 6, 20);
      PaintWidgets.drawTextBold(g, promptText, canvasWidth - 3, 35, 24, 0, 0, 0, true);
    }
    else
    {
      // Layout reset: the cursor returns to the AppState anchor, scroll goes to zero, and
      // pickedValue becomes 300 with its display hidden. maxCols and maxRows take the smaller of
      // grid and canvas size; a grid 300 wide on a 176 wide canvas gives maxCols 176.
      if(needsLayout)
      {
        needsLayout = false;
        cursorX = AppState.viewOffsetX + AppState.anchorX3;
        cursorY = AppState.cursorY + AppState.anchorY3;
        scrollX = 0;
        scrollY = 0;
        pickedValue = 300;
        showPicked = false;
        viewWidth = AppState.gridWidth;
        viewHeight = AppState.gridHeight;
        canvasWidth = AppState.canvasWidth;
        canvasHeight = AppState.canvasHeight;
        lineHeight = AppState.fontHeight;
        if(AppState.gridWidth < AppState.canvasWidth + 1)
        maxCols = AppState.gridWidth;
        else
        maxCols = AppState.canvasWidth;
        if(AppState.gridHeight < AppState.canvasHeight + 1)
        maxRows = AppState.gridHeight;
        else
        maxRows = AppState.canvasHeight;
      }
      // Folds cursor overshoot into scroll. Moving left past grid column 0 wraps to the last
      // column: with grid width 300 and maxCols 176, cursorX becomes 175 and scrollX 124, which is
      // grid column 299. Otherwise the window scrolls left by the overshoot and the cursor stays
      // at 0.
      if(cursorX < 0)
      {
        if(scrollX + cursorX < 0)
        {
          cursorX = maxCols - 1;
          scrollX = AppState.gridWidth - cursorX - 1;
        }
        else
        {
          scrollX += cursorX;
          cursorX = 0;
        }
      }
      // Past the right window edge, the window scrolls so the cursor sits at maxCols - 1 and keeps
      // its grid column: scrollX 0 and cursorX 180 give scrollX 5 and cursorX 175. Past the last
      // grid column it wraps to column 0.
      if(cursorX > maxCols - 1)
      {
        if(cursorX > AppState.gridWidth - 1 - scrollX)
        {
          cursorX = 0;
          scrollX = 0;
        }
        else
        {
          scrollX = scrollX + cursorX - (maxCols - 1);
          cursorX = maxCols - 1;
        }
      }
      // Rows follow the same wrap and scroll rules as columns.
      if(cursorY < 0)
      {
        if(scrollY + cursorY < 0)
        {
          cursorY = maxRows - 1;
          scrollY = AppState.gridHeight - cursorY - 1;
        }
        else
        {
          scrollY += cursorY;
          cursorY = 0;
        }
      }
      if(cursorY > maxRows - 1)
      {
        if(cursorY > AppState.gridHeight - 1 - scrollY)
        {
          cursorY = 0;
          scrollY = 0;
        }
        else
        {
          scrollY = scrollY + cursorY - (maxRows - 1);
          cursorY = maxRows - 1;
        }
      }
      // Gray fills the whole canvas, then the image is drawn shifted by the scroll offsets and
      // clipped to the view size; setClip then reopens the full canvas for the cursor and
      // overlays.
      g.setColor(196, 196, 196);
      g.fillRect(0, 0, canvasWidth, canvasHeight);
      g.clipRect(0, 0, viewWidth, viewHeight);
      g.drawImage(AppState.canvasImage, 0 - scrollX, 0 - scrollY, 20);
      g.setClip(0, 0, AppState.canvasWidth, AppState.canvasHeight);
      // The cursor color contrasts with the slot under it.
      g.setColor(AppState.contrastColor(AppState.newSlot(cursorX + scrollX, cursorY + scrollY)));
      AppState.drawCursor(g, cursorX, cursorY, 1);
      if(showHelp)
      {
        PaintWidgets.drawTextSmall(g, Strings.getString(29), canvasWidth / 2, 5, 17, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Strings.getString(30), canvasWidth / 2, 5 + lineHeight, 17, 0, 0, 0, true);
        PaintWidgets.drawTextSmall(g, Strings.getString(31), canvasWidth / 2, 5 + lineHeight * 2, 17, 0, 0, 0, true);
        if(showPicked)
        {
          // Indexed mode shows the value as an unsigned byte, otherwise as hex.
          if(AppState.indexedMode)
          PaintWidgets.drawTextSmall(g, Integer.toString(AppState.toUnsignedByte(pickedValue)), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
          else
          PaintWidgets.drawTextSmall(g, ColorPickerCanvas.toHexString(pickedValue), 5, 5 + lineHeight * 3, 20, 0, 0, 0, true);
          // The swatch border is drawn solid yellow, then dotted blue over it, giving a two-color
          // dashed edge.
          g.setColor(AppState.paletteToRgb(pickedValue));
          g.fillRect(canvasWidth * 17 / 20, 5 + lineHeight * 3, canvasWidth / 10, lineHeight);
          g.setColor(255, 255, 0);
          g.drawRect(canvasWidth * 17 / 20, 5 + lineHeight * 3, canvasWidth / 10, lineHeight);
          g.setColor(0, 0, 255);
          g.setStrokeStyle(1);
          g.drawRect(canvasWidth * 17 / 20, 5 + lineHeight * 3, canvasWidth / 10, lineHeight);
          g.setStrokeStyle(0);
        }
        PaintWidgets.drawSoftKeysLit(g, "", true, Strings.getString(15), true);
      }
    }
    // Nested rectangles centred on the cursor's window position, drawn for one frame only.
    if(showCrosshair)
    {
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
    // Signals RepeatTask that this frame is done, so it may send the next repeated press.
    frameDone = true;
  }


  /**
   * Runs on the Timer thread; it reads and writes the static fields directly and needs owner only
   * to call keyPressed.
   */
  static class RepeatTask extends TimerTask
  {
    private final PaintCanvas4 owner;


    RepeatTask(PaintCanvas4 canvas)
    {
      owner = canvas;
    }


    public void run()
    {
      // Skips ticks while a frame is still pending. While PaintWidgets.gridVisible is set, ticks 1
      // to extraPadding - 1 only count and restore frameDone, so repeated presses begin after that
      // delay.
      if(frameDone)
      {
        frameDone = false;
        repeatTicks++;
        if((PaintWidgets.gridVisible & (repeatTicks > 0) &
            (repeatTicks < StartupCanvas.extraPadding)) == true)
        {
          frameDone = true;
          return;
        }
        else
        owner.keyPressed(heldKey);
      }
    }

  }

}
