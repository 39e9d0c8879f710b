/*
 * Serializes an object graph to JSON text in a reused StringBuffer: toJson clears the state, then
 * writeValue dispatches on runtime type to writeMap, writeArray, writeString or a bare append,
 * recursing into members. The stack of values being written lets writeValue print null for a value
 * found inside itself. Integer and Long are written bare, booleans as true or false, and any other
 * non-container as a quoted toString().
 */
package com.b.a.recurrence;

import com.school.model.DataObject;
import com.net.http.util.ObjectList;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class JsonWriter
{
	private static char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

	private StringBuffer out = new StringBuffer();
	/**
	 * Identity-compared chain of values from the root down to the one being written.
	 */
	private Stack nesting = new Stack();


	/**
	 * Keys are cast to String, so another key type throws ClassCastException; entries follow the
	 * Hashtable's enumeration order, with a comma only before another key.
	 */
	private void writeMap(Hashtable values)
	{
		this.append("{");

		Enumeration keys = values.keys();

		if (keys != null)
		{
			while (keys.hasMoreElements())
			{
				String nextKey = (String) keys.nextElement();

				writeValue(nextKey);

				this.append(":");

				writeValue(values.get(nextKey));

				if (keys.hasMoreElements())
				{
					this.appendChar(',');
				}
			}
		}

		this.append("}");
	}


	private void writeBoolean(boolean value)
	{
		this.append(value ? "true" : "false");
	}


	/**
	 * Covers 0x00-0x1F and 0x7F-0x9F.
	 */
	private boolean isControl(char ch)
	{
		return (((ch >= 0x0000) && (ch <= 0x001F)) || ((ch >= 0x007F) && (ch <= 0x009F)));
	}


	private void appendChar(char ch)
	{
		out.append(ch);
	}


	private void writeValue(Object value)
	{
		// values already being written are emitted as null to break cycles
		if ((value == null) || isOnStack(value))
		{
			this.append("null");
		}
		else
		{
			nesting.push(value);

			if (value instanceof java.lang.Class)
			{
				this.writeString(value);
			}
			else if (value instanceof java.lang.Boolean)
			{
				this.writeBoolean(((java.lang.Boolean) value).booleanValue());
			}
			else if (value instanceof java.lang.Integer)
			{
				this.append(value);
			}
			else if (value instanceof java.lang.Long)
			{
				this.append(value);
			}
			else if (value instanceof java.lang.String)
			{
				this.writeString(value);
			}
			else if (value instanceof java.lang.Character)
			{
				this.writeString(value);
			}
			else if (value instanceof java.util.Hashtable)
			{
				this.writeMap((Hashtable) value);
			}
			else if (value instanceof DataObject)
			{
				this.writeMap(((DataObject) value).getData());
			}
			else if (value instanceof ObjectList)
			{
				this.writeArray(((ObjectList) value).toArray());
			}
			else if (value.getClass().isArray())
			{
				// Reflection also handles primitive arrays: int[] {1,2} becomes [1,2], while
				// double[] elements come out quoted.
				writeArray(value);
			}
			else
			{
				this.writeString(value);
			}

			// Popping here means a value shared by two siblings, not nested in itself, is written
			// both times.
			nesting.pop();
		}
	}


	private void writeUnicodeEscape(char ch)
	{
		int i = (int) ch;

		this.append("\\u");

		for (int h = 0; h < 4; h++)
		{
			appendChar(HEX_DIGITS[(i & 0xF000) >> 12]);

			i = (i << 4);
		}
	}


	private boolean isOnStack(Object o)
	{
		Enumeration items = nesting.elements();

		while (items.hasMoreElements())
		{
			if (o == items.nextElement())
			{
				return true;
			}
		}

		return false;
	}


	private void writeArray(Object o)
	{
		this.append("[");

		int i = 0;
		int c = java.lang.reflect.Array.getLength(o);

		while (i < c)
		{
			Object value = java.lang.reflect.Array.get(o, i);

			writeValue(value);

			if (i < c - 1)
			{
				appendChar(',');
			}

			i++;
		}

		this.append("]");
	}


	private void writeString(Object o)
	{
		this.appendChar('"');

		StringCharIterator iter = new StringCharIterator(o.toString());
		char c = iter.first();

		while (c != StringCharIterator.END_MARK)
		{
			// NUL chars are dropped; first() also returns 0 for an empty string, which therefore
			// yields "".
			if (c != 0x00)
			{
				if (c == '"')
				{
					this.append("\\\"");
				}
				else if (c == '\\')
				{
					this.append("\\\\");
				}
				else if (c == '/')
				{
					this.append("\\/");
				}
				else if (c == '\b')
				{
					this.append("\\b");
				}
				else if (c == '\f')
				{
					this.append("\\f");
				}
				else if (c == '\n')
				{
					this.append("\\n");
				}
				else if (c == '\r')
				{
					this.append("\\r");
				}
				else if (c == '\t')
				{
					this.append("\\t");
				}
				else if (isControl(c))
				{
					// Reached only after the named escapes, which cover the common control chars.
					this.writeUnicodeEscape(c);
				}
				else
				{
					this.appendChar(c);
				}
			}

			c = iter.next();
		}

		this.appendChar('"');
	}


	private void append(Object o)
	{
		out.append(o);
	}


	public String toJson(final Object object)
	{
		out.setLength(0);
		nesting.removeAllElements();

		writeValue(object);

		return out.toString();
	}
}
