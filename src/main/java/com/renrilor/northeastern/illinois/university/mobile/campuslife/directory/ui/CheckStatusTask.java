/*
 * Runs the inherited remove-from-cart request in the background, then waits two seconds before
 * returning its status. If the response code is "0", it asks the detail screen to reload its
 * enrollment list. The constructor passes the section's institution, term and class number, plus
 * the hash, to the superclass.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import java.util.Hashtable;

class CheckStatusTask extends com.renrilor.northeastern.illinois.university.campuslife.tasks.RemoveFromCartTask {
	private EnrollmentDetailScreen screen;
	private String baseUrl;
	private com.school.model.ClassSection classSection;
	private String section;

	public CheckStatusTask(EnrollmentDetailScreen screen, String baseUrl, com.school.model.ClassSection classSection, String hash) {
		super(baseUrl, classSection.getInstitution(), classSection.getTermNo(), classSection.getClassNo(), hash);
		this.baseUrl = baseUrl;
		this.section = hash;
		this.screen = screen;
		this.classSection = classSection;
	}

	protected com.school.model.Status removeFromCart(Object... args) {
		com.school.model.Status status = null;
		try {
			status = super.removeFromCart(args);
			// The pause runs on the background thread after the request finishes. An interrupt
			// during the pause skips the rest of the wait but still returns the status already
			// obtained.
			Thread.sleep(2000);
		}
		catch(InterruptedException e) {
			e.printStackTrace();
		}
		return status;
	}

	protected void handleStatus(com.school.model.Status status) {
		// A null status, a missing status table or any code other than "0" leaves the screen
		// unchanged.
		if(status != null) {
			Hashtable<String, String> sd = (Hashtable<String, String>) status.parseTable("status");
			if(sd != null) {
				String response = sd.get("responseCode");
				String message = sd.get("responseMessage");
				if(response.equalsIgnoreCase("0")) {
					//success!
					screen.loadEnrollmentList();
				}
			}
		}
	}

	protected Object doInBackground(Object... args) {
		return removeFromCart(args);
	}

	protected void onPostExecute(Object result) {
		handleStatus((com.school.model.Status) result);
	}
}
