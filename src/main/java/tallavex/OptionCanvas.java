/*
 * Shows a two-choice screen. Up or Down flips the static showFirstOption flag, and paint draws two
 * radio items with the mark placed from that flag. Touches become key codes, and a tap on the
 * bottom strip also becomes a soft key. The right or middle soft key marks AppState dirty and
 * returns to the editor.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class OptionCanvas extends Canvas implements CommandListener {

   /**
    * Static, so the choice survives leaving and re-creating the screen; true marks the first radio
    * item.
    */
   static boolean showFirstOption = true;

   public OptionCanvas() {
      try {
         setFullScreenMode(true);
      } catch (Exception something) { }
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
   
   /**
    * A release that keyFromPoint maps to 2000000 sets StartupCanvas.keypadOnly and forces an
    * immediate repaint. The next paint then draws only the keypad and clears the flag.
    */
   public void pointerReleased(int x, int y) {
      keyReleased(PaintWidgets.keyFromPoint(x, y));
      if (PaintWidgets.keyFromPoint(x, y) == 2000000) {
         StartupCanvas.keypadOnly = true;
         repaint();
         serviceRepaints();
      }
   }
   
   /**
    * The touch is first sent as the key keyFromPoint reports. If it also lies in the bottom strip,
    * one small-font height tall, it is sent as a soft key too: the left two fifths give the left
    * key, past four fifths the right key, and the rest the middle key. With a width of 240, x
    * below 96 is left and x above 192 is right.
    */
   public void pointerPressed(int x, int y) {
      keyPressed(PaintWidgets.keyFromPoint(x, y));
      if (x < AppState.canvasWidth & y < AppState.canvasHeight) {
         boolean shy = y >= AppState.canvasHeight - PaintWidgets.fontHeightSmall();
         if (shy & (x < 2 * AppState.canvasWidth / 5)) {
            keyPressed(AppState.leftSoftKey);
            keyReleased(AppState.leftSoftKey);
         } else if (shy & x > 4 * AppState.canvasWidth / 5) {
            keyPressed(AppState.rightSoftKey);
            keyReleased(AppState.rightSoftKey);
         } else if (shy) {
            keyPressed(AppState.middleSoftKey);
            keyReleased(AppState.middleSoftKey);
         }
      }
   }
   
   public void keyPressed(int keyCode) {
      // Only vertical game actions toggle the flag, so with two options either direction moves the
      // mark to the other one.
      if (StartupCanvas.gameAction(keyCode) == Canvas.UP | StartupCanvas.gameAction(keyCode) == Canvas.DOWN) {
         showFirstOption = !showFirstOption;
         repaint();
         serviceRepaints();
      }
      if (keyCode == AppState.rightSoftKey | keyCode == AppState.middleSoftKey) {
         AppState.dirty = true;
         AppState.showScreen(TallaVex.editor);
      }
   }
   
   protected void paint(Graphics g) {
      if (StartupCanvas.keypadOnly) {
         StartupCanvas.keypadOnly = false;
         PaintWidgets.drawKeypad(g);
         return;
      }
      // AppState layout values are recomputed only when the canvas size differs from the last size
      // seen.
      if ((AppState.lastWidth != getWidth()) | (AppState.lastHeight != getHeight())) AppState.resize(getWidth(), getHeight());
      PaintWidgets.drawKeypad(g);
      int xc = 20;
      PaintWidgets.drawTitleBarIcon(g, Strings.getString(25), AppState.logoImage);
      g.drawImage(Alerts.icons[1], 3, PaintWidgets.fontHeightSmall() + 6, Graphics.LEFT | Graphics.TOP);
      PaintWidgets.drawTextBold(g, Strings.getString(26), AppState.canvasWidth - 2, PaintWidgets.fontHeightSmall() + 6, Graphics.RIGHT | Graphics.TOP, 0, 0, 0, true);
      PaintWidgets.drawRadioItem(g, Strings.getString(27), xc, 30 + PaintWidgets.fontHeightSmall(), showFirstOption);
      PaintWidgets.drawRadioItem(g, Strings.getString(28), xc, 35 + PaintWidgets.fontHeightSmall() * 2, !showFirstOption);
      PaintWidgets.drawSoftKeys(g, "", true, Strings.getString(15), true);
   }
}
