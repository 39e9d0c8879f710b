/*
 * Holds one level of a parsed version as an ArrayList of VersionItem entries with type code 2, so
 * a list can nest inside another for hyphenated numeric parts. Comparison walks two lists in step,
 * and trailing zero parts can be trimmed so that 1.0 and 1 compare and print alike.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.ListIterator;

class ListItem extends ArrayList implements VersionItem {
	@Override
	public int getItemType() {
		return 2;
	}

	@Override
	public int compareTo2(VersionItem item) {
		if (item == null) {
			// Compared with a missing part, an empty list counts as equal; otherwise only the
			// first entry decides.
			return size() == 0 ? 0 : ((VersionItem) get(0)).compareTo2(null);
		}

		switch (item.getItemType()) {
			case 0:
				return -1;
			case 1:
				return 1;

			case 2:
				// The shorter side is padded with null. (1,2) against (1) compares 2 with null and
				// returns 1, while (1,0) against (1) returns 0.
				Iterator left = iterator();
				Iterator right = ((ListItem) item).iterator();
				int result;
				do {
					if ((!left.hasNext()) && (!right.hasNext())) {
						return 0;
					}

					VersionItem l = left.hasNext() ? (VersionItem) left.next() : null;

					VersionItem r = right.hasNext() ? (VersionItem) right.next() : null;

					if (l == null) {
						// Flips the sign so the result still reads left against right.
						result = r == null ? 0 : -1 * r.compareTo2(l);
					} else {
						result = l.compareTo2(r);
					}
				} while (result == 0);

				return result;
		}

		throw new RuntimeException("invalid item: " + item.getClass());
	}

	@Override
	public boolean isNull() {
		return size() == 0;
	}

	void removeTrailingNulls() {
		// Walks back from the end and stops at the first non-null entry: (1,0,0) becomes (1),
		// while (1,0,2) is unchanged.
		ListIterator iter = listIterator(size());
		while ((iter.hasPrevious()) && (((VersionItem) iter.previous()).isNull())) {
			iter.remove();
		}
	}

	@Override
	public String toString() {
		StringBuilder buf = new StringBuilder("(");
		Iterator iter = iterator();
		while (iter.hasNext()) {
			buf.append(iter.next());
			if (iter.hasNext()) {
				buf.append(',');
			}
		}
		buf.append(')');
		return buf.toString();
	}
}
