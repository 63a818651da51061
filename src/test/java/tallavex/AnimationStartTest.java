/*
 * From a fresh start, walks the start menus to the GIFs->ANIM entry and checks that it first asks
 * for the frames folder, then opens the browser in mode 10.
 */
package tallavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class AnimationStartTest
{
	@Test
	public void startMenuGifsToAnimAsksForTheFramesFolder() throws Exception
	{
		Phone.start(); // as Phone.startEditor, up to "What do you want?"
		Phone.key(AppState.middleSoftKey);
		Phone.key(AppState.leftSoftKey);
		Phone.waitFor(HelpCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BitDepthCanvas.class);
		Phone.key(AppState.rightSoftKey);
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(IconSet.class);
		// Steps one entry per press until entry 6 is selected, whatever the starting entry.
		while (IconSet.selected != 6)
			Phone.key(AppState.keyLeft); // the RIGHT arrow
		Phone.key(AppState.rightSoftKey); // GIFs->ANIM
		Phone.waitFor(AppState.class);
		assertSame(Strings.getString(171), Alerts.line3); // "select folder with frames"
		Phone.key(AppState.rightSoftKey);
		Phone.waitFor(BrowserCanvas.class);
		assertEquals(10, BrowserCanvas.screenMode);
	}
}
