/*
 * Text box for editing a path, starting from BrowserCanvas.pendingPath. OK and CANCEL both resolve
 * the text through AppState, store it as status text and pending path, and return to the editor,
 * differing only in AppState.zoomSteps; HELP opens a new BrowserCanvas.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class NameInputBox2 extends TextBox implements CommandListener {
  
  public NameInputBox2() {
    super("<= ???", BrowserCanvas.pendingPath, 255, 0);
    try { setupCommands(); } catch (Exception ex) { ex.printStackTrace(); }
  }
  
  private void setupCommands() throws Exception {
    setCommandListener(this);
    addCommand(new Command(Strings.getString(196), Command.HELP, 3));
    addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
    addCommand(new Command(Strings.getString(15), Command.OK, 1));
  }
  
  public void commandAction(Command c, Displayable d) {
    // In MIDP, command type 3 is CANCEL, 4 is OK and 5 is HELP.
    if (c.getCommandType() == 3) AppState.zoomSteps = 0;
    if (c.getCommandType() == 4) AppState.zoomSteps = 1;
    if (c.getCommandType() == 4 | c.getCommandType() == 3) { AppState.dirty = true;
      AppState.statusText = AppState.resolvePath(getString());
BrowserCanvas.pendingPath = AppState.statusText; 
      TallaVex.display.setCurrent(TallaVex.editor); }
    
    if (c.getCommandType() == 5) { BrowserCanvas.screenMode = 15; AppState.showScreen(new BrowserCanvas()); }
  }
}
