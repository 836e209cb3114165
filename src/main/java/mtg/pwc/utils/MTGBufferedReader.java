package mtg.pwc.utils;

import java.io.BufferedReader;
import java.io.Reader;

/**
 * The buffered line reader the card builder reads pages with.
 */
public class MTGBufferedReader extends BufferedReader
{
	public MTGBufferedReader(Reader in)
	{
		super(in);
	}
}
