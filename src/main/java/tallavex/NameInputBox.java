/*
 * Text entry for a path, pre-filled with BrowserCanvas.pendingPath and limited to 255 characters.
 * OK and Cancel both resolve the text through AppState.resolvePath into statusText and pendingPath
 * and return to the editor; they differ only in the lastTool value. Help opens a BrowserCanvas in
 * screen mode 8.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

public class NameInputBox extends TextBox implements CommandListener {
	public NameInputBox() {
		super("<= GIF", BrowserCanvas.pendingPath, 255,
				TextField.ANY);
		try {
			setupCommands();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void setupCommands() throws Exception {
		setCommandListener(this);
		addCommand(new Command(Strings.getString(196), Command.HELP, 3));
		addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
		addCommand(new Command(Strings.getString(15), Command.OK, 1));
	}

	public void commandAction(Command command, Displayable displayable) {
		if (command.getCommandType() == Command.CANCEL) {
			AppState.lastTool = 0;
		}
		if (command.getCommandType() == Command.OK) {
			AppState.lastTool = 1;
		}
		if ((command.getCommandType() == Command.OK)
				| (command.getCommandType() == Command.CANCEL)) {
			AppState.dirty = true;
			AppState.statusText = AppState.resolvePath(getString());
			BrowserCanvas.pendingPath = AppState.statusText;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if (command.getCommandType() == Command.HELP) {
			BrowserCanvas.screenMode = 8;
			AppState.showScreen(new BrowserCanvas());
		}
	}
}
