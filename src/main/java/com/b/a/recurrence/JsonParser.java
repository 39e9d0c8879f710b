package com.b.a.recurrence;

import com.net.http.util.HttpUtil;
import com.net.http.util.ObjectList;
import java.util.Hashtable;

/**
 * A small JSON parser. Objects become Hashtables, arrays become ObjectLists and all other values
 * become strings; empty objects, arrays and strings, the number "0" and null yield null.
 */
public class JsonParser
{
	private static final Object OBJECT_END = new java.lang.Object();

	private static final Object ARRAY_END = new java.lang.Object();

	private static final Object COLON = new java.lang.Object();

	private static final Object COMMA = new java.lang.Object();

	/** escape characters and their replacements */
	private static Hashtable ESCAPES = new Hashtable();

	private CharReader reader;

	/** Current reading character */
	private char current;

	/** Current token */
	private Object token;

	/** Buffer to keep reading string or number */
	private StringBuffer buffer = new StringBuffer();

	static
	{
		ESCAPES.put(new Character('"'), new Character('"'));
		ESCAPES.put(new Character('\\'), new Character('\\'));
		ESCAPES.put(new Character('/'), new Character('/'));
		ESCAPES.put(new Character('b'), new Character('\b'));
		ESCAPES.put(new Character('f'), new Character('\f'));
		ESCAPES.put(new Character('n'), new Character('\n'));
		ESCAPES.put(new Character('r'), new Character('\r'));
		ESCAPES.put(new Character('t'), new Character('\t'));
	}

	/**
	 * Sets the current char value with next char value.
	 */
	private char advance()
	{
		current = reader.next();
		return current;
	}

	/** starts parsing at the position selected by startingEndMark */
	private Object parseFrom(CharReader reader, int startingEndMark)
	{
		this.reader = reader;

		switch (startingEndMark)
		{
			// start from the 1st character
			case 0:
				this.current = this.reader.firstChar();
				break;

			case 1:
				this.current = this.reader.peek();
				break;

			case 2:
				this.current = this.reader.next();
				break;
		}

		return parseValue();
	}

	/**
	 * Appends the given char value to buffer and sets the current char value with next char value.
	 */
	private void appendChar(char value)
	{
		buffer.append(value);
		advance();
	}

	/**
	 * Skips whitespaces such as spaces, tabs, newlines, etc.
	 */
	private void skipWhitespace()
	{
		while (HttpUtil.isWhitespace(current))
		{
			advance();
		}
	}

	/**
	 * Returns the appropriate parse method depending on the first character of the current token: 1. (") string : parseString () 2. ({) object : parseObject
	 * () 3. ([) array : parseArray () 4. (f) false : return "false" string 5. (n) null : return null 6. (t) true : return "true" string 7. (0-9, -) number :
	 * parseNumber () 8. (}) end of object : return object end object 9. (]) end of array : return end array 10.(:) colon : return colon 11.(,) comma :
	 * return comma 12.other : skipped, the previous token is returned
	 */
	private Object parseValue()
	{
		skipWhitespace();
		char curChar = current;
		advance();

		switch (curChar)
		{
			case '"':
				token = parseString();
				break;

			case '[':
				token = parseArray();
				break;

			case ']':
				token = ARRAY_END;
				break;

			case ',':
				token = COMMA;
				break;

			case '{':
				token = parseObject();
				break;

			case '}':
				token = OBJECT_END;
				break;

			case ':':
				token = COLON;
				break;

			case 't':
				advance();
				advance();
				advance(); // assumed r, u, e
				token = "true";
				break;

			case 'f':
				advance();
				advance();
				advance();
				advance(); // assumed a, l, s, e
				token = "false";
				break;

			case 'n':
				advance();
				advance();
				advance(); // assumed u, l, l
				token = null;
				break;

			default:
				current = reader.previous();

				if (Character.isDigit(current) || current == '-')
					token = parseNumber();
				else
					advance();

				break;
		}

		return token;
	}

	/**
	 * <ol>
	 * <li>Creates a new Hashtable instance.</li>
	 * <li>Invokes parseValue() method for each key, colon and value.</li>
	 * <li>Endly, this method returns the hashtable, or null if it is empty.</li>
	 * </ol>
	 */
	private Object parseObject()
	{
		Hashtable ret = new Hashtable();

		Object curKey = parseValue();

		while (token != OBJECT_END)
		{
			Object nextKey = parseValue();
			if (nextKey == OBJECT_END)
				break;

			Object value = parseValue();
			if (value != null && curKey != null) // prevents nullpoint exception
				ret.put(curKey, value);

			if (parseValue() == COMMA)
			{
				curKey = parseValue();
			}
		}

		return ret.size() == 0 ? null : ret;
	}

	/**
	 * <ol>
	 * <li>Creates a new ObjectList instance.</li>
	 * <li>Invokes parseValue() method.</li>
	 * <li>Endly, this method returns the list, or null if it is empty.</li>
	 * </ol>
	 */
	private Object parseArray()
	{
		ObjectList ret = new ObjectList();
		Object nextValue = parseValue();

		while (token != ARRAY_END)
		{
			ret.append(nextValue);

			if (parseValue() == COMMA)
				nextValue = parseValue();
		}

		return ret.size() == 0 ? null : ret;
	}

	/**
	 * Returns an object after parsing number. Actually this returns converted string value of number. You can just create Long or Double object with this
	 * result.
	 */
	private Object parseNumber()
	{
		int startPos = 0;
		int endPos = 0;
		buffer.setLength(0);

		if (current == '-') // Negative
			appendCurrent();

		startPos += readDigits(); // Integer

		if (current == '.')
		{
			appendCurrent(); // Decimal
			startPos += readDigits();
		}

		if (current == 'e' || current == 'E')
		{
			appendCurrent(); // Exponent sign

			if (current == '+' || current == '-')
			{
				appendCurrent();
			}
			endPos += readDigits();
		}

		String value = buffer.toString();

		return "0".equals(value) ? null : value;
	}

	/** Read digits */
	private int readDigits()
	{
		int startPos = 0;

		while (Character.isDigit(current))
		{
			appendCurrent();
			startPos++;
		}

		return startPos;
	}

	/**
	 * returns appropriate string for next token.
	 * <ul>
	 * <li>If next char is (\), escape and unicode would be parsed</li>
	 * <li>Or appends next char to buffer and returns newly created String instance.</li>
	 * </ul>
	 */
	private Object parseString()
	{
		buffer.setLength(0);

		while (current != '"')
		{
			if (current == '\\')
			{
				advance();

				if (current == 'u')
				{
					appendChar(parseUnicodeEscape());
				}
				else
				{
					Object ch = ESCAPES.get(new Character(current));
					if (ch != null)
						appendChar(((Character) ch).charValue());
				}
			}
			else
			{
				appendCurrent();
			}
		}

		advance();

		return buffer.length() == 0 ? null : buffer.toString();
	}

	/**
	 * Appends the current char value to buffer and sets the current char value with next char value.
	 */
	private void appendCurrent()
	{
		appendChar(current);
	}

	/** Unicode parser */
	private char parseUnicodeEscape()
	{
		return (char) Integer.parseInt("" + advance() + advance() + advance() + advance(), 16);
	}

	/**
	 * Customized parser of Json for this purpose.
	 */
	public Object parse(String jsonData)
	{
		Object ret;
		try
		{
			ret = parseFrom(new CharReader(jsonData.trim()), 0);
		}
		catch (OutOfMemoryError e)
		{
			ret = new java.lang.Object();
		}
		catch (Throwable t)
		{
			ret = new java.lang.Object();
		}
		
		return ret;
	}
}
