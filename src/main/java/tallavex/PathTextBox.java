/*
 * Text box for editing a path of up to 255 characters, prefilled with the shared pending path. The
 * OK and CANCEL commands both resolve the typed text, store it as the pending path and status
 * text, then return to the editor, recording in gestureX which one was used (1 for OK, 0 for
 * CANCEL). The HELP-type command opens the file browser in mode 4.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class PathTextBox
  extends TextBox
  implements CommandListener
{
  public PathTextBox()
  {
    // Constraint 0 is TextField.ANY, so any characters can be entered.
    super("16x64 =>", BrowserCanvas.pendingPath, 255, 0);
    try
    {
      initCommands();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }
  
  private void initCommands()
    throws Exception
  {
    setCommandListener(this);
    
    Command c = null;
    
    c = new Command(Strings.getString(196), 5, 3);
    addCommand(c);
    
    c = new Command(Strings.getString(14), 3, 2);
    addCommand(c);
    
    c = new Command(Strings.getString(15), 4, 1);
    
    addCommand(c);
  }
  
  public void commandAction(Command c, Displayable d)
  {
    if (c.getCommandType() == 3) {
      AppState.gestureX = 0;
    }
    if (c.getCommandType() == 4) {
      AppState.gestureX = 1;
    }
    if ((c.getCommandType() == 4) | (c.getCommandType() == 3))
    {
      AppState.dirty = true;
      AppState.statusText = AppState.resolvePath(getString());
      BrowserCanvas.pendingPath = AppState.statusText;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if (c.getCommandType() == 5)
    {
      BrowserCanvas.screenMode = 4;
      AppState.showScreen(new BrowserCanvas());
    }
  }
}
