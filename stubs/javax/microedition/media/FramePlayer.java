// Stand-in for the phone's camera and video player: the Player and VideoControl that Manager hands out
// for "capture://video" and for a "file://" video. A video file is opened through the emulator's file
// system, so a missing one fails as on a phone, but it is not decoded: every frame is plain, of one
// colour, 160x120 unless a snapshot asks for another size, encoded by the JVM's ImageIO (PNG, or JPEG
// for "encoding=jpeg"). Nothing is drawn on the canvas, and the media time is a clock of the starts.
package javax.microedition.media;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

import javax.imageio.ImageIO;
import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.media.control.VideoControl;

class FramePlayer implements Player, VideoControl
{
	static final int WIDTH = 160;
	static final int HEIGHT = 120;
	static final int COLOUR = 0x808080;

	int state = UNREALIZED;
	long time; // microseconds at the last start, stop or setMediaTime
	long started; // System.currentTimeMillis() at that moment

	FramePlayer(String locator) throws IOException
	{
		if (locator.startsWith("file://"))
		{
			// VideoCanvas hands over "file://" and the browser's path, "0:/Pictures/clip.3gp" with no
			// third slash; the emulator's FileConnection takes "file:///0:/...", as DeviceFileStore does.
			String path = locator.substring(7);
			FileConnection file = (FileConnection) Connector.open((path.startsWith("/") ? "file://" : "file:///") + path, Connector.READ);
			try
			{
				file.openInputStream().close();
			}
			finally
			{
				file.close();
			}
		}
	}

	public void realize()
	{
		// Unlike JSR-135, which throws IllegalStateException on a closed player, realize, prefetch
		// and start leave CLOSED as it is here.
		if (state == UNREALIZED)
		{
			state = REALIZED;
		}
	}

	public void prefetch()
	{
		realize();
		if (state == REALIZED)
		{
			state = PREFETCHED;
		}
	}

	public void start()
	{
		prefetch();
		if (state == PREFETCHED)
		{
			started = System.currentTimeMillis();
			state = STARTED;
		}
	}

	public void stop()
	{
		if (state == STARTED)
		{
			time = getMediaTime();
			state = PREFETCHED;
		}
	}

	public void deallocate()
	{
		stop();
		if (state == PREFETCHED)
		{
			state = REALIZED;
		}
	}

	public void close()
	{
		state = CLOSED;
	}

	public long setMediaTime(long now)
	{
		// A negative time is kept here; JSR-135 clamps it to zero.
		time = now;
		started = System.currentTimeMillis();
		return now;
	}

	public long getMediaTime()
	{
		return state == STARTED ? time + (System.currentTimeMillis() - started) * 1000 : time;
	}

	public int getState()
	{
		return state;
	}

	public long getDuration()
	{
		return TIME_UNKNOWN;
	}

	public String getContentType()
	{
		return null; // not known: the file is not decoded
	}

	public void setLoopCount(int count)
	{
	}

	public void addPlayerListener(PlayerListener listener)
	{
		// no events are sent
	}

	public void removePlayerListener(PlayerListener listener)
	{
	}

	public Control[] getControls()
	{
		return new Control[] {this};
	}

	public Control getControl(String type)
	{
		return type.endsWith("VideoControl") ? this : null;
	}

	public Object initDisplayMode(int mode, Object arg)
	{
		return null; // USE_DIRECT_VIDEO: the canvas is the display
	}

	public void setDisplayFullScreen(boolean fullScreenMode)
	{
	}

	public void setVisible(boolean visible)
	{
	}

	public int getSourceWidth()
	{
		return WIDTH;
	}

	public int getSourceHeight()
	{
		return HEIGHT;
	}

	public byte[] getSnapshot(String imageType) throws MediaException
	{
		if (state == CLOSED)
		{
			throw new MediaException("closed");
		}
		int width = WIDTH;
		int height = HEIGHT;
		String encoding = "png";
		for (String pair : imageType == null ? new String[0] : imageType.split("&"))
		{
			String value = pair.substring(pair.indexOf('=') + 1);
			if (pair.startsWith("width="))
			{
				width = Integer.parseInt(value);
			}
			if (pair.startsWith("height="))
			{
				height = Integer.parseInt(value);
			}
			if (pair.equals("encoding=jpeg"))
			{
				encoding = "jpeg";
			}
		}
		int[] rgb = new int[width * height];
		Arrays.fill(rgb, COLOUR);
		BufferedImage frame = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		frame.setRGB(0, 0, width, height, rgb, 0, width);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try
		{
			ImageIO.write(frame, encoding, out);
		}
		catch (IOException e)
		{
			throw new MediaException(e.toString());
		}
		return out.toByteArray();
	}
}
