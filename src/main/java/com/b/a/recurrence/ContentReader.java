/*
 * Reads a whole InputStream into a String, decoding each chunk with Constants.ENCODING, and wraps
 * that text in a TextModel; createProperty gives null for every name.
 */
package com.b.a.recurrence;

import com.norsarix.loader.Constants;
import com.school.model.DataNode;
import com.school.model.TextModel;

import java.io.InputStream;

public class ContentReader implements PropertyFactory
{
	@Override
	public DataNode createProperty( String propertyName )
	{
		return null;
	}


	public static String readAll(InputStream stream)
	{
		// Stays null only for a null stream; an empty stream yields "".
		String content = null;

		if (stream != null)
		{
			StringBuffer sb = new StringBuffer();

			byte[] buffer = new byte[8192]; //array for the bytes

			try
			{
				// Stops when read returns -1 at end of stream, or 0; a read error is swallowed, so
				// the text read up to that point is returned.
				for(int n= stream.read(buffer) ; n > 0 ; n= stream.read(buffer))
				{
					sb.append(new String(buffer, 0, n, Constants.ENCODING));
				}
			}
			catch(Throwable t)
			{
			}

			content = sb.toString();
		}

		return content;
	}


	public TextModel readContent(InputStream stream)
	{
		return new TextModel(ContentReader.readAll(stream));
	}
}
