/*
 * Turns vCard text into a JSON string of the form {"entries":[{...},...]} and wraps it in a
 * VCardContent. parseVCard opens the outer object in the builder field, parseLines unfolds the
 * text and hands each newline-separated line to parseLine, and parseVCard then closes the array
 * and object and drops the builder. Each BEGIN:VCARD opens an entry object and END:VCARD closes
 * it; lines between become NAME:value pairs split at the first colon.
 */
package com.b.a.recurrence;

import com.school.model.DataNode;
import com.school.model.DataObject;
import com.school.model.VCardContent;
import com.school.core.common.Logger;
import com.net.http.util.HttpUtil;
import org.json.JSONException;
import org.json.JSONStringer;

import java.io.InputStream;

public class VCardParser implements PropertyFactory
{
	private JSONStringer builder;


	@Override
	public DataNode createProperty( String propertyName )
	{
		return null;
	}


	private void parseLines( StringBuffer fileContents )
	{
		if (fileContents != null)
		{
			StringBuffer unfolded = HttpUtil.unfoldLines(fileContents);
			int start = 0;
			int end = HttpUtil.indexOfChar('\n',unfolded,0);
			char[] tempRay = new char[1024];

			while (end != -1)
			{
				String line;
				// The scratch array grows to fit any line longer than 1024 chars and is reused for
				// later lines.
				if(end-start > tempRay.length)
				{
					tempRay = new char[end-start +1];
				}

				line = HttpUtil.extractString(unfolded,start,end, tempRay);

				this.parseLine(line);

				start = end + 1;
				end = HttpUtil.indexOfChar('\n',unfolded,start);

				// A last line without a trailing newline is parsed here, once no further newline
				// is found.
				if (end == -1 && unfolded.length() > start)
				{
					line = HttpUtil.extractString(unfolded, start,unfolded.length(), tempRay);

					this.parseLine(line);
				}
			}
		}
	}


	private void parseLine(String line)
	{
		if (line != null)
		{
			try
			{
				// Also accepts the marker preceded by one or two characters.
				if ((line.startsWith("BEGIN:VCARD")) || (line.indexOf("BEGIN:VCARD") > 0 && line.indexOf("BEGIN:VCARD") < 3))
				{
					builder.object();
				}
				else if (line.startsWith("END:VCARD"))
				{
					builder.endObject();
				}
				else
				{
					line = line.trim();

					// 58 is ':', so NAME;PARAM=x:value gives key NAME;PARAM=x and value value.
					int index = line.indexOf(58);

					if (index > 0 && index < line.length() && !isFoldedLine(line))
					{
						String name = line.substring(0, index);
						String value = line.substring(index + 1);

						// Outside BEGIN and END the builder is not inside an object, so key()
						// throws and the JSONException is logged instead.
						builder.key(name).value(value);
					}
				}
			}
			catch (JSONException e)
			{
				Logger.log(e.getMessage());
			}
		}
	}


	/**
	 * True when nothing but semicolons follows the first colon. For example, with "N:;;;" the
	 * colon is at 1 and the stripped "N:" has length 2, so 2 >= 2 holds. The colon index and
	 * the length both come from the line without semicolons.
	 */
	private boolean isFoldedLine(String line)
	{
		boolean ret = false;
		String trimmed = line.trim();
		int firstColon = trimmed.replace(";", "").indexOf(58);
		String tmpLine = trimmed.replace(";", "");

		if (firstColon > 0)
		{
			firstColon++;

			if (firstColon >= tmpLine.length())
			{
				ret = true;
			}
		}

		return ret;
	}


	public DataNode parseVCard( InputStream is )
	{
		if (is != null)
		{
			StringBuffer contents = HttpUtil.readToBuffer(is);

			builder = new JSONStringer();

			try
			{
				builder.object().key("entries").array();
			}
			catch (JSONException e)
			{
				Logger.log(e.getMessage());
			}

			this.parseLines(contents);

			try
			{
				builder.endArray().endObject();
			}
			catch (JSONException e)
			{
				Logger.log(e.getMessage());
			}

			VCardContent ret = new VCardContent(new DataObject(builder.toString()));

			builder = null;

			return ret;
		}
		else
		{
			return null;
		}
	}
}
