// Replacement for the zlib library's deflater that PngExportCanvas imports (no registry serves it):
// only the members PngExportCanvas calls, handing the work to java.util.zip.Deflater (zlib format).
package lib.zip.deflate;

import java.util.zip.Deflater;

public class ZlibDeflater
{
	final Deflater deflater;

	public ZlibDeflater(int level)
	{
		deflater = new Deflater(level);
	}

	public void end()
	{
		deflater.end();
	}
}
