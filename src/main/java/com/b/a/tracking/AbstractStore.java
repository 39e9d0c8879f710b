/*
 * Base for string key-value stores: subclasses supply storeValue, getValue and putValue, and this
 * class converts bytes to and from text with Constants.ENCODING and tables to and from JSON with
 * JsonWriter and JsonParser. putStream and putBytes go through storeValue with a content type,
 * putTable through putValue, and both getters read through getValue.
 */
package com.b.a.tracking;

import com.norsarix.loader.Constants;
import com.b.a.recurrence.JsonParser;
import com.b.a.recurrence.JsonWriter;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;

public abstract class AbstractStore
{
	private ByteArrayOutputStream buffer;


	protected abstract void storeValue(String key, String contentType, String value);


	protected abstract String getValue(String key);


	protected abstract void putValue(String key, String value);


	protected void setTimeout(long timeout)
	{}


	/**
	 * Synchronized because the ByteArrayOutputStream field is shared between calls and emptied in
	 * finally.
	 */
	public synchronized void putStream(String key, String contentType, InputStream is)
	{
		if (key != null && is != null && is.markSupported())
		{
			if (buffer == null)
			{
				buffer = new ByteArrayOutputStream(8192);
			}

			try
			{
				// Rewinds to the stream's mark before copying and again after, so the caller can
				// reread the same bytes; streams without mark support are ignored.
				is.reset();

				byte[] buf = new byte[8192];
				int read;

				while ((read = is.read(buf)) > 0)
				{
					buffer.write(buf, 0, read);
				}

				byte[] data = buffer.toByteArray();

				// An empty stream stores nothing.
				if (data.length > 0)
				{
					putBytes(key, contentType, data);
				}

				is.reset();
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			finally
			{
				buffer.reset();
			}
		}
	}


	public void putBytes(String key, String contentType, byte[] data)
	{
		try
		{
			this.storeValue(key, contentType, new String(data, Constants.ENCODING));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	public void putTable(String key, Hashtable map)
	{
		if (key != null && map != null)
		{
			JsonWriter writer = new JsonWriter();

			String value = writer.toJson(map);

			this.putValue(key, value);
		}
	}


	public byte[] getBytes(String key)
	{
		byte[] ret = null;

		if (key != null)
		{
			String value = this.getValue(key);

			if (value != null)
			{
				try
				{
					ret = value.getBytes(Constants.ENCODING);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}

		return ret;
	}


	public Hashtable getTable(String key)
	{
		if (key != null)
		{
			Object o;
			JsonParser parser = new JsonParser();
			String value = this.getValue(key);

			if (value != null)
			{
				o = parser.parse(value);

				// Stored text that parses to anything other than a Hashtable gives null.
				if (o instanceof Hashtable)
				{
					return (Hashtable) o;
				}
			}
		}

		return null;
	}
}
