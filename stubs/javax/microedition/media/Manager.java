// Stand-in for the phone's camera and video player: the JSR-135 Manager with only createPlayer(String),
// which CameraCanvas and VideoCanvas call. MicroEmulator 2.0.4's own Manager answers null for every
// locator; this one, ahead of it on the class path, hands out a FramePlayer, whose frames are plain.
package javax.microedition.media;

import java.io.IOException;

public final class Manager
{
	public static Player createPlayer(String locator) throws IOException, MediaException
	{
		// A null locator throws NullPointerException here, not JSR-135's IllegalArgumentException.
		if (locator.startsWith("capture://video") | locator.startsWith("file://"))
		{
			return new FramePlayer(locator);
		}
		throw new MediaException("no player for " + locator);
	}
}
