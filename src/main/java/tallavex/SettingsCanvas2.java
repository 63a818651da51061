/*
 * Shows a full-screen slider that sets a shared 0..100 value for the effect chosen by mode, then
 * stores mode-specific results in AppState and returns to the editor. Keys nudge the value, digits
 * jump to tens, and taps or drags map x onto the range, each change repainting at once.
 * keyRepeated marks a press as repeated so keyPressed uses a coarser step, and keyPressed clears
 * that mark.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SettingsCanvas2 extends Canvas implements CommandListener {
  
  /**
   * Kept in 0..100 by each handler; static, so all instances share it.
   */
  static int value=50;
  /**
   * Recomputed by keyPressed before each use.
   */
  static int step=2;
  
  public SettingsCanvas2() {
    try {
      setFullScreenMode(true);
    } catch (Exception e){}
    try {
      initListener();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  private void initListener() throws Exception {
    setCommandListener(this);
  }
  public void commandAction(Command command, Displayable displayable) {
  }
  /**
   * Set by keyRepeated and cleared at the end of keyPressed, selecting the coarse step.
   */
  static boolean active=false;
  /**
   * Only the four adjust keys are forwarded on repeat, so holding a soft key does not reapply an
   * effect.
   */
  public void keyRepeated(int i) {
    active=true;
            if (i==AppState.keyDown | i==KEY_STAR | i==AppState.keyLeft | i==KEY_POUND) {
                keyPressed(i);
            }
  }
  /**
   * A mapped key of 2000000 sets StartupCanvas.keypadOnly so the forced repaint draws only the
   * keypad.
   */
  public void pointerReleased(int x, int y) {
    keyReleased(PaintWidgets.keyFromPoint(x, y));
      if (PaintWidgets.keyFromPoint(x, y)==2000000) {
        StartupCanvas.keypadOnly=true;
        repaint();
        serviceRepaints();
      }
  }
  /**
   * The bottom strip one small-font line high acts as three soft-key zones; touches above it move
   * the slider.
   */
  public void pointerPressed(int x, int y) {
    keyPressed(PaintWidgets.keyFromPoint(x, y));
      if (x<AppState.canvasWidth & y<AppState.canvasHeight) {
        if (y>=AppState.canvasHeight - PaintWidgets.fontHeightSmall()) {
        // On a 240-pixel canvas, x<96 is the left soft key, x>192 the right, and the rest the
        // middle.
        if (x<2*AppState.canvasWidth/5) {
        keyPressed(AppState.leftSoftKey);
        keyReleased(AppState.leftSoftKey);
        } else if (x>4*AppState.canvasWidth/5) {
        keyPressed(AppState.rightSoftKey);
        keyReleased(AppState.rightSoftKey);
        } else {
        keyPressed(AppState.middleSoftKey);
        keyReleased(AppState.middleSoftKey);
        }
        }
      }
    if (x<AppState.canvasWidth & y<AppState.canvasHeight-PaintWidgets.fontHeightSmall()) {
       try {
       // Linear with a 5-pixel margin: at width 240, x=5 gives 0, x=120 gives 115*100/230=50,
       // x=235 gives 100. At width 10 the division throws and the catch keeps the old value.
       value=(x-5)*100 / (AppState.canvasWidth-10);
       } catch (Exception e){}
       if (value<0) {value=0;}
       if (value>100) {value=100;}
       repaint();
       serviceRepaints();
      }
  }
  /**
   * Unlike a press, no soft-key strip check, so dragging along the bottom line still moves the
   * slider.
   */
  public void pointerDragged(int x, int y) {
      if (x<AppState.canvasWidth & y<AppState.canvasHeight) {
       try {
       value=(x-5)*100 / (AppState.canvasWidth-10);
       } catch (Exception e){}
       if (value<0) {value=0;}
       if (value>100) {value=100;}
       repaint();
       serviceRepaints();
      }
  }
  // selected effect; picks the title, the slider kind and the action applied
  static int mode=0;
  public void keyPressed(int i) {
        // Modes 2 to 4, 8, 11 and 13 step by 2, or 20 on repeat; others by 1 or 10. In mode 3,
        // value 50 drops to 48 on a press and 30 on a repeat.
        if (active) {
        if (((mode>1 & mode<5) | mode==11 | mode==8 | mode==13)) {
          step=20;
        } else {step=10;}
      } else {
        if (((mode>1 & mode<5) | mode==11 | mode==8 | mode==13)) {
          step=2;
        } else {step=1;}
      }
    if (i==KEY_STAR | i==AppState.keyDown) {
      value=value-step;
        if (value<0) {value=0;}
       repaint();
       serviceRepaints();
    }
    if (i==KEY_POUND | i==AppState.keyLeft) {
      value=value+step;
        if (value>100) {value=100;}
      repaint();
      serviceRepaints();
    }
    // Leaves after setting only AppState.dirty; value is stored nowhere.
    if (i==AppState.leftSoftKey | i==AppState.keyMenu) {
      AppState.dirty=true;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    // Each listed mode stores its own menuLabel; modes 17 and 18 instead store value in
    // blendAmount or cornerRadius.
    if (i==AppState.rightSoftKey | i==AppState.middleSoftKey) {
        AppState.dirty=true;
        if (mode==0) {
          AppState.menuLabel="\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04353";
        }
        if (mode==1) {
          AppState.menuLabel="\u0416\u0430\u0440\u04302";
        }
        if (mode==2) {
          AppState.menuLabel="\u041a\u043e\u043d\u0442\u0440\u0430\u0441\u04422";
        }
        if (mode==3) {
          AppState.menuLabel="\u042f\u0440\u043a\u043e\u0441\u0442\u044c2";
        }
        if (mode==4) {
          AppState.menuLabel="\u0413\u0430\u043c\u043c\u04302";
        }
        if (mode==6) {
          AppState.menuLabel="\u0417\u0432\u0435\u0437\u0434\u044b2";
        }
        if (mode==7) {
          AppState.menuLabel="\u0421\u043f\u0440\u0435\u04392";
        }
        if (mode==8) {
          AppState.menuLabel="\u0422\u043e\u043b\u0449\u0438\u043d\u04302";
        }
        if (mode==9) {
          AppState.menuLabel="\u0421\u043d\u0435\u04332";
        }
        if (mode==10) {
          AppState.menuLabel="\u041f\u043b\u0430\u043c\u044f2";
        }
        if (mode==11) {
          AppState.menuLabel="\u0420\u0435\u043b\u044c\u0435\u04442";
        }
        if (mode==12) {
          AppState.menuLabel="\u0413\u043b\u044e\u043a\u04382";
        }
        if (mode==13) {
          AppState.menuLabel="\u041e\u0431\u0440\u0438\u0441\u043e\u0432\u043a\u04302";
        }
        if (mode==14) {
          AppState.menuLabel="\u0410\u0434\u0441\u043a\u0438\u0439 \u043e\u0433\u043e\u043d\u044c2";
        }
        if (mode==15) {
          AppState.menuLabel="\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04353";
        }
        if (mode==16) {
          AppState.menuLabel="\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04355";
        }
        if (mode==17) {
          AppState.blendAmount=value;
        }
        if (mode==18) {
          AppState.cornerRadius=value;
        }
        // For every mode but 5, scrollX becomes value/2 and effectDelay falls from 1005 at 0 to 5
        // at 100; value 50 gives 25 and 505.
        if (mode!=5) {
          AppState.scrollX=value/2;
          AppState.effectDelay=1005-value*10;
        TallaVex.display.setCurrent(TallaVex.editor);
        } else {
        // Mode 5 sets its own label and leaves scrollX and effectDelay unchanged.
        AppState.menuLabel="\u0412\u0441\u0442\u0430\u0432\u0438\u0442\u044c5";
        TallaVex.display.setCurrent(TallaVex.editor);
        }
    }
    // Codes 48 to 57 are the keys '0' to '9', so '7' sets 70; no digit reaches 100.
    if (i>47 & i<58) {
      value=(i-48)*10;
       repaint();
       serviceRepaints();
    }
          // Cleared last so the next ordinary press uses the fine step.
          active=false;
  }
  protected void paint(Graphics g) {
    // One-shot flag from pointerReleased; clearing it lets the next paint draw the full screen.
    if (StartupCanvas.keypadOnly) {
      StartupCanvas.keypadOnly=false;
      PaintWidgets.drawKeypad(g);
      return;
    }
    // Refreshes AppState's size before the layout below reads canvasWidth and canvasHeight.
    if (AppState.lastWidth!=getWidth() | AppState.lastHeight!=getHeight()) {
      AppState.resize(getWidth(), getHeight());
    }
    PaintWidgets.drawKeypad(g);
    // Stays empty for modes outside 0..18; modes 15 and 16 share one title.
    String title="";
      if (mode==0) {
        title=Strings.getString(224);
      }
      if (mode==1) {
        title=Strings.getString(217);
      }
      if (mode==2) {
        title=Strings.getString(49);
      }
      if (mode==3) {
        title=Strings.getString(52);
      }
      if (mode==4) {
        title=Strings.getString(54);
      }
      if (mode==5) {
        title=Strings.getString(335);
      }
      if (mode==6) {
        title=Strings.getString(219);
      }
      if (mode==7) {
        title=Strings.getString(336);
      }
      if (mode==8) {
        title=Strings.getString(337);
      }
      if (mode==9) {
        title=Strings.getString(459);
      }
      if (mode==10) {
        title=Strings.getString(460);
      }
      if (mode==11) {
        title=Strings.getString(505);
      }
      if (mode==12) {
        title=Strings.getString(506);
      }
      if (mode==13) {
        title=Strings.getString(221);
      }
      if (mode==14) {
        title=Strings.getString(553);
      }
      if (mode==15) {
        title=Strings.getString(556);
      }
      if (mode==16) {
        title=Strings.getString(556);
      }
      if (mode==17) {
        title=Strings.getString(570);
      }
      if (mode==18) {
        title=Strings.getString(572);
      }
    PaintWidgets.drawTitleBarIcon(g, title, AppState.logoImage);
    g.drawImage(IconSet.icons[3], 5, 6 + PaintWidgets.fontHeightSmall(), Graphics.LEFT | Graphics.TOP);
    // Modes 2 to 4 and 11 get a signed bar of range 50 showing value/2, so value 100 reaches 50;
    // modes 8 and 13 show value/2 another way; the rest use the full 0..100 range.
    if ((mode>1 & mode<5) | mode==11) {
    PaintWidgets.drawProgressSigned(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 50, value / 2);
    PaintWidgets.drawTextBold(g, Strings.getString(338), AppState.canvasWidth/2, PaintWidgets.fontHeightSmall() + 6, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
    } else {
      if (mode==8 | mode==13) {
        PaintWidgets.drawProgressValue(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 50, value / 2);
        PaintWidgets.drawTextBold(g, Strings.getString(339), AppState.canvasWidth/2, PaintWidgets.fontHeightSmall() + 6, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
      } else {
        if (mode==15) {
          PaintWidgets.drawProgressBar(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 100, value);
          PaintWidgets.drawTextBold(g, Strings.getString(557), AppState.canvasWidth/2, PaintWidgets.fontHeightSmall() + 6, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
        } else {
          if (mode==17) {
            PaintWidgets.drawProgressBar(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 100, value);
            PaintWidgets.drawTextBold(g, Strings.getString(571), AppState.canvasWidth/2, PaintWidgets.fontHeightSmall() + 6, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
          } else {
          if (mode==18) {
            PaintWidgets.drawProgressValue(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 100, value);
            PaintWidgets.drawTextBold(g, Strings.getString(573), AppState.canvasWidth/2, PaintWidgets.fontHeightSmall() + 6, Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
          } else {
            PaintWidgets.drawProgressBar(g, 5, AppState.canvasHeight/2, AppState.canvasWidth-5, AppState.canvasHeight/2+PaintWidgets.fontHeightSmall(), 100, value);
            PaintWidgets.drawTextBold(g, Strings.getString(338), AppState.canvasWidth/2, 5 + PaintWidgets.fontHeightSmall(), Graphics.HCENTER | Graphics.TOP, 0, 0, 0, true);
          }
          }
        }
      }
    }
    // Same string indexes MosaicScreen uses for its Cancel and OK commands.
    PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
  }
}
