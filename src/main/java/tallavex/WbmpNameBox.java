/*
 * A text box for a WBMP path, up to 255 characters, starting from the pending path. OK sets
 * AppState.menuIndex to 1 and Cancel sets it to 0. Both store the resolved text as statusText and
 * pendingPath and then show the editor. The help command opens a fresh BrowserCanvas in mode 6.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class WbmpNameBox extends TextBox implements CommandListener {
    public WbmpNameBox() {
        super("WBMP =>", BrowserCanvas.pendingPath, 255, TextField.ANY);
        try {
            initCommands();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
        // Lower numbers mean higher priority, so OK (1) ranks above Cancel (2) and help (3).
        this.addCommand(new Command(Strings.getString(196), Command.HELP, 3));
        this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
        this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
    }

    public void commandAction(Command comm, Displayable disp) {
        if(comm.getCommandType() == Command.CANCEL) AppState.menuIndex = 0;
        if(comm.getCommandType() == Command.OK) AppState.menuIndex = 1;
// Cancel also keeps the edited path; menuIndex is the only record of which button was used.
if(comm.getCommandType() == Command.OK|comm.getCommandType() == Command.CANCEL) {
AppState.dirty = true;
AppState.statusText = AppState.resolvePath(getString());
BrowserCanvas.pendingPath = AppState.statusText;
TallaVex.display.setCurrent(TallaVex.editor);
}
        if(comm.getCommandType() == Command.HELP) {
            BrowserCanvas.screenMode = 6;
            BrowserCanvas currentBrowser = new BrowserCanvas();
            AppState.showScreen(currentBrowser);
        }
    }
}
