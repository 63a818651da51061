/*
 * Text box that edits GifFrameEditor.outputName and then returns to the editor screen. OK stores
 * the typed name, marks AppState dirty and sets AppState.menuLabel to a label chosen by the static
 * mode; Cancel clears menuLabel and keeps the old name.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class FileNameBox extends TextBox implements CommandListener
{
	static int mode = 0;

	public FileNameBox()
	{
		// Title from string 551, the current name as initial text, at most 256 characters;
		// constraint 0 allows any input.
		super(Strings.getString(551), GifFrameEditor.outputName, 256, 0);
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
		this.addCommand(new Command(Strings.getString(15), Command.OK, 1));
		this.addCommand(new Command(Strings.getString(14), Command.CANCEL, 2));
	}

	public void commandAction(Command command, Displayable displayable)
	{
		if(command.getCommandType() == Command.OK)
		{
			AppState.dirty = true;
			GifFrameEditor.outputName = getString();
			// Modes other than 0 and 1 keep menuLabel as it was.
			if(mode == 0)
			{
				AppState.menuLabel = "Видео-GIF4";
			}
			if(mode == 1)
			{
				AppState.menuLabel = "Выбрали сборный2";
			}
			AppState.showScreen(TallaVex.editor);
			return;
		}
		if(command.getCommandType() == Command.CANCEL)
		{
			AppState.menuLabel = "";
			AppState.dirty = true;
			AppState.showScreen(TallaVex.editor);
			return;
		}
	}
}
