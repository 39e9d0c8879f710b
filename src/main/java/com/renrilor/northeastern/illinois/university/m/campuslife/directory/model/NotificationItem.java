/*
 * Read-only accessors over a notification's Hashtable. Several fields accept two key spellings,
 * falling back to the second key when the first is absent.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.directory.model;

import com.school.model.DataObject;

import java.util.Hashtable;

public class NotificationItem extends DataObject {

	public NotificationItem(Hashtable data) {
		super(data);
	}

	public String getAction() {
		// A missing action reads as "n".
		return (getString("action") == null) ? "n" : getString("action");
	}

	public String getDisplayTitle() {
		return (getString("title") != null) ? getString("title") : getString("Description");
	}

	public String getUniqueId() {
		// Tries "unique", then "NotificationKey", then the empty string, so the result is never
		// null.
		return (getString("unique") != null) ? getString("unique") :
				(getString("NotificationKey") == null) ? "" : getString("NotificationKey");
	}

	public String getCourseId() {
		return getString("courseId");
	}

	public String getCourseName() {
		return getString("courseName");
	}

	public String getCourseServerId() {
		return getString("courseServerId");
	}

	public String getMessage() {
		return getString("message");
	}

	public String getBody() {
		return getString("body");
	}

	public String getDescription() {
		return (getString("Description") == null) ? getString("title") : getString("Description");
	}

	public String getDescriptionDetails() {
		return (getString("DescriptionDetails") == null) ? getString("description") : getString("DescriptionDetails");
	}

	public String getLink() {
		return (getString("link") == null) ? getString("Hyperlink") : getString("link");
	}

	/**
	 * getStartDate prefers StartDate and getUpdatedDate prefers updated; each falls back to the
	 * other field when its own value is 0.
	 */
	public long getStartDate() {
		return (getDate("StartDate") != 0) ? getDate("StartDate") : getLong("updated");
	}

	public long getUpdatedDate() {
		return (getLong("updated") == 0) ? getDate("StartDate") : getLong("updated");
	}

}
