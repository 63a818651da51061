/*
 * Canvas that registers itself as its own command listener but ignores every command. Its paint
 * only reacts to the shared keypad-only flag.
 */
package tallavex;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public class BlankCanvas
  extends Canvas
  implements CommandListener
{
  public BlankCanvas()
  {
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
  
  protected void paint(Graphics g)
  {
    if (StartupCanvas.keypadOnly)
    {
      // The flag is cleared before drawing, so a single request redraws the keypad once. Any other
      // paint call draws nothing.
      StartupCanvas.keypadOnly = false;
      PaintWidgets.drawKeypad(g);
      return;
    }
  }
}
