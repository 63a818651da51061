/*
 * Forwards every write, flush and close to the wrapped stream out. Array writes go through
 * write(int) one byte at a time, so a subclass that overrides write(int) sees every byte.
 */
package stream;

import java.io.IOException;
import java.io.OutputStream;

public class FilterOutput extends OutputStream
{
	protected OutputStream out;
	
	public FilterOutput(OutputStream out)
	{
		this.out = out;
	}
	
	public void close() throws IOException
	{
		// flush runs first, so an overriding flush can still write to out before it closes.
		flush();
		out.close();
	}
	
	public void flush() throws IOException
	{
		out.flush();
	}
	
	public void write(int b) throws IOException
	{
		out.write(b);
	}
	
	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}
	
	public void write(byte[] b, int off, int len) throws IOException
	{
		// Send out one byte at a time:
		for (int i=0; i<len; i++)
			write(b[off+i]);
	}	
}
