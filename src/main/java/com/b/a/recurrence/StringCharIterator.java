/*
 * Steps through a string's chars: first() gives the first or 0 when empty, next() gives END_MARK
 * after the last.
 */
package com.b.a.recurrence;

class StringCharIterator
{
	static char END_MARK = 0xFFFF;

	char[] chars;
	int index = 0;
	int lastIndex = 0;


	StringCharIterator(String fromString)
	{
		chars = fromString.toCharArray();
		lastIndex = chars.length - 1;
	}


	char first()
	{
		index = 0;

		return (lastIndex >= 0) ? chars[index] : 0x00;
	}


	char next()
	{
		return (index >= lastIndex) ? END_MARK : chars[++index];
	}
}
