/*
 * Edits a path in a text box seeded with BrowserCanvas.pendingPath, up to 255 characters with no
 * input constraint. OK and Cancel both resolve the text through AppState.resolvePath, store it in
 * AppState.statusText and pendingPath, and return to the editor. They differ only in the value of
 * AppState.rangeEnd. Help opens a BrowserCanvas in screen mode 3.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class OptionsScreen
extends TextBox
implements CommandListener {
    public OptionsScreen() {
        super("<= 16x64", BrowserCanvas.pendingPath, 255, 0);
        try {
            this.setupCommands();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        this.setCommandListener(this);
        // Command types 5, 3 and 4 are the MIDP HELP, CANCEL and OK types that commandAction
        // tests.
        this.addCommand(new Command(Strings.getString(196), 5, 3));
        this.addCommand(new Command(Strings.getString(14), 3, 2));
        this.addCommand(new Command(Strings.getString(15), 4, 1));
    }

    public void commandAction(Command command, Displayable displayable) {
        if(command.getCommandType() == 3) {
            AppState.rangeEnd = 0;
        }

        if(command.getCommandType() == 4) {
            AppState.rangeEnd = 1;
        }

        if(command.getCommandType() == 4 | command.getCommandType() == 3) {
            AppState.dirty = true;
            AppState.statusText = AppState.resolvePath(this.getString());
            BrowserCanvas.pendingPath = AppState.statusText;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        if(command.getCommandType() == 5) {
            BrowserCanvas.screenMode = 3;
            AppState.showScreen(new BrowserCanvas());
        }
    }
}
