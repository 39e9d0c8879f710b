package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

/**
 * One campus entry of the courses module's bookstoreMemberIds table: the bookstore member id and
 * the term it sells books for, with the term's start and end (ms, 0 when not given). sortOrder is
 * the entry's place in the table; OrderComparator orders by it, then by subOrder.
 */
public class BookstoreCampus {
	public BookstoreCampus(String campusName, String memberId, String termId, long termStart, long termEnd,
			int sortOrder, String bookstoreId) {
		this.campusName = campusName;
		this.memberId = memberId;
		this.termId = termId;
		this.termStart = termStart;
		this.termEnd = termEnd;
		this.sortOrder = sortOrder;
		this.bookstoreId = bookstoreId;
	}

	public String campusName = null;
	public String memberId = null;
	public String termId = null;
	public long termStart = 0;
	public long termEnd = 0;
	public int sortOrder = 0;
	public int subOrder = 0;
	public String bookstoreId = null;
}
