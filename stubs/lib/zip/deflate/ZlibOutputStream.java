// Replacement for the zlib library's output stream that PngExportCanvas imports (no registry serves
// it): writes a real zlib stream through java.util.zip.DeflaterOutputStream and the given deflater.
package lib.zip.deflate;

import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;

public class ZlibOutputStream extends DeflaterOutputStream
{
	public ZlibOutputStream(OutputStream out, ZlibDeflater deflater)
	{
		super(out, deflater.deflater);
	}
}
