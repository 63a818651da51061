/*
 * Edits PaintCanvas2.text in a text box of up to 256 characters, pre-filled with its current
 * value. OK keeps the typed string and sets the menu label to "rett"; Cancel empties both. Either
 * way the editor is marked dirty, a "flush" action is queued when StartupCanvas.introTapped is
 * set, and the editor is shown again.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NameInputBox3 extends TextBox implements CommandListener {
    public NameInputBox3() {
        super(Strings.getString(291), PaintCanvas2.text, 256, TextField.ANY);
        try {
            setupCommands();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupCommands() throws Exception {
        this.setCommandListener(this);
        this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
        this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
    }

    public void commandAction(Command com, Displayable dis) {

        if(com.getCommandType() == Command.OK) // сохраняем введённый текст
        {
            PaintCanvas2.text = this.getString();
            AppState.dirty = true;
            AppState.menuLabel = "rett";
            if(StartupCanvas.introTapped)
                AppState.pendingAction = "flush";
            AppState.showScreen(TallaVex.editor);
            return;
        }

        if(com.getCommandType() == Command.CANCEL) // отмена ввода
        {
            // Cancel clears the text rather than restoring its earlier value.
            PaintCanvas2.text = "";
            AppState.menuLabel = "";
            AppState.dirty = true;
            if(StartupCanvas.introTapped)
                AppState.pendingAction = "flush";
            AppState.showScreen(TallaVex.editor);
            return;
        }
    }
}
