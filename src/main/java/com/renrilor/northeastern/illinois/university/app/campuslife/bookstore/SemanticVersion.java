/*
 * Parses a version string in two ways. parseVersion fills the major, minor, patch, build number
 * and qualifier fields, and it also builds a Version, which is the only thing compareVersion,
 * equals, hashCode and toString use. A string that does not fit the dotted numeric form is kept
 * whole as the qualifier, and the number fields are cleared. An OrderedItem that is not a
 * SemanticVersion is compared by first parsing its toString.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

public class SemanticVersion implements OrderedItem {
	private Integer major;
	private Integer minor;
	private Integer patch;
	private Integer buildNumber;
	private String qualifier;
	private Version parsedVersion;

	public SemanticVersion(String version) {
		parseVersion(version);
	}

	private static Integer parseNumberPart(StringTokenizer versionTokenizer) {
		try {
			String versionPart = versionTokenizer.nextToken();
			// "0" is accepted but "07" is not; a missing token or non-digit text also ends in
			// NumberFormatException.
			if ((versionPart.length() > 1) && (versionPart.startsWith("0"))) {
				throw new NumberFormatException("Number part has a leading 0: '" + versionPart + "'");
			}
			return Integer.valueOf(versionPart);
		} catch (NoSuchElementException nse) {
			throw new NumberFormatException("Number is invalid");
		}
	}

	public int compareVersion(OrderedItem item) {
		SemanticVersion ov;
		if ((item instanceof SemanticVersion)) {
			ov = (SemanticVersion) item;
		} else {
			ov = new SemanticVersion(item.toString());
		}

		return this.parsedVersion.compareItems(ov.parsedVersion);
	}

	public final void parseVersion(String version) {
		boolean parsed = true;

		this.parsedVersion = new Version(version);

		String part1 = null;
		String part2 = null;

		// Splits at the first hyphen only. In "1.2-3-4" the build text "3-4" fails Integer.valueOf
		// and becomes the qualifier.
		int hyphenPos = version.indexOf("-");

		if (hyphenPos < 0) {
			part1 = version;
		} else {
			part1 = version.substring(0, hyphenPos);
			part2 = version.substring(hyphenPos + 1);
		}

		if (part2 != null) {
			try {
				// "-5" gives build number 5, while "-05" and "-beta" become qualifiers.
				if ((part2.length() == 1) || (!part2.startsWith("0"))) {
					this.buildNumber = Integer.valueOf(part2);
				} else {
					this.qualifier = part2;
				}
			} catch (NumberFormatException e) {
				this.qualifier = part2;
			}
		}

		// A plain number such as "12" becomes the major. "abc" fails here, so the whole string
		// becomes the qualifier. Anything with a dot or a leading 0 goes to the tokenizer instead.
		if ((!part1.contains(".")) && (!part1.startsWith("0"))) {
			try {
				this.major = Integer.valueOf(part1);
			} catch (NumberFormatException e) {
				this.qualifier = version;
				this.buildNumber = null;
			}
		} else {
			// StringTokenizer skips empty tokens, so "1..2" would tokenize cleanly; the check
			// below catches doubled, leading and trailing dots.
			StringTokenizer st = new StringTokenizer(part1, ".");
			try {
				this.major = parseNumberPart(st);

				if (st.hasMoreTokens()) {
					this.minor = parseNumberPart(st);
				}

				if (st.hasMoreTokens()) {
					this.patch = parseNumberPart(st);
				}

				if (st.hasMoreTokens()) {
					// Tokens after the fourth are ignored, so "1.2.3.a.b" keeps the qualifier "a".
					this.qualifier = st.nextToken();
					// a purely numeric fourth part is not accepted
					parsed = !Pattern.compile("\\d+").matcher(this.qualifier).matches();
				}

				if ((part1.contains("..")) || (part1.startsWith(".")) || (part1.endsWith("."))) {
					parsed = false;
				}
			} catch (NumberFormatException nfe) {
				parsed = false;
			}

			if (!parsed) {
				this.qualifier = version;
				this.major = null;
				this.minor = null;
				this.patch = null;
				this.buildNumber = null;
			}
		}
	}

	@Override
	public int compareTo(Object o) {
		return compareVersion((OrderedItem) o);
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof OrderedItem)) {
			return false;
		}
		OrderedItem ov = (OrderedItem) obj;
		// Equality follows version order, so "1.0" equals "1".
		return compareVersion(ov) == 0;
	}

	@Override
	public int hashCode() {
		return this.parsedVersion.hashCode() + 11;
	}

	@Override
	public String toString() {
		return this.parsedVersion.toString();
	}
}
