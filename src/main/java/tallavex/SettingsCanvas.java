/*
 * Full-screen two-choice dialog whose static mode selects the title, hint and two radio labels,
 * and what confirming does. optionValue holds the choice: touching a row, or a key whose game
 * action is 1 or 6, changes it. Confirming with the right or middle soft key stores the choice in
 * one AppState field and/or sets menuLabel, then returns to the editor. Modes 17 and 18 form a
 * chain instead: 17 picks the color pair and indexed mode and reopens as 18, and 18 either opens
 * the resolution screen or allocates a screen-sized image and shows IconSet. The left soft key or
 * menu key leaves without storing, except in modes 17 and 18.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class SettingsCanvas
  extends Canvas
  implements CommandListener
{
  /**
   * true means the first radio row is selected, false the second.
   */
  static boolean optionValue = true;
  /**
   * One-shot flag: the next paint shows only a single message in place of the radios and clears
   * it.
   */
  static boolean showHint = false;
  static int mode = 0;
  /**
   * Used only to build mode 11's second label.
   */
  static int bitDepth = 8;
  static int paletteSize = 256;
  
  public SettingsCanvas()
  {
    try
    {
      setFullScreenMode(true);
    }
    catch (Exception ex) {}
    try
    {
      initListener();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void initListener()
    throws Exception
  {
    setCommandListener(this);
  }
  
  public void commandAction(Command c, Displayable d) {}
  
  public void pointerReleased(int px, int py)
  {
    // A release in the area mapped to 2000000 redraws only the keypad through the shared
    // keypad-only flag.
    keyReleased(PaintWidgets.keyFromPoint(px, py));
    if (PaintWidgets.keyFromPoint(px, py) == 2000000)
    {
      StartupCanvas.keypadOnly = true;
      repaint();
      serviceRepaints();
    }
  }
  
  public void pointerPressed(int px, int py)
  {
    keyPressed(PaintWidgets.keyFromPoint(px, py));
    boolean inPanel = (px < AppState.canvasWidth) & (py < AppState.canvasHeight);
    if (inPanel)
    {
      // Rows sit below a title bar of font height + 6 and one hint line. With font height 12, the
      // first row spans y 30–41 and the second 42–53, matching where paint draws the radios.
      int topThird = PaintWidgets.fontHeightSmall() + 6 + PaintWidgets.fontHeightSmall();
      int middleThird = PaintWidgets.fontHeightSmall() + 6 + PaintWidgets.fontHeightSmall() * 2;
      int bottomThird = PaintWidgets.fontHeightSmall() + 6 + PaintWidgets.fontHeightSmall() * 3;
      
      int softKeyTop = AppState.canvasHeight - PaintWidgets.fontHeightSmall();
      if ((py >= topThird) & (py < middleThird))
      {
        optionValue = true;
        repaint();
        serviceRepaints();
      }
      if ((py >= middleThird) & (py < bottomThird))
      {
        optionValue = false;
        repaint();
        serviceRepaints();
      }
      // The bottom font-height strip is split by x: with width 240, x < 96 is the left soft key, x
      // > 192 the right, and anything between the middle.
      if ((py >= softKeyTop) & (px < 2 * AppState.canvasWidth / 5))
      {
        keyPressed(AppState.leftSoftKey);
        keyReleased(AppState.leftSoftKey);
      }
      else if ((py >= softKeyTop) & (px > 4 * AppState.canvasWidth / 5))
      {
        keyPressed(AppState.rightSoftKey);
        keyReleased(AppState.rightSoftKey);
      }
      else if (py >= softKeyTop)
      {
        keyPressed(AppState.middleSoftKey);
        keyReleased(AppState.middleSoftKey);
      }
    }
  }
  
  public void keyPressed(int keyCode)
  {
    // Either action flips the choice rather than setting a fixed row.
    boolean left = (StartupCanvas.gameAction(keyCode) == 1) | (StartupCanvas.gameAction(keyCode) == 6);
    if (left)
    {
      optionValue = (optionValue ^ true);
      repaint();
      serviceRepaints();
    }
    // Both right and middle soft keys confirm.
    boolean enter = (keyCode == AppState.rightSoftKey) | (keyCode == AppState.middleSoftKey);
    if (enter)
    {
      AppState.dirty = true;
      if (mode == 0) {
        AppState.menuLabel = "\u041e\u0433\u0440\u0430\u043d\u043a\u04302";
      }
      if (mode == 1)
      {
        AppState.gradientFlag = optionValue;
        AppState.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04422";
      }
      if (mode == 2) {
        AppState.menuLabel = "\u0421\u0432\u0435\u0447\u0435\u043d\u0438\u04352";
      }
      if (mode == 3) {
        AppState.menuLabel = "3D2";
      }
      if (mode == 4) {
        AppState.menuLabel = "\u0421\u043a\u0430\u043d\u043b\u0430\u0439\u043d2";
      }
      if (mode == 5) {
        AppState.ditherEnabled = optionValue;
      }
      if (mode == 10) {
        AppState.antialiasEnabled = optionValue;
      }
      if (mode == 11)
      {
        repaint();
        serviceRepaints();
        // Mode 11 ignores optionValue and only sets pageSize to 3 after a repaint.
        AppState.pageSize = 3;
      }
      if (mode == 6)
      {
        AppState.flagDl = optionValue;
        AppState.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u04423";
      }
      if (mode == 7) {
        if (optionValue) {
          AppState.menuLabel = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u041b-\u041f";
        } else {
          AppState.menuLabel = "\u041e\u0442\u0440\u0430\u0437\u0438\u0442\u044c \u0412-\u041d";
        }
      }
      if (mode == 8) {
        AppState.menuLabel = "\u041f\u043e\u0432\u0435\u0440\u043d\u0443\u0442\u044c2";
      }
      if (mode == 9)
      {
        AppState.flagDl = optionValue;
        AppState.menuLabel = "\u041c\u043e\u0437\u0430\u0438\u043a\u04302";
      }
      if (mode == 12)
      {
        AppState.flagDl = optionValue;
        AppState.menuLabel = "\u0417\u0432\u0435\u0437\u0434\u044b25";
      }
      if (mode == 13)
      {
        AppState.flagDl = optionValue;
        AppState.menuLabel = "\u0421\u043d\u0435\u043318";
      }
      if (mode == 14)
      {
        AppState.isBackground = optionValue;
        AppState.menuLabel = "\u0413\u0440\u0430\u0434\u0438\u0435\u043d\u044215";
      }
      if (mode == 15)
      {
        AppState.isShowRulers = optionValue;
        AppState.menuLabel = "\u0421\u0433\u043b\u0430\u0436\u0438\u0432\u0430\u043d\u0438\u04352";
      }
      if (mode == 16)
      {
        AppState.flagDl = optionValue;
        AppState.menuLabel = "\u0412\u043e\u0437\u0433\u043e\u0440\u0430\u043d\u0438\u04354";
      }
      // Every mode except 17 and 18 ends on the editor right after storing.
      if ((mode != 17) & (mode != 18)) {
        TallaVex.display.setCurrent(TallaVex.editor);
      } else if (mode == 17)
      {
        // The second option builds black and white with makeColor; the first stores the raw ints 0
        // and -1.
        if (!optionValue)
        {
          AppState.colorA = AppState.makeColor(255, 0, 0, 0);
          AppState.colorB = AppState.makeColor(255, 255, 255, 255);
        }
        else
        {
          AppState.colorA = 0;
          AppState.colorB = -1;
        }
        AppState.indexedMode = optionValue;
        // Resets the choice and moves to mode 18 on a fresh canvas. The return keeps the mode-18
        // branch below from running in this same key press.
        optionValue = true;
        mode = 18;
        AppState.showScreen(new SettingsCanvas());
        return;
      }
      if (mode == 18)
      {
        // Second option: choose a size on the resolution screen in its mode 5. First option: use
        // the screen size directly.
        if (!optionValue)
        {
          ResolutionCanvas.mode = 5;
          AppState.showScreen(new ResolutionCanvas());
        }
        else
        {
          AppState.imageWidth = StartupCanvas.screenWidth;
          AppState.imageHeight = StartupCanvas.screenHeight;
          AppState.allocateBuffers();
          if (!AppState.indexedMode)
          {
            // colorTable and colorCache have one entry per column and colorOrder one per row. All
            // three are dropped in indexed mode.
            AppState.colorTable = new int[AppState.imageWidth];
            AppState.colorCache = new int[AppState.imageWidth];
            AppState.colorOrder = new int[AppState.imageHeight];
          }
          else
          {
            AppState.colorTable = null;
            AppState.colorCache = null;
            AppState.colorOrder = null;
          }
          AppState.currentIndex = 0;
          TallaVex.display.setCurrent(new IconSet());
        }
      }
    }
    // Back is ignored in modes 17 and 18, so the chain cannot be left halfway; paint also blanks
    // the left soft label there.
    boolean back = (keyCode == AppState.leftSoftKey) | (keyCode == AppState.keyMenu);
    if ((back) & (mode != 17) & (mode != 18))
    {
      AppState.dirty = true;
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
    boolean sizeChanged = (AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight());
    if (sizeChanged) {
      AppState.resize(getWidth(), getHeight());
    }
    PaintWidgets.drawKeypad(g);
    
    String title = "";
    
    String hintText = "";
    
    String firstSelectedHint = "";
    
    String secondSelectedHint = "";
    
    int textStartX = 0;
    
    // The radio labels start at the width of the first icon.
    int space = Alerts.icons[0].getWidth();
    // Exactly one branch matches modes 0–18; any other mode leaves all four strings empty.
    if (mode == 0)
    {
      title = Strings.getString(214);
      hintText = Strings.getString(307);
      firstSelectedHint = Strings.getString(308);
      secondSelectedHint = Strings.getString(309);
    }
    if (mode == 1)
    {
      title = Strings.getString(216);
      hintText = Strings.getString(310);
      firstSelectedHint = Strings.getString(311);
      secondSelectedHint = Strings.getString(312);
    }
    if (mode == 2)
    {
      title = Strings.getString(223);
      hintText = Strings.getString(313);
      firstSelectedHint = Strings.getString(314);
      secondSelectedHint = Strings.getString(315);
    }
    if (mode == 3)
    {
      title = Strings.getString(220);
      hintText = Strings.getString(307);
      firstSelectedHint = Strings.getString(308);
      secondSelectedHint = Strings.getString(309);
    }
    if (mode == 4)
    {
      title = Strings.getString(228);
      hintText = Strings.getString(316);
      firstSelectedHint = Strings.getString(317);
      secondSelectedHint = Strings.getString(318);
    }
    if (mode == 5)
    {
      title = Strings.getString(319);
      hintText = Strings.getString(316);
      firstSelectedHint = Strings.getString(320);
      secondSelectedHint = Strings.getString(321);
    }
    if (mode == 6)
    {
      title = Strings.getString(216);
      hintText = Strings.getString(322);
      firstSelectedHint = Strings.getString(323);
      secondSelectedHint = Strings.getString(324);
    }
    if (mode == 7)
    {
      title = Strings.getString(325);
      hintText = Strings.getString(326);
      firstSelectedHint = Strings.getString(311);
      secondSelectedHint = Strings.getString(312);
    }
    if (mode == 8)
    {
      title = Strings.getString(327);
      hintText = Strings.getString(328);
      firstSelectedHint = Strings.getString(329);
      secondSelectedHint = Strings.getString(330);
    }
    if (mode == 9)
    {
      title = Strings.getString(47);
      hintText = Strings.getString(322);
      firstSelectedHint = Strings.getString(323);
      secondSelectedHint = Strings.getString(324);
    }
    if (mode == 10)
    {
      title = Strings.getString(331);
      hintText = Strings.getString(332);
      firstSelectedHint = Strings.getString(333);
      secondSelectedHint = Strings.getString(334);
    }
    if (mode == 11)
    {
      title = Strings.getString(473);
      hintText = Strings.getString(474);
      firstSelectedHint = Strings.getString(475);
      // Combines the bit depth and palette size with two text fragments, e.g. "8" + s476 + "(256"
      // + s477 + ")".
      secondSelectedHint = String.valueOf(String.valueOf(new StringBuffer(String.valueOf(String.valueOf(Integer.toString(bitDepth)))).append(Strings.getString(476)).append("(").append(Integer.toString(paletteSize)).append(Strings.getString(477)).append(")")));
    }
    if (mode == 12)
    {
      title = Strings.getString(219);
      hintText = Strings.getString(322);
      firstSelectedHint = Strings.getString(323);
      secondSelectedHint = Strings.getString(324);
    }
    if (mode == 13)
    {
      title = Strings.getString(459);
      hintText = Strings.getString(322);
      firstSelectedHint = Strings.getString(323);
      secondSelectedHint = Strings.getString(324);
    }
    if (mode == 14)
    {
      title = Strings.getString(216);
      hintText = Strings.getString(540);
      firstSelectedHint = Strings.getString(541);
      secondSelectedHint = Strings.getString(542);
    }
    if (mode == 15)
    {
      title = Strings.getString(224);
      hintText = Strings.getString(316);
      firstSelectedHint = Strings.getString(554);
      secondSelectedHint = Strings.getString(555);
    }
    if (mode == 16)
    {
      title = Strings.getString(556);
      hintText = Strings.getString(558);
      firstSelectedHint = Strings.getString(559);
      secondSelectedHint = Strings.getString(560);
    }
    if (mode == 17)
    {
      title = Strings.getString(561);
      hintText = Strings.getString(562);
      firstSelectedHint = Strings.getString(563);
      secondSelectedHint = Strings.getString(564);
    }
    if (mode == 18)
    {
      title = Strings.getString(561);
      hintText = Strings.getString(566);
      firstSelectedHint = Strings.getString(567);
      secondSelectedHint = Strings.getString(568);
    }
    PaintWidgets.drawTitleBarIcon(g, title, AppState.logoImage);
    // Anchor 20 is TOP|LEFT: the icon's top-left corner sits at (5, font height + 6).
    g.drawImage(Alerts.icons[3], 5, PaintWidgets.fontHeightSmall() + 6, 20);
    if (showHint)
    {
      // Anchor 24 is TOP|RIGHT, so the text ends 2 pixels from the right edge.
      PaintWidgets.drawTextBold(g, Strings.getString(479), AppState.canvasWidth - 2, PaintWidgets.fontHeightSmall() + 6, 24, 0, 0, 0, true);
      
      showHint = false;
    }
    else
    {
      PaintWidgets.drawTextBold(g, hintText, AppState.canvasWidth - 2, PaintWidgets.fontHeightSmall() + 6, 24, 0, 0, 0, true);
      
      PaintWidgets.drawRadioItem(g, firstSelectedHint, space, PaintWidgets.fontHeightSmall() + 6 + PaintWidgets.fontHeightSmall(), optionValue);
      
      // The second row is marked selected exactly when the first is not.
      PaintWidgets.drawRadioItem(g, secondSelectedHint, space, PaintWidgets.fontHeightSmall() + 6 + PaintWidgets.fontHeightSmall() * 2, !optionValue);
      if ((mode != 17) & (mode != 18)) {
        PaintWidgets.drawSoftKeys(g, Strings.getString(14), true, Strings.getString(15), true);
      } else {
        PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(15), true);
      }
    }
  }
}
