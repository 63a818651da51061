/*
 * Lets the user edit a path in a text box prefilled from BrowserCanvas.pendingPath; OK or Cancel
 * resolves the text back into shared state and returns to the editor, while Help opens a
 * BrowserCanvas in mode 11.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class MosaicScreen extends TextBox implements CommandListener{
  public MosaicScreen(){
      // Holds at most 255 characters; constraint 0 is TextField.ANY.
      super("ICO 16x16 =>", BrowserCanvas.pendingPath, 255, 0);
    try {
      initCommands();
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }
  
  private void initCommands() throws Exception {
    setCommandListener(this);
    addCommand(new Command(Strings.getString(196), 5/*HELP*/, 3));
    addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
    addCommand(new Command(Strings.getString(15), Command.OK, 1));
  }
  public void commandAction(Command command, Displayable displayable) {
    if(command.getCommandType() == 3){//Cancel
      AppState.pageCount=0;
    }
    if(command.getCommandType() == 4){//OK
      AppState.pageCount=1;
    }
    // OK and Cancel both store the resolved text and differ only in pageCount.
    if(command.getCommandType() == 4 | command.getCommandType() == 3){
      AppState.dirty=true;
      AppState.statusText=AppState.resolvePath(getString());
      BrowserCanvas.pendingPath = AppState.statusText;
      TallaVex.display.setCurrent(TallaVex.editor);
    }
    if(command.getCommandType() == 5){//HELP
      BrowserCanvas.screenMode = 11;
      AppState.showScreen(new BrowserCanvas());
    }
  }
}
