/*
 * Static helpers used around network requests. They cover date math and timestamp parsing with
 * Calendar and TimeZone, text work over StringBuffer and String, stream reading and encoding
 * detection, and request and response debug logging. They also cover Base64 and URL encoding, and
 * sorting arrays with the package's comparators. No state is kept between calls; the only prepared
 * data is the Base64 lookup table, built once by the static initializer. parseTimestamp relies on
 * parseIntSafe so that bad digits become 0, and readToBuffer closes the stream it is given.
 */
package com.net.http.util;

import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.school.model.DataNode;
import com.school.model.DiningHall;
import com.school.model.EventItem;
import com.school.model.FeedEntry;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Utilities for handling network and in-memory streaming.
 */

public class HttpUtil {

	private static String[] HEX_DIGITS = new String[] { "0", "1", "2", "3", "4",
			"5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F" };

	/**
	 * Byte form of BASE64_ALPHABET, indexed by a 6-bit value from 0 to 63. It is filled once by
	 * the static initializer below, before any encode call can use it.
	 */
	private static byte[] BASE64_BYTES;
	private static String BASE64_ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	static {
		int i;

		BASE64_BYTES = new byte[64];

		for (i = 0; i < 64; i++)
			BASE64_BYTES[i] = (byte) BASE64_ALPHABET.charAt(i);
	}

	//--------------------------------------------------------------------------
	public static int indexOfChar(char c, StringBuffer sb, int start) {

		// A null buffer or a negative start returns -1. A start at or past the end skips the loop
		// and also returns -1.
		if (sb != null && start >= 0) {

			for (int i = start; i < sb.length(); i++)
				if (c == sb.charAt(i))
					return i;
		}

		return -1;
	}

	//--------------------------------------------------------------------------
	// 0-indexed
	public static int daysInMonth(int month, int year) {

		switch (month) {
		case 3:
		case 5:
		case 8:
		case 10:
			// Apr, June, Sept, Nov
			return 30;
		case 1:
			// February
			if (year % 4 == 0 && (year % 100 != 0 || year % 400 == 0))
				return 29;

			// Gregorian leap rule: 2024 and 2000 return 29, while 1900 is divisible by 100 but not
			// 400 and reaches this line for 28.
			return 28;
		// Every other index gets 31, including out-of-range values such as 12 or -1.
		default:
			return 31;
		}
	}

	//--------------------------------------------------------------------------
	public static long gmtMidnightMillis() {
		Calendar cal;

		// Starts from the current instant in GMT and zeroes the time fields. The result is
		// 00:00:00.000 of today's GMT date as epoch millis, and that date can differ from the
		// local date.
		cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);

		return cal.getTime().getTime();
	}

	//--------------------------------------------------------------------------
	public static long applyZoneOffset(long getTimeInMillis, long millis,
			String zone) {
		TimeZone tz;
		Calendar cal;

		// Non-positive millis or a null zone returns millis unchanged. An unrecognised zone id
		// makes getTimeZone fall back to GMT, which adds 0.
		if (millis > 0 && zone != null) {

			tz = TimeZone.getTimeZone(zone);
			cal = Calendar.getInstance(tz);
			cal.setTime(new Date(getTimeInMillis));
			// Adds the zone's total offset, daylight saving included, taken at the date of
			// getTimeInMillis rather than of millis; a zone at UTC+2 adds 7200000. The time-of-day
			// argument passes whole hours only.
			millis += tz.getOffset(GregorianCalendar.AD, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK),
					cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
		}

		return millis;
	}

	//--------------------------------------------------------------------------
	public static long parseTimestamp(String s, String zone) {
		Calendar cal;
		int year, month, day, hour, minute, second;
		long millis;
		int i;

		millis = 0;

		if (s != null) {

			try {
				s = s.trim();
				// Keeps only the text after the last ':', so "KEY:20240105T093000" becomes
				// "20240105T093000".
				i = s.lastIndexOf(':');

				if (i > 0)
					s = s.substring(i + 1);

				// Removes the 'T' separator by joining both sides, so "20240105T093000" becomes
				// "20240105093000".
				i = s.indexOf('T');

				if (i > 0)
					s = s.substring(0, i).concat(s.substring(i + 1));

				// Cuts a 'Z' and anything after it; the zone argument, not the 'Z', decides how
				// the fields are read.
				i = s.indexOf('Z');

				if (i > 0)
					s = s.substring(0, i);

				// Fixed positions: yyyyMMdd, then HHmmss when longer than 8. A string shorter than
				// 8 chars, or longer than 8 but shorter than 14, throws
				// StringIndexOutOfBoundsException, which is caught below and gives 0. Non-digit
				// fields parse to 0.
				year = parseIntSafe(s.substring(0, 4));
				month = parseIntSafe(s.substring(4, 6));
				day = parseIntSafe(s.substring(6, 8));
				hour = minute = second = 0;

				if (s.length() > 8) {
					hour = parseIntSafe(s.substring(8, 10));
					minute = parseIntSafe(s.substring(10, 12));
					second = parseIntSafe(s.substring(12, 14));
				}

				cal = Calendar.getInstance(TimeZone.getTimeZone(zone));

				cal.set(Calendar.YEAR, year);
				// Parsed months are 1-based and Calendar months are 0-based, hence the -1. A
				// lenient Calendar rolls out-of-range values over, so month 13 becomes January of
				// the next year.
				cal.set(Calendar.MONTH, month - 1);
				cal.set(Calendar.DAY_OF_MONTH, day);
				cal.set(Calendar.HOUR_OF_DAY, hour);
				cal.set(Calendar.MINUTE, minute);
				cal.set(Calendar.SECOND, second);
				// Needed because getInstance starts from the current time; without this line the
				// result would carry the current millisecond.
				cal.set(Calendar.MILLISECOND, 0);

				millis = cal.getTime().getTime();
			} catch (Exception e) {
				// Any failure yields 0, the same value as a null input.
				millis = 0;
				e.printStackTrace();
			}
		}

		return millis;
	}

	//--------------------------------------------------------------------------
	public static String extractString(StringBuffer sb, int start, int end,
			char[] buffer) {
		String result;

		result = null;

		// Copies sb[start, end) through the caller's buffer, which must hold at least end - start
		// chars. A null sb or an empty or reversed range returns null rather than "". Chars in the
		// buffer beyond end - start are left over from earlier use and are not included.
		if (sb != null && end - start > 0) {
			sb.getChars(start, end, buffer, 0);
			result = new String(buffer, 0, end - start);
		}

		return result;
	}

	//--------------------------------------------------------------------------
	public static StringBuffer unfoldLines(StringBuffer source) {
		StringBuffer result;
		int i, max;

		// A null source throws NullPointerException. A CRLF followed by a space or tab is dropped
		// together with that whitespace, so "AB\r\n CD" becomes "ABCD".
		result = new StringBuffer(source.length());

		max = source.length();

		for (i = 0; i < max; i++) {

			if (i < max - 2 && source.charAt(i) == '\r'
					&& source.charAt(i + 1) == '\n'
					&& (source.charAt(i + 2) == ' ' || source.charAt(i + 2) == '\t'))
				i += 3;

			// A ':' followed by LF and a space or tab keeps the ':' and skips the other two. So
			// "A:\n B" becomes "A:B", because i then points at 'B', which is appended below.
			if (i < max - 2 && source.charAt(i) == ':'
					&& source.charAt(i + 1) == '\n'
					&& (source.charAt(i + 2) == ' ' || source.charAt(i + 2) == '\t')) {
				result.append(source.charAt(i));
				i += 3;
			}

			// Guard needed because a jump of 3 can land exactly on max when a fold ends the
			// buffer.
			if (i < max)
				result.append(source.charAt(i));
		}

		return result;
	}

	//--------------------------------------------------------------------------
	public static void logRequest(int cat, HttpRequest request, boolean cached) {
		byte[] buffer;

		// Logs only while Constants.isRunning is true; body type 1 is reported as POST and any
		// other value as GET.
		if (Constants.isRunning && request != null) {
			Logger.debug("(" + cat + ")" + (cached ? "(cached)" : "")
					+ "REQUEST="
					+ ((request.getBodyType() == 1) ? "POST"
							: "GET") + " " + request.getUrl());

			buffer = request.getBodyBytes();

			if (buffer != null && buffer.length > 0) {

				// Only the first byte is tested. A printable ASCII first byte (32 to 126) prints
				// the whole body as text in the platform default charset, otherwise BINARY is
				// printed.
				if (buffer[0] < 127 && buffer[0] > 31)
					Logger.debug("(" + cat + ")REQUEST DATA=" + new String(buffer));
				else
					Logger.debug("(" + cat + ")REQUEST DATA=BINARY");
			} else {
				Logger.debug("(" + cat + ")REQUEST DATA=EMPTY");
			}
		}
	}

	//--------------------------------------------------------------------------
	public static void logResponse(int cat, NetworkResponse response, boolean cached) {
		DataNode data;
		int status;
		String reason;

		if (Constants.isRunning && response != null) {
			status = response.getStatusCode();
			reason = response.getMessage();

			// A status of 0 is reported as 200 (HTTP_OK), and a null message as OK.
			Logger.debug("(" + cat + ")" + (cached ? "(cached)" : "")
					+ "RESPONSE STATUS="
					+ ((status == 0) ? HttpURLConnection.HTTP_OK : status)
					+ " " + ((reason == null) ? "OK" : reason));

			data = response.getValue();

			if (data != null) {

				if (data instanceof DataNode)
					Logger.debug("(" + cat + ")RESPONSE DATA="
							+ data.toString());
				else
					Logger.debug("(" + cat + ")RESPONSE DATA=" + data);
			}
		}
	}

	//--------------------------------------------------------------------------
	public static void closeQuietly(InputStream is) {

		// Ignores null and swallows IOException from close, so a call in a finally block does not
		// replace an earlier exception.
		if (is != null) {

			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	//--------------------------------------------------------------------------
	public static void closeQuietly(OutputStream o) {

		if (o != null) {

			try {
				o.close();
			} catch (IOException e) {
			}
		}
	}

	//--------------------------------------------------------------------------
	private static void closeQuietly(java.io.Reader r) {

		// Reader variant, used by readToBuffer to close its InputStreamReader.
		if (r != null) {

			try {
				r.close();
			} catch (IOException e) {
			}
		}
	}

	//--------------------------------------------------------------------------
	public static void sortArray(Object[] objs, Class type) {

		// Picks the comparator by the given element type; any other type, or null, leaves the
		// array unchanged. Arrays.sort on objects is stable, so strings that differ only in case
		// keep their order.
		if (objs != null) {

			if (String.class.equals(type))
				Arrays.sort(objs, new CaseInsensitiveStringComparator());
			else if (FeedEntry.class.equals(type))
				Arrays.sort(objs, new FeedEntryNameComparator());
			else if (DiningHall.class.equals(type))
				Arrays.sort(objs, new DiningHallNameComparator());
			else if (EventItem.class.equals(type))
				Arrays.sort(objs, new CountThenNameComparator());
		}
	}

	//--------------------------------------------------------------------------
	public static boolean isWhitespace(char c) {

		// Only space, LF, CR and tab count; form feed and other Unicode spaces return false.
		return (" \n\r\t".indexOf(c) >= 0);
	}

	//--------------------------------------------------------------------------
	public static boolean isBlank(String str) {

		// trim strips every char up to U+0020, so a string made only of control chars is also
		// blank.
		return (str == null || str.length() == 0 || str.trim().length() == 0);
	}

	//--------------------------------------------------------------------------
	public static boolean isEmpty(String str) {

		// Whitespace-only strings count as empty, exactly as in isBlank.
		return isBlank(str);
	}

	//--------------------------------------------------------------------------
	public static long currentTime() {

		return System.currentTimeMillis();
	}

	//--------------------------------------------------------------------------
	public static long currentMillis() {

		return currentTime();
	}

	//--------------------------------------------------------------------------
	public static String[] split(String s, char delim) {
		String[] tokens;
		int tok, start, end;

		tokens = null;

		if (s != null) {
			// The size is 1 plus the number of delimiters, so empty tokens are kept: "a,,b" gives
			// ["a", "", "b"], ",a" gives ["", "a"] and "" gives [""]. Null input returns null.
			tokens = new String[countTokens(s, delim)];
			tok = 0;
			start = 0;

			end = s.indexOf(delim, start);

			if (end < 0)
				tokens[0] = s;
			else {

				while (end != -1) {
					tokens[tok] = s.substring(start, end);
					start = end + 1;
					end = s.indexOf(delim, start);
					tok++;
				}

				// The last token runs from after the final delimiter to the end, so a trailing
				// delimiter yields a trailing "".
				tokens[tok] = s.substring(start, s.length());
			}
		}

		return tokens;
	}

	//--------------------------------------------------------------------------
	private static int countTokens(String s, char delim) {
		int i, count;

		count = 0;

		if (s != null) {
			count = 1;

			// Each delimiter found raises count, and i moves one past it before the next search.
			// "a,b,c" finds two commas and returns 3.
			for (i = 0; (i = s.indexOf(delim, i)) >= 0; count++)
				i++;
		}

		return count;
	}

	//--------------------------------------------------------------------------
	public static long offsetDifference(long getTimeInMillis, long millis,
			String anotherZone) {
		TimeZone tz;
		Calendar cal;
		long diff;

		diff = 0;

		// Returns 0 unless millis is positive, anotherZone is non-null and its raw offset differs
		// from the default zone's raw offset. Otherwise it returns anotherZone's offset at
		// getTimeInMillis minus its offset at millis. With getTimeInMillis after a one-hour
		// spring-forward and millis before it, that gives 3600000; the time-of-day argument uses
		// whole hours only.
		if (millis > 0 && anotherZone != null
				&& TimeZone.getDefault().getRawOffset() != TimeZone.getTimeZone(
						anotherZone).getRawOffset()) {
			tz = TimeZone.getTimeZone(anotherZone);
			cal = Calendar.getInstance(tz);
			cal.setTime(new Date(getTimeInMillis));
			diff = tz.getOffset(GregorianCalendar.AD, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK),
					cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
			cal = Calendar.getInstance(tz);
			cal.setTime(new Date(millis));
			diff -= tz.getOffset(GregorianCalendar.AD, cal.get(Calendar.YEAR),
					cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH),
					cal.get(Calendar.DAY_OF_WEEK),
					cal.get(Calendar.HOUR_OF_DAY) * 60 * 60 * 1000);
		}

		return diff;
	}

	//--------------------------------------------------------------------------
	// Caller must call mark(int) on stream before accessing this method.
	public static String detectEncoding(InputStream is) {
		String detected;

		// Falls back to Constants.charsetName when nothing matches, when the stream is null, or
		// when it does not support mark.
		detected = Constants.charsetName;

		if (is != null && is.markSupported()) {
			byte[] buffer = new byte[4];

			try {
				// The read count is not checked, so bytes past the end of a stream shorter than 4
				// bytes stay 0.
				is.read(buffer);

				// A byte-order mark, or a '<' next to a zero byte, picks the UTF-16 byte order
				// from which of the first two bytes is zero.
				if (buffer[0] == (byte) 0xFF && buffer[1] == (byte) (0xFE))
					detected = "UTF-16LE";
				else if (buffer[0] == (byte) 0xFE && buffer[1] == (byte) (0xFF))
					detected = "UTF-16BE";
				else if (buffer[0] == (byte) (0x3C) && buffer[1] == (byte) (0x00))
					detected = "UTF-16LE";
				else if (buffer[0] == (byte) (0x00) && buffer[1] == (byte) (0x3C))
					detected = "UTF-16BE";
				else {
					// This read continues after the 4 bytes already consumed, so the header is
					// scanned from byte 4 onward, decoded in the platform default charset.
					buffer = new byte[256];

					if (is.read(buffer) > 0) {
						String header = new String(buffer).toLowerCase();

						// Only a header containing both "?>" and "encoding" is examined. Each of
						// the three listed names maps to ISO-8859-1; any other declared encoding
						// keeps the default.
						if (header.indexOf("?>") > 0
								&& header.indexOf("encoding") > 0) {

							if (header.indexOf("windows-1252") > 0)
								detected = "ISO-8859-1";
							else if (header.indexOf("cp-1252") > 0)
								detected = "ISO-8859-1";
							else if (header.indexOf("iso-8859") > 0)
								detected = "ISO-8859-1";
						}
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {

				try {
					// Rewinds to the caller's mark so the next reader starts from the beginning.
					// Up to 260 bytes are read first, so the mark's read limit must cover that for
					// reset to succeed.
					is.reset();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return detected;
	}

	//--------------------------------------------------------------------------
	public static boolean isZuluTime(String s) {
		// True when "00Z" appears after position 0, as in "20240105T093000Z".
		return (s != null && s.indexOf("00Z") > 0);
	}

	//--------------------------------------------------------------------------
	public static String unescapeIcal(String s) {
		StringBuffer sb;
		int i;
		int len;

		if (s != null) {

			// A string with no backslash is returned as the same instance.
			if (s.indexOf('\\') >= 0) {
				sb = new StringBuffer();
				len = s.length();

				for (i = 0; i < len; i++) {
					// \n or \N becomes a newline. \\ becomes one backslash. Before ':', ',' or ';'
					// only the backslash is dropped and the next char is kept on the next pass.
					// Other backslashes stay.
					if ((s.charAt(i) == '\\' && i < len - 1 && (s.charAt(i + 1) == 'n' || s
							.charAt(i + 1) == 'N'))) {
						sb.append("\n");
						// Also steps over the 'n' or 'N', so the two chars backslash and n become
						// a single newline.
						i++;
					} else if (s.charAt(i) == '\\' && i < len - 1
							&& s.charAt(i + 1) == ':')
						;
					else if (s.charAt(i) == '\\' && i < len - 1
							&& s.charAt(i + 1) == '\\')
						sb.append(s.charAt(i++));
					else if (s.charAt(i) == '\\' && i < len - 1
							&& s.charAt(i + 1) == ',')
						;
					else if (s.charAt(i) == '\\' && i < len - 1
							&& s.charAt(i + 1) == ';')
						;
					else
						sb.append(s.charAt(i));
				}

				s = sb.toString();
			}
		} else
			s = null;

		return s;
	}

	//--------------------------------------------------------------------------
	public static StringBuffer readToBuffer(InputStream stream) {
		InputStreamReader isr;
		StringBuffer buffer;
		char[] charBuffer;
		int read;

		if (stream != null) {
			buffer = new StringBuffer();
			isr = null;

			try {
				// No charset is given, so bytes are decoded with the platform default charset.
				isr = new InputStreamReader(stream);
				charBuffer = new char[8192];

				while ((read = isr.read(charBuffer)) > 0)
					buffer.append(charBuffer, 0, read);
			} catch (IOException e) {
				// Keeps whatever was read before the failure
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
				// Running out of memory discards the partial text and returns null, so callers
				// must handle null even for a non-null stream.
				buffer = null;
			} finally {
				// Both the reader and the caller's stream are closed here, so the stream cannot be
				// read again after this call.
				closeQuietly(isr);
				closeQuietly(stream);
			}

			return buffer;
		}

		return null;
	}

	//--------------------------------------------------------------------------
	public static int parseIntSafe(String s) {
		int value = 0;

		try {
			// Null, empty, non-numeric or out-of-range text all give 0, which cannot be told apart
			// from a parsed "0".
			value = Integer.parseInt(s);
		} catch (NumberFormatException nfe) {
		}

		return value;
	}

	//--------------------------------------------------------------------------
	public static String base64Encode(String text) {
		String base64 = null;
		byte[] source = null;
		byte[] pass3ByteGroup;
		int bytePos;
		int bytesWritten = 0;
		int linePos = 0;
		byte whichByteOfGroup = 0;
		byte previousByte = 0;

		if (text != null) {

			try {
				// Any failure to get the bytes leaves source null, and the method then returns
				// null.
				source = text.getBytes(Constants.charsetName);
			} catch (Throwable e) {
			}

			if (source != null) {
				// Room for padded 4-char groups plus one newline per 72 input bytes
				pass3ByteGroup = new byte[((source.length + 2) / 3) * 4
						+ (source.length / 72)];

				// whichByteOfGroup cycles 1, 2, 3 over each 3-byte group, and previousByte carries
				// the bits left from the prior byte. "Man" (77, 97, 110) yields indexes 19, 22, 5,
				// 46, giving "TWFu".
				for (bytePos = 0; bytePos < source.length; bytePos++) {
					whichByteOfGroup++;

					switch (whichByteOfGroup) {
					case 1:
						pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[(source[bytePos] >> 2) & 0x3F]);
						break;

					case 2:
						pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[(previousByte << 4)
								& 0x30 | ((source[bytePos] >> 4) & 0x0F)]);
						break;

					case 3:
						pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[(previousByte << 2)
								& 0x3C | ((source[bytePos] >> 6) & 0x03)]);
						pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[source[bytePos] & 0x3F]);
						whichByteOfGroup = 0;
						break;
					}

					previousByte = source[bytePos];
					linePos++;

					// The break is counted in input bytes: a LF follows every 72 source bytes,
					// which is 96 output chars and always a group boundary.
					if (linePos >= 72) {
						pass3ByteGroup[bytesWritten++] = (byte) (0x0A);
						linePos = 0;
					}
				}

				// Encodes 1 or 2 leftover bytes and pads with '=' (0x3D): "M" gives "TQ==" and
				// "Ma" gives "TWE=".
				switch (whichByteOfGroup) {
				case 1:
					pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[(previousByte << 4)
							& 0x30]);
					pass3ByteGroup[bytesWritten++] = (byte) (0x3D);
					pass3ByteGroup[bytesWritten++] = (byte) (0x3D);
					break;

				case 2:
					pass3ByteGroup[bytesWritten++] = (byte) (BASE64_BYTES[(previousByte << 2)
							& 0x3C]);
					pass3ByteGroup[bytesWritten++] = (byte) (0x3D);
					break;
				}

				// Every byte written is ASCII, so decoding with the default charset keeps it as
				// is; empty text gives "".
				base64 = new String(pass3ByteGroup);
			}
		}

		return base64;
	}

	//--------------------------------------------------------------------------
	public static String urlEncode(String s) {
		int pos;
		StringBuffer sb;
		char c;
		boolean escape;
		String ret;

		ret = null;

		if (s != null) {
			sb = new StringBuffer(s.length());
			pos = 0;

			while (pos < s.length()) {
				c = s.charAt(pos);
				escape = false;

				// Each listed character is escaped; all others, including non-ASCII chars, are
				// copied unchanged.
				switch (c) {
				case '$':
				case '&':
				case '+':
				case ',':
				case '/':
				case ':':
				case ';':
				case '=':
				case '?':
				case '@':
				case ' ':
				case '"':
				case '<':
				case '>':
				case '#':
				case '%':
				case '{':
				case '}':
				case '|':
				case '\\':
				case '^':
				case '~':
				case '[':
				case ']':
				case '`':
					escape = true;
				}

				if (escape) {
					sb.append("%");
					// toHexString adds no leading zero, but every listed char is between 0x20 and
					// 0x7E, so the result is always two upper-case digits: ' ' becomes %20 and '/'
					// becomes %2F.
					sb.append(Integer.toHexString((int) c).toUpperCase());
				} else {
					sb.append(c);
				}

				pos++;
			}

			ret = sb.toString();
		}

		return ret;
	}

}
