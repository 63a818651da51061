/*
 * Lets the user type an image path or browse for one. The box opens pre-filled with
 * BrowserCanvas.pendingPath. OK or Cancel passes the typed text through AppState.resolvePath,
 * stores the result as both the status text and the pending path, and returns to the editor;
 * selectionCount records which command was used. Help switches to a BrowserCanvas in mode 2
 * instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class BitmapInputBox extends TextBox implements CommandListener {
    public BitmapInputBox() {
        // Input is capped at 255 characters of any kind.
        super("BM ==>", BrowserCanvas.pendingPath, 255, TextField.ANY);
        try {
            setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        this.addCommand(new Command(Strings.getString(196), Command.HELP, 3));
        this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
        this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
        this.setCommandListener(this);
    }

    public void commandAction(Command com, Displayable dis) {
        if(com.getCommandType() == Command.CANCEL) {
            AppState.selectionCount = 0;
        }

        if(com.getCommandType() == Command.OK) {
            AppState.selectionCount = 1;
        }

        // Both commands keep the edited text; only selectionCount tells them apart.
        if((com.getCommandType() == Command.OK) | (com.getCommandType() == Command.CANCEL)) {
            AppState.dirty = true;
            AppState.statusText = AppState.resolvePath(this.getString());
            BrowserCanvas.pendingPath = AppState.statusText;
            TallaVex.display.setCurrent(TallaVex.editor);
        }

        // Открываем обзор для выбора пути к изображению
        if(com.getCommandType() == Command.HELP) {
            BrowserCanvas.screenMode = 2;
            AppState.showScreen(new BrowserCanvas());
        }

    }

}
