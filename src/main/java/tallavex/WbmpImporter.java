/*
 * A path box for the WBMP to import: it opens on BrowserCanvas.pendingPath. Its OK or Cancel
 * command writes the edited path back and gives the screen to the editor, which reads dragOffset
 * to tell the two apart.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Text box for the WBMP file to import; OK sets dragOffset to 1 (the editor then opens
 * PickerScreen mode 5 on pendingPath), Cancel sets 0, and Help opens browser mode 5.
 */
public class WbmpImporter extends TextBox implements CommandListener {
    public WbmpImporter() {
        // Up to 255 characters of any text are accepted.
        super("<= WBMP", BrowserCanvas.pendingPath, 255, TextField.ANY);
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
        this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
    }

    public void commandAction(Command comm, Displayable disp) {
        if(comm.getCommandType() == Command.CANCEL) AppState.dragOffset = 0;
        if(comm.getCommandType() == Command.OK) AppState.dragOffset = 1;
        // Cancel also reaches this block, so it too stores the resolved text as pendingPath and
        // marks the state dirty.
        if(comm.getCommandType() == Command.OK|comm.getCommandType() == Command.CANCEL) {
            AppState.dirty = true;
            BrowserCanvas.pendingPath = AppState.resolvePath(getString());
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        // Help changes neither dragOffset nor pendingPath.
        if(comm.getCommandType() == Command.HELP) {
            BrowserCanvas.screenMode = 5;
            AppState.showScreen(new BrowserCanvas());
        }
    }
}
