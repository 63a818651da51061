/*
 * TextBox for editing a path: cancel and OK resolve the entered text and return to the editor,
 * while help opens the browser.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

/**
 * Text entry for a name, prefilled from BrowserCanvas.pendingPath and limited to 255 characters.
 */
public class TextInputScreen extends TextBox implements CommandListener
{

  public TextInputScreen()
  {
    // Constraint 0 is TextField.ANY, which allows any text.
    super("<== BM", BrowserCanvas.pendingPath, 255, 0);
    try
    {
      setupCommands();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }


  private void setupCommands()
                             throws Exception
  {
    // Command types 5, 3 and 4 are HELP, CANCEL and OK, each labelled from Strings.
    addCommand(new Command(Strings.getString(196), 5, 3));
    addCommand(new Command(Strings.getString(14), 3, 2));
    addCommand(new Command(Strings.getString(15), 4, 1));
    setCommandListener(this);
  }


  public void commandAction(Command command, Displayable screen)
  {
    // CANCEL sets rangeStart to 0 and OK sets it to 1. Both then resolve the text, store it as the
    // status and pending path, mark state dirty and return to the editor.
    if(command.getCommandType() == 3)
    AppState.rangeStart = 0;
    if(command.getCommandType() == 4)
    AppState.rangeStart = 1;
    if((command.getCommandType() == 4) | (command.getCommandType() == 3))
    {
      AppState.statusText = AppState.resolvePath(getString());
      BrowserCanvas.pendingPath = AppState.statusText;
      AppState.dirty = true;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    // HELP opens a browser in screen mode 1 instead.
    if(command.getCommandType() == 5)
    {
      BrowserCanvas.screenMode = 1;
      AppState.showScreen(new BrowserCanvas());
    }
  }

}
