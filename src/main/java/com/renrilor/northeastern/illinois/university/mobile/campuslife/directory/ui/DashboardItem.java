package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

/**
 * Holder for one module tile of the home screen and the dashboard grid. The constructor sets the
 * fields down to key; the others are set afterwards by the module loader and the dashboard.
 */
public class DashboardItem {
	public DashboardItem(Class activityClass, String title, int drawableId, int position, boolean isPrivate,
			String moduleName, String url, String category, String moduleKey, String moduleType) {
		this.activityClass = activityClass;
		this.title = title;
		this.drawableId = drawableId;
		this.position = position;
		this.isPrivate = isPrivate;
		this.moduleName = moduleName;
		// A module is found by its tracking name: it keys AppState.moduleEntries (which the home
		// screen reads by moduleName) and the saved module settings.
		this.key = moduleName;
		this.url = url;
		this.category = category;
		this.moduleKey = moduleKey;
		this.moduleType = moduleType;
	}

	public Class activityClass = null;
	public String title = null;
	public int drawableId;
	public int position;
	public boolean isPrivate;
	/**
	 * The tracking name of the module.
	 */
	public String moduleName = null;
	public String url = null;
	public String category = null;
	public String moduleKey = null;
	public String moduleType = null;
	public String key = null;
	public String imageUrl = null;
	public String method = null;
	public String feedbackEmail = null;
	public String feedbackSubject = null;
	public boolean mobileReady = false;
	public boolean openInNativeBrowser = false;
	public boolean paymentOptionEnabled = false;
	public boolean requiresLogin = false;
	/**
	 * Set on the course tiles of the dashboard, which show a badge count.
	 */
	public boolean isDashboardItem = false;
}
