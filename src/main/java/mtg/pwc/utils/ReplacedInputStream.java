package mtg.pwc.utils;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes a page through with each '&' turned into a space, so that the markup parses as XML.
 */
public class ReplacedInputStream extends FilterInputStream
{
	private static final int AMP = '&';

	public ReplacedInputStream(InputStream in)
	{
		super(in);
	}

	@Override
	public int read() throws IOException
	{
		int b = super.read();
		return b == AMP ? ' ' : b;
	}

	@Override
	public int read(byte[] buffer, int offset, int length) throws IOException
	{
		int count = super.read(buffer, offset, length);
		for (int i = offset; i < offset + count; i++)
		{
			if (buffer[i] == AMP)
				buffer[i] = ' ';
		}
		return count;
	}
}
