/*
 * A text box prefilled with the pending path, accepting up to 255 characters of any input, that
 * records which button closed it. OK stores 1 and Cancel stores 0 in AppState.pageOffset. Either
 * way the typed text is resolved into statusText and pendingPath before the editor is shown again.
 * The help command instead opens a new BrowserCanvas in mode 18.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class PngNameBox extends TextBox implements CommandListener {
    public PngNameBox() {
        super("PNG =>", BrowserCanvas.pendingPath, 255, TextField.ANY);
        try {
            initCommands();
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    private void initCommands() throws Exception {
        setCommandListener(this);
        this.addCommand(new Command(Strings.getString(196), Command.HELP, 3));
        this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
        // OK has priority 1, the most important of the three commands.
        this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
    }

    public void commandAction(Command comm, Displayable disp) {
        if(comm.getCommandType() == Command.CANCEL) AppState.pageOffset = 0;
        if(comm.getCommandType() == Command.OK) AppState.pageOffset = 1;
// Cancel saves the typed path just as OK does; only pageOffset tells the two apart.
if(comm.getCommandType() == Command.OK|comm.getCommandType() == Command.CANCEL) {
AppState.dirty = true;
AppState.statusText = AppState.resolvePath(getString());
BrowserCanvas.pendingPath = AppState.statusText;
TallaVex.display.setCurrent(TallaVex.editor);
}
        if(comm.getCommandType() == Command.HELP) {
            BrowserCanvas.screenMode = 18;
            BrowserCanvas currentBrowser = new BrowserCanvas();
            AppState.showScreen(currentBrowser);
        }
    }
}
