/*
 * Collects an export file name in a text box seeded from BrowserCanvas.pendingPath, then hands the
 * edited text back through shared static state. OK and Cancel both store the resolved name and
 * return to the editor, while Help opens a BrowserCanvas in mode 7.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

// File: tallavex/ExportScreen.java
// ---
// ExportScreen = export file name dialog.
// ---

public class ExportScreen extends TextBox implements CommandListener {

    // Constructor = text box prefilled with the pending path.
    public ExportScreen() {
        // The 255 limit and constraint 0 (TextField.ANY) bound the editable name.
        super("BMP24 =>", BrowserCanvas.pendingPath, 255, 0);
        try {
            initCommands();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }
    }

    // initCommands = add export commands.
    private void initCommands() throws Exception {
        setCommandListener(this);
        this.addCommand(new Command(Strings.getString(196), Command.HELP, 3));
        addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
        addCommand(new Command(Strings.getString(15), Command.OK, 1));
    }

    public void commandAction(Command c, Displayable d) {
        // menuCount is the only thing that tells Cancel (0) from OK (1), since both then store the
        // typed name below.
        if (c.getCommandType() == Command.CANCEL) AppState.menuCount = 0;
        if (c.getCommandType() == Command.OK) AppState.menuCount = 1;
        if ((c.getCommandType() == Command.OK) | (c.getCommandType() == Command.CANCEL)) {
            AppState.dirty = true;
            // The resolved path goes to statusText and also back into pendingPath, so reopening
            // this box shows it.
            AppState.statusText = AppState.resolvePath(getString());
            BrowserCanvas.pendingPath = AppState.statusText;
            TallaVex.display.setCurrent(TallaVex.editor);
        }
        if (c.getCommandType() == Command.HELP) {
            BrowserCanvas.screenMode = 7;
            AppState.showScreen(new BrowserCanvas());
        }
    }

}
// end ExportScreen
