package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.model.ModuleEntry;

import java.util.Comparator;

/**
 * Orders module entries by category label, then by position.
 */
class ItemComparator implements Comparator {
	/**
	 * Compares two module entries to derive the smallest one.
	 * @param item1 the first item to be compared.
	 * @param item2 the second item to be compared.
	 * @return 0 if item1 is equal to item2, a value < 0 in case item1 is less than item2,
	 * or a value > 0 in case item1 is greater than item2.
	 */
	public int compareItems(ModuleEntry item1, ModuleEntry item2)
	{
		// sort by category label and then position in the module list
		int comparisonValue = -2;

		// Entries with different labels are ordered by their labels, ignoring case.
		if (item1.getCategory().
				equalsIgnoreCase(item2.getCategory())
				) {

			comparisonValue = 1;

		} else {
			return item1.getCategory().compareToIgnoreCase(item2.getCategory());
		}

		if (comparisonValue == 1) {
			if (item1.getPosition() == item2.getPosition()) {

				return 0;
			}

			// Within one label, the lower position sorts first, and equal positions return 0.
			if (item1.getPosition() <= item2.getPosition()) {

				comparisonValue = -1;
			} else {
				comparisonValue = 1;
			}

		}

		return comparisonValue;
	}

	@Override
	public int compare(Object object1, Object object2) {
		return compareItems((ModuleEntry) object1, (ModuleEntry) object2);
	}
}
