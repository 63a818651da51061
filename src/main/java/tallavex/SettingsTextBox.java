/*
 * Text box for a path, prefilled from BrowserCanvas.pendingPath. OK and Cancel both pass the typed
 * text through AppState.resolvePath, store the result in statusText and pendingPath and show the
 * editor; they differ only in the pageSize value they set. Help opens a BrowserCanvas in screen
 * mode 9.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class SettingsTextBox extends TextBox implements CommandListener
{
	public SettingsTextBox()
	{
		// Input is capped at 255 characters; constraint 0 allows any characters.
		super("GIF =>", BrowserCanvas.pendingPath, 255, 0);
		try
		{
			initCommands();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	private void initCommands() throws Exception
	{
		this.setCommandListener(this);
		this.addCommand(new Command(Strings.getString(196), Command.HELP, 3));
		this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
		this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(command.getCommandType() == Command.CANCEL)
		{
			AppState.pageSize = 0;
		}
		if(command.getCommandType() == Command.OK)
		{
			AppState.pageSize = 1;
		}
		// Cancel also commits the typed text, so pageSize is the only record of which button was
		// pressed.
		if(command.getCommandType() == Command.OK | command.getCommandType() == Command.CANCEL)
		{
			AppState.dirty = true;
			AppState.statusText = AppState.resolvePath(getString());
			BrowserCanvas.pendingPath = AppState.statusText;
			TallaVex.display.setCurrent(TallaVex.editor);
		}
		if(command.getCommandType() == Command.HELP)
		{
			BrowserCanvas.screenMode = 9;
			AppState.showScreen(new BrowserCanvas());
			return;
		}
	}
}
