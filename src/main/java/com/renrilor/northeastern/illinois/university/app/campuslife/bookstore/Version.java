/*
 * Builds a tree of ListItem, NumericItem and QualifierItem in one pass over the lowercased string,
 * then trims zero-valued tails at every level. The text form of the trimmed tree backs equals and
 * hashCode. compareItems and compareTo order versions through ListItem.compareTo2, and toString
 * returns the input unchanged.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import java.util.Locale;
import java.util.Stack;

/*
 * Splits a version string into numeric, qualifier and nested list items so that versions can be ordered.
 */
class Version implements Comparable {
	private ListItem items;

	private String source;

	private String normalized;

	public Version(String str) {
		parse(str);
	}

	private static VersionItem createItem(boolean digit, String buf) {
		return digit ? (VersionItem) new NumericItem(buf) : (VersionItem) new QualifierItem(buf, false);
	}

	public int compareItems(Version that) {
		return this.items.compareTo2(that.items);
	}

	public final void parse(String version) {
		this.source = version;
		this.items = new ListItem();

		// Locale.ENGLISH keeps the case folding the same under every default locale.
		version = version.toLowerCase(Locale.ENGLISH);

		ListItem list = this.items;

		Stack stack = new Stack();
		stack.push(this.items);

		int startIndex = 0;

		boolean isDigit = false;

		for (int i = 0; i < version.length(); i++) {
			char c = version.charAt(i);

			if (c == '.') {
				if (i == startIndex) {
					// An empty segment counts as zero, so "1..2" gives (1,0,2).
					list.add(NumericItem.ZERO);
				} else {
					list.add(createItem(isDigit, version.substring(startIndex, i)));
				}
				startIndex = i + 1;
			} else if (c == '-') {
				if (i == startIndex) {
					list.add(NumericItem.ZERO);
				} else {
					list.add(createItem(isDigit, version.substring(startIndex, i)));
				}
				startIndex = i + 1;

				// After a numeric segment, a hyphen trims that level's zeros and, if a digit
				// follows, opens a nested list: "1.0-2" gives (1,(2)).
				if (isDigit) {
					list.removeTrailingNulls();

					if ((i + 1 < version.length()) && Character.isDigit(version.charAt(i + 1))) {
						ListItem l = new ListItem();

						list.add(l);
						stack.push(l);

						list = l;
					}
				}
			} else if (Character.isDigit(c)) {
				// A switch from letter to digit closes a qualifier that is flagged as followed by
				// a digit, so "rc1" gives rc then 1.
				if (!isDigit && i > startIndex) {
					list.add(new QualifierItem(version.substring(startIndex, i), true));
					startIndex = i;
				}

				isDigit = true;
			} else {
				if (isDigit && i > startIndex) {
					list.add(createItem(true, version.substring(startIndex, i)));
					startIndex = i;
				}

				isDigit = false;
			}
		}

		if (version.length() > startIndex) {
			list.add(createItem(isDigit, version.substring(startIndex)));
		}

		// Innermost lists are popped first, so an inner list that ends up empty counts as null in
		// its parent: "1-0" reduces from (1,(0)) to (1).
		while (!stack.isEmpty()) {
			list = (ListItem) stack.pop();
			list.removeTrailingNulls();
		}

		this.normalized = this.items.toString();
	}

	@Override
	public int compareTo(Object o) {
		return compareItems((Version) o);
	}

	@Override
	public boolean equals(Object o) {
		return (o instanceof Version) && this.normalized.equals(((Version) o).normalized);
	}

	@Override
	public int hashCode() {
		return this.normalized.hashCode();
	}

	@Override
	public String toString() {
		return this.source;
	}
}
