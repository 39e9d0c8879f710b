/*
 * Holds a text version part with type code 1, normalized through aliases. toOrderKey ranks it so
 * that known qualifiers follow a fixed order and unknown ones come after them.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import java.util.Arrays;
import java.util.List;
import java.util.Properties;

class QualifierItem implements VersionItem {
	/**
	 * The array order is the rank: alpha is lowest, the empty string marks a plain release at
	 * index 5, and sp comes after it.
	 */
	private static final String[] ALIASES = {"alpha", "beta", "milestone", "rc", "snapshot", "", "sp"};

	private static final List ALIAS_LIST = Arrays.asList(ALIASES);

	private static final Properties ALIAS_MAP = new Properties();

	private String value;

	private static final String RELEASE_INDEX = String.valueOf(ALIAS_LIST.indexOf(""));

	static {
		ALIAS_MAP.put("ga", "");
		ALIAS_MAP.put("final", "");
		// ga and final count as a plain release, and cr counts as rc.
		ALIAS_MAP.put("cr", "rc");
	}

	public QualifierItem(String v, boolean followedByDigit) {
		// Only a one-letter part followed by a digit is expanded, so "a1" reads as alpha but a
		// lone "a" stays as it is.
		if ((followedByDigit) && (v.length() == 1)) {
			switch (v.charAt(0)) {
				case 'a':
					v = "alpha";
					break;
				case 'b':
					v = "beta";
					break;
				case 'm':
					v = "milestone";
			}
		}
		this.value = ALIAS_MAP.getProperty(v, v);
	}

	public static String toOrderKey(String qualifier) {
		int idx = ALIAS_LIST.indexOf(qualifier);

		// Keys compare as strings. Known qualifiers get "0" to "6" and an unknown xyz gets
		// "7-xyz", so unknown ones sort after all known ones and alphabetically among themselves.
		return idx == -1 ? ALIAS_LIST.size() + "-" + qualifier : String.valueOf(idx);
	}

	@Override
	public int getItemType() {
		return 1;
	}

	@Override
	public int compareTo2(VersionItem item) {
		if (item == null) {
			// Against a missing part, the release rank "5" is the pivot: alpha gives a negative
			// result and sp a positive one.
			return toOrderKey(this.value).compareTo(RELEASE_INDEX);
		}
		switch (item.getItemType()) {
			case 0:
			case 2:
				return -1;

			case 1:
				return toOrderKey(this.value).compareTo(toOrderKey(((QualifierItem) item).value));
		}

		throw new RuntimeException("invalid item: " + item.getClass());
	}

	@Override
	public boolean isNull() {
		return toOrderKey(this.value).compareTo(RELEASE_INDEX) == 0;
	}

	@Override
	public String toString() {
		return this.value;
	}
}
