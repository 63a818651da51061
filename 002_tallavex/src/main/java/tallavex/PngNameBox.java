/*
 * Text box that asks for the target file name of a PNG save, prefilled with
 * FileBrowserCanvas.targetPath. OK sets ColorModel.pngSaveResult to 1 and Cancel sets it to 0;
 * both store the name from ColorModel.toFileName and return to the main canvas. Help opens a
 * FileBrowserCanvas with menu type 18 instead.
 */
package tallavex;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.TextBox;

public class PngNameBox extends TextBox implements CommandListener  {
    public  PngNameBox() {
		super ("PNG =>", FileBrowserCanvas.targetPath, 255, 0);
		try { 
			addCommands();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}   
	
	private void addCommands() throws Exception {
		setCommandListener(this);
		addCommand(new Command(Strings.get(196), Command.HELP ,3));
		addCommand(new Command(Strings.get(14), Command.CANCEL,2 ));
		addCommand(new Command(Strings.get(15), Command.OK,1 ));
	}
	
	// action processor - сработка события
	public void commandAction(Command c, Displayable s) {

		if (c.getCommandType() == Command.CANCEL) ColorModel.pngSaveResult = 0; 
		if (c.getCommandType() == Command.OK) ColorModel.pngSaveResult = 1; 
				
		// Cancel also keeps the edited name, so targetPath changes either way; only pngSaveResult
		// tells the main canvas which command was chosen.
		if ((c.getCommandType() == Command.OK)|(c.getCommandType() == Command.CANCEL)) {
			ColorModel.refreshMain = true;
			ColorModel.fileName = ColorModel.toFileName(getString());
			
			FileBrowserCanvas.targetPath = ColorModel.fileName;
			TallaVex.display.setCurrent(TallaVex.canvas);
			
			
		}

		if (c.getCommandType() == Command.HELP) {
			FileBrowserCanvas.menuType = 18;
			ColorModel.show(new FileBrowserCanvas());
		}

	}
}
