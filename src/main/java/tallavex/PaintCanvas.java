/*
 * Full-screen canvas showing a scrolling view of AppState.canvasImage with a cursor; key 5 picks
 * the value under it and the right soft key hands it back to the editor. Keys, repeats and touches
 * all end in keyPressed, which moves the cursor by stepSize in view coordinates, and paint folds
 * any overshoot into scrollX and scrollY, wrapping at the grid edges. A Timer repeats held keys,
 * pacing itself on the painted flag set at the end of each paint. Nearly all state is static and
 * shared by every instance.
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

public class PaintCanvas extends Canvas implements CommandListener {
  static boolean keyHeld = false;
  static int stepSize;
  
  /**
   * View coordinates; the grid position is cursor plus scroll.
   */
  static int cursorX;
  static int cursorY;
  
  static int scrollX;
  static int scrollY;
  
  static int viewWidth;
  static int viewHeight;
  
  static int lineHeight;
  
  static int canvasWidth;
  static int canvasHeight;
  
  static int colorIndex;
  
  /**
   * maxScrollY and maxScrollX are the visible span of the grid, set in paint.
   */
  static int maxScrollY;
  
  static int maxScrollX;
  
  static int pickedValue;
  static boolean showValue = false;
  
  static boolean needsLayout;
  static boolean showPanel = true;
  
  /**
   * While set, keyPressed ignores keys and paint draws titleText and messageText instead of the
   * grid.
   */
  static boolean inTextMode = false;
  static int holdCount = 0;
  static boolean showCrosshair = false;
  
  static String titleText;
  static String messageText;
  Timer repeatTimer;
  KeyRepeatTask repeatTask;
  static int repeatKey = 0;
  /**
   * Set by paint and cleared by the repeat task before each repeated press, so repeats wait for
   * drawing.
   */
  static boolean painted = false;
  static boolean repeating = false;
  static int repeatTicks;
  
  public PaintCanvas() {
    try { setFullScreenMode(true); }
    catch (Exception exception) { }
    try { setupCommands(); }
    catch (Exception ex) { ex.printStackTrace(); }
  }
  
  private void setupCommands() throws Exception {
    setCommandListener(this);
  }
  
  public void keyRepeated(int key) {
   
    // Only the first repeat event of a hold starts the timer: one press at once, then one every
    // 100 ms until keyReleased cancels it.
    if (!repeating) {
    repeatKey=key;
    repeating=true;
    repeatTimer = new Timer(); 
    repeatTask = new KeyRepeatTask(this);
    repeatTicks=0;
    keyPressed(repeatKey);
    repeatTimer.schedule(repeatTask, 100, 100);
    }
  }
  
  static class KeyRepeatTask extends TimerTask {
    private final PaintCanvas outer; 

    KeyRepeatTask(PaintCanvas canvas) {
       outer = canvas;
    }
    
    public void run() {
        if(painted)
       {
       
        painted=false;
        
        repeatTicks++;
        
        // hold back the first repeats until the delay has passed
        if(PaintWidgets.gridVisible&(repeatTicks>0)&(repeatTicks<StartupCanvas.extraPadding)) {
          // A skipped press triggers no paint, so painted is restored to let the next tick try
          // again.
          painted=true;
          return;
        }

          outer.keyPressed(repeatKey);
       }
    
  }
}
  
  public void keyReleased(int key) {
    keyHeld = false;
    if (repeating) {
      try {repeatTimer.cancel(); } catch (Exception e) {}
      repeatTimer=null;
      repeating=false;
    
    }
  }
  
  public void pointerReleased(int x,int y) {
keyReleased(PaintWidgets.keyFromPoint(x,y));
    if (PaintWidgets.keyFromPoint(x,y)==2000000) {
    StartupCanvas.keypadOnly=true; this.repaint(); this.serviceRepaints();}
  }
  public void pointerPressed(int x,int y) { 
    int keycode;
keycode=PaintWidgets.keyFromPoint(x,y);
    // Touched digits 1 to 9 except 5 (codes 49 to 57, not 53) go through keyRepeated so holding
    // them auto-repeats.
    if (keycode>48 & keycode<=57 & keycode!=53 ) { keyRepeated(keycode); } else {keyPressed(keycode); }

    if (x<AppState.canvasWidth & y<AppState.canvasHeight) {
      // The bottom strip, one small-font line high, is the soft-key row: the left two fifths, the
      // right fifth, and the middle. At width 240 that is x below 96, above 192, or between.
      int i2=AppState.canvasHeight-PaintWidgets.fontHeightSmall();
      
      if(x<2*AppState.canvasWidth/5 & y>=i2) { keyPressed(AppState.leftSoftKey); keyReleased(AppState.leftSoftKey); } else {
       if(x>4*AppState.canvasWidth/5& y>=i2) { keyPressed(AppState.rightSoftKey); keyReleased(AppState.rightSoftKey); } else {
         if(y>=i2) { keyPressed(AppState.middleSoftKey); keyReleased(AppState.middleSoftKey); } 
       }}
    }
   
  }
  
  
  
  // keyPressed: Handle D-pad movement and control keys
  public void keyPressed(int keyCode) {

    if (inTextMode) return;
    
    
    if (keyHeld) { holdCount++; } else {
      holdCount=0;
    }
    
    if (repeating) {
      // After the delay the step grows by one every three ticks; with extraPadding 0, tick 60
      // gives 21, capped to 20 with repeatTicks reset to 60, so the step stays at 20.
      stepSize=(repeatTicks-StartupCanvas.extraPadding)/3+1;
      if(stepSize<1) {stepSize=1;}
      if(stepSize>20) {stepSize=20; repeatTicks=60;}
      
    } else {
    stepSize=1;
    }
    // Toggle panel 
    if (keyCode == AppState.middleSoftKey) { showPanel = !showPanel;
    repaint();serviceRepaints();
    }
    
    // D-pad movement 
    if (StartupCanvas.gameAction(keyCode) == 5) { cursorX+=stepSize; repaint();serviceRepaints();}// RIGHT 
    if (StartupCanvas.gameAction(keyCode) == 2) { cursorX-=stepSize; repaint();serviceRepaints();}// LEFT 
    if (StartupCanvas.gameAction(keyCode) == 6) { cursorY+=stepSize; repaint();serviceRepaints();}// DOWN 
    if (StartupCanvas.gameAction(keyCode) == 1) { cursorY-=stepSize; repaint();serviceRepaints();}// UP 
    
    
    if (keyCode ==  49) { cursorX-=stepSize; cursorY-=stepSize;  repaint();serviceRepaints();}// 1
    if (keyCode ==  51) { cursorX+=stepSize; cursorY-=stepSize; repaint();serviceRepaints();}//3
    if (keyCode ==  55) { cursorX-=stepSize; cursorY+=stepSize;  repaint();serviceRepaints();}//7
    if (keyCode ==  57) { cursorX+=stepSize; cursorY+=stepSize;  repaint();serviceRepaints();}//9
    if (keyCode ==  53) { pickedValue=AppState.newSlot(cursorX+scrollX,cursorY+scrollY); showValue=true; repaint();serviceRepaints();}// Select/middle = pick color under cursor
    
    if (keyCode == '#') {
      showCrosshair = true;
      repaint();serviceRepaints();
    }
    
    
    // Soft key handling
    if (keyCode == AppState.rightSoftKey){ 
      // Stops any running repeat; keyReleased ignores its argument.
      keyReleased(2000000); 
    // The first set mode flag decides where pickedValue goes and is cleared; every branch marks
    // AppState dirty and shows TallaVex.editor.
    if (AppState.isSelecting) {
        AppState.isSelecting=false;
        AppState.pageOffset=3;
        AppState.dirty = true;
        PngExportCanvas.index = pickedValue;
      TallaVex.display.setCurrent(TallaVex.editor);
    
    } 
    else if (AppState.isMouseDown) {
      AppState.isMouseDown=false;
      AppState.pageSize=2;
      AppState.dirty = true;
      PickerScreen.transparentColor=pickedValue;
      
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    else if (AppState.isDoubleTap) {
      AppState.isDoubleTap=false;
      AppState.pageCount=2;
      AppState.dirty = true;
      PickerScreen.transparentColor=pickedValue;
      
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    else 
      {
      
      inTextMode = false;
      if (colorIndex == 1) AppState.menuLabel = "Градиент4";
      if (colorIndex == 2) AppState.menuLabel = "Мозаика3";
      if (colorIndex == 3) AppState.menuLabel = "Звезды3";
      if (colorIndex == 4) AppState.menuLabel = "Снег3";
      if (colorIndex == 5) AppState.menuLabel = "Возгорание2";
      
      AppState.dirty = true;
      Display.getDisplay(TallaVex.instance).setCurrent(TallaVex.editor);
      }
    }
  } 
  public void commandAction(Command c, Displayable d) {
    
  }
  
  // paint(): Top-level draw
  protected void paint(Graphics g) {
    
    // Draws only the keypad, once, without setting painted, so a pending repeat tick waits.
    if (StartupCanvas.keypadOnly) {
      
      StartupCanvas.keypadOnly=false;
      
      PaintWidgets.drawKeypad(g);
      return;
    }
    
    
    
    
    
    if (AppState.lastWidth != getWidth() | AppState.lastHeight != getHeight()) {
      AppState.resize(getWidth(), getHeight());
      needsLayout = true;
      inTextMode = false;
    } 
    if (inTextMode) {
      // --- Message mode: title, icon and wrapped text ---
      PaintWidgets.drawTitleBarIcon(g, titleText, AppState.logoImage);
      g.drawImage(Alerts.icons[3], 5, PaintWidgets.fontHeightSmall() + 6, g.TOP | g.LEFT);
      PaintWidgets.drawTextBold(g, messageText, canvasWidth - 3, 35, 0x18, 0, 0, 0, true);
      
    }  else {
      
      if (needsLayout) {
        needsLayout = false;
        cursorX = AppState.anchorX3 + AppState.viewOffsetX;
        cursorY = AppState.anchorY3 + AppState.cursorY;
        scrollX = 0;
        scrollY = 0;
        pickedValue = 300;
        showValue = false;
        viewWidth = AppState.gridWidth;
        viewHeight = AppState.gridHeight;
        canvasWidth = AppState.canvasWidth;
        canvasHeight = AppState.canvasHeight;
        lineHeight = AppState.fontHeight;
        
        // The span is the smaller of grid and canvas: a 100-wide grid on a 240-wide canvas gives
        // maxScrollX 100.
        if (AppState.gridWidth < AppState.canvasWidth+1) maxScrollX = AppState.gridWidth; else
        maxScrollX=AppState.canvasWidth;
        
        if (AppState.gridHeight < AppState.canvasHeight+1) maxScrollY = AppState.gridHeight; else
        maxScrollY = AppState.canvasHeight;
      }
      // Overshoot left scrolls the view, or wraps to the last column: with gridWidth 300 and
      // maxScrollX 240, cursorX -1 at scrollX 0 becomes cursorX 239, scrollX 60, grid column 299.
      if (cursorX < 0) {
        if (scrollX + cursorX < 0) {
          cursorX = maxScrollX - 1;
          scrollX = AppState.gridWidth - cursorX - 1;
        } else {scrollX += cursorX; cursorX = 0;}
      }
      // Overshoot right scrolls by the excess, or wraps to 0: at scrollX 0, cursorX 241 becomes
      // scrollX 2, cursorX 239.
      if (cursorX > maxScrollX - 1) {
        if (cursorX > AppState.gridWidth - 1-scrollX) {
          cursorX = 0;
          scrollX = 0;
        } else {scrollX = scrollX + cursorX - (maxScrollX - 1); cursorX = maxScrollX - 1;}
      }
      
      // Vertical movement follows the same scroll-then-wrap rules.
      if (cursorY < 0) {
        if (scrollY + cursorY < 0) {
          cursorY = maxScrollY - 1;
          scrollY = AppState.gridHeight - cursorY - 1;
        } else {scrollY +=cursorY; cursorY = 0;}
      }
      if (cursorY > maxScrollY - 1) {
        if (cursorY > AppState.gridHeight - 1-scrollY) {
          cursorY = 0;
          scrollY = 0;
        } else {scrollY = scrollY + cursorY - (maxScrollY - 1); cursorY = maxScrollY - 1;}
      }
      g.setColor(196,196,196);
      g.fillRect(0,0,canvasWidth, canvasHeight);
      // The image is clipped to the grid size, so the grey fill stays visible around a smaller
      // grid.
      g.clipRect(0,0, viewWidth, viewHeight);
      g.drawImage(AppState.canvasImage, 0-scrollX, 0-scrollY, g.TOP | g.LEFT);
      g.setClip(0,0, canvasWidth, canvasHeight);
      g.setColor(AppState.contrastColor(AppState.newSlot(cursorX, cursorY)));
      
      AppState.drawCursor(g, cursorX, cursorY, 1);
      
      // Draw HUD panel 
      if (showPanel) {
        
        if (AppState.isMouseDown|AppState.isDoubleTap|AppState.isSelecting) {
          PaintWidgets.drawTextSmall(g, Strings.getString(29), canvasWidth/2, 5, 0x11, 0, 0, 0, true);
          PaintWidgets.drawTextSmall(g, Strings.getString(30), canvasWidth/2, 5+lineHeight, 0x11, 0, 0, 0, true);
        } else {
          PaintWidgets.drawTextSmall(g, Strings.getString(32),
                  canvasWidth/2, 5, 0x11, 0, 0, 0, true);
          PaintWidgets.drawTextSmall(g, Strings.getString(33),
                  canvasWidth/2, 5+lineHeight, 0x11, 0, 0, 0, true);
        }
        PaintWidgets.drawTextSmall(g, Strings.getString(31),
                canvasWidth/2, 5+2*lineHeight, 0x11, 0, 0, 0, true);
        
        if (showValue) {
          if (AppState.indexedMode) {
            // Decimal in indexed mode, hex otherwise, beside a swatch of the colour.
            PaintWidgets.drawTextSmall(g, Integer.toString(AppState.toUnsignedByte(pickedValue)), 5, 5+3*lineHeight, g.TOP | g.LEFT, 0, 0, 0, true);
          } else PaintWidgets.drawTextSmall(g, ColorPickerCanvas.toHexString(pickedValue), 5, 5+3*lineHeight, g.TOP | g.LEFT, 0, 0, 0, true);
                g.setColor(AppState.paletteToRgb(pickedValue));
              g.fillRect(canvasWidth*17/20, 5+3*lineHeight, canvasWidth/10, lineHeight);
                        g.setColor(255,255,0);g.drawRect(canvasWidth*17/20, 5+3*lineHeight, canvasWidth/10, lineHeight);
                        g.setColor(0,0,255);
          // Stroke style 1 is DOTTED, drawing blue dots over the yellow outline; style 0 restores
          // SOLID.
          g.setStrokeStyle(1); g.drawRect(canvasWidth*17/20, 5+3*lineHeight, canvasWidth/10, lineHeight);
          g.setStrokeStyle(0); }
        
        PaintWidgets.drawSoftKeysLit(g, "", true, Strings.getString(15), true);
      }
    }
     // The crosshair from the # key lasts one frame.
     if (showCrosshair) {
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
   painted=true; 
  }
}
