package com.b.a.recurrence;

/* package */ class CharReader
{
	int pos = 0;

	int last = 0;

	char[] chars;

	static char END_CHAR = (char) 0xFFFF;

	CharReader(String text)
	{
		chars = text.trim().toCharArray();
		last = chars.length - 1;
	}

	/** returns the first character */
	char firstChar()
	{
		pos = 0;
		return (last >= 0) ? (chars[pos]) : ((char) 0x0000);
	}

	/** peeks at the current character w/o incrementing the pos */
	char peek()
	{
		return (pos > last) ? (END_CHAR) : (chars[pos]);
	}

	/** returns the next character in the string */
	char next()
	{
		return (pos >= last) ? (END_CHAR) : (chars[++pos]);
	}

	/** returns the previous character */
	char previous()
	{
		return (pos <= 0) ? END_CHAR : chars[--pos];
	}
}
