/*
 * Holds one numeric version part as a BigInteger with type code 0, so parts of any length compare
 * by value. ZERO is the shared item added for empty segments.
 */
package com.renrilor.northeastern.illinois.university.app.campuslife.bookstore;

import java.math.BigInteger;

class NumericItem implements VersionItem {
	private final BigInteger biValue;

	private static final BigInteger zeroValue = new BigInteger("0");

	public static final NumericItem ZERO = new NumericItem();

	private NumericItem() {
		this.biValue = zeroValue;
	}

	public NumericItem(String str) {
		this.biValue = new BigInteger(str);
	}

	@Override
	public int getItemType() {
		return 0;
	}

	@Override
	public int compareTo2(VersionItem item) {
		if (item == null) {
			// Compared with a missing part, only zero is equal: "0" gives 0 and "3" gives 1.
			return BigInteger.ZERO.equals(this.biValue) ? 0 : 1;
		}
		switch (item.getItemType()) {
			case 0:
				return this.biValue.compareTo(((NumericItem) item).biValue);

			case 1:
			// A number sorts above any qualifier or list.
			case 2:
				return 1;
		}

		throw new RuntimeException("invalid item: " + item.getClass());
	}

	@Override
	public boolean isNull() {
		return BigInteger.ZERO.equals(this.biValue);
	}

	@Override
	public String toString() {
		return this.biValue.toString();
	}
}
