// Replacement for the zlib library's CRC-32 class that PngExportCanvas imports (no registry serves
// it): only the members PngExportCanvas calls, handing the work to java.util.zip.CRC32.
package lib.zip.deflate;

import java.util.zip.CRC32;

public class Crc32
{
	private final CRC32 crc = new CRC32();

	public void reset()
	{
		crc.reset();
	}

	public void update(byte[] b)
	{
		crc.update(b, 0, b.length);
	}

	public void update(byte[] b, int off, int len)
	{
		crc.update(b, off, len);
	}

	public long getValue()
	{
		return crc.getValue();
	}
}
