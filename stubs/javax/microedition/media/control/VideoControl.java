// Stand-in for the JSR-135 interface javax.microedition.media.control.VideoControl, with the members
// CameraCanvas and VideoCanvas call: MicroEmulator 2.0.4 ships JSR-135 without it, so no player it
// makes hands one out, and getControl("VideoControl") answers null there.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

public interface VideoControl extends Control
{
	int USE_DIRECT_VIDEO = 1;

	Object initDisplayMode(int mode, Object arg);

	void setDisplayFullScreen(boolean fullScreenMode) throws MediaException;

	void setVisible(boolean visible);

	int getSourceWidth();

	int getSourceHeight();

	byte[] getSnapshot(String imageType) throws MediaException;
}
