package tallavex;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** File, Exit: asks first; No stays in the editor, Yes ends the program. */
public class FileExitTest
{
	@Test
	public void exitAsksAndEndsTheProgram() throws Exception
	{
		AppState editor = Phone.startEditor();
		Phone.menu(0, 0);
		Phone.waitFor(AppState.class);
		// assertSame holds because the heading is the very String that Strings returns.
		assertSame(Strings.getString(70), Alerts.heading);
		Phone.key(AppState.leftSoftKey); // No
		// No must leave the same editor screen shown, not a new one.
		assertSame(editor, Phone.current());
		assertNotNull(TallaVex.instance);
		Phone.menu(0, 0);
		FilePhone.assertAlert(70); // Yes
		// Gives the program time to end before it is checked.
		Thread.sleep(300);
		assertNull(TallaVex.instance); // the MIDlet has ended
		assertFalse(MIDletBridge.getMIDletContext().getMIDlet() instanceof TallaVex); // the emulator's launcher runs
	}
}
