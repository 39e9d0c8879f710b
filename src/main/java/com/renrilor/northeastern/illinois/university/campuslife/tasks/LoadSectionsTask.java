package com.renrilor.northeastern.illinois.university.campuslife.tasks;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.NetworkRequestHelper;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.SectionComparator;
import com.norsarix.loader.Constants;
import com.school.core.common.Logger;
import com.b.a.a.storage.PreferenceStore;
import com.school.model.AuthProvider;
import com.school.model.CourseInfo;
import com.school.model.Discussion;
import com.school.model.DiscussionList;
import com.school.model.HttpRequest;
import com.school.model.NetworkResponse;
import com.school.core.model.CourseList;
import com.net.http.util.HttpUtil;

import java.util.Date;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads course sections into the shared AppState.sectionsByTerm map, grouped by term. The network
 * is only hit when that map is empty after the expiry check.
 */
public class LoadSectionsTask extends TaskBase {

	private String url;
	private boolean authenticated;
	private boolean withOffset;
	
	public LoadSectionsTask(String url, boolean auth, boolean withOffset) {
		this.url = url;
		this.withOffset = withOffset;
		authenticated = auth;
	}
	
	/**
	 * Clear the cache of courses, if they have expired
	 */
	private void clearExpiredSections() {
		// Any failure, such as a non-numeric stored timestamp, is swallowed and leaves the cache
		// as it is.
		try {
			// check if we should refresh the courses
			String coursesTS = AppState.getCachedValue(IntentExtras.coursesTimestamp);
			if (HttpUtil.isBlank(coursesTS)) {
				// clear the cache
				AppState.sectionsByTerm.clear();
			} else {
				// Expired means older than one poll interval. With an interval of 60000 ms and now
				// at 1000000, a timestamp below 940000 clears the cache.
				if (Long.parseLong(coursesTS) < System.currentTimeMillis() - IntentExtras.pollIntervalMillis) {
					// clear the cache
					AppState.sectionsByTerm.clear();
				}
			}
		} catch (Exception e) {
		}
	}
	
	/**
	 * Takes the sections and separate them by term
	 * @param sections - object containing all course sections
	 */
	private void storeSections(CourseList sections) {
		// Maps each trimmed term description to one term id. The TreeMap keeps descriptions in
		// sorted order.
		Map termMap = new TreeMap<>();
		if (sections != null) {
			CourseInfo[] sectionsArr = sections.getSections();
			for (CourseInfo section : sectionsArr) {
				String termId = section.getTermId();
				String termDescription = section.get("SectionTermDescription");
				if (!HttpUtil.isBlank(termDescription)) {
					termDescription = termDescription.trim();
					// Set key and value in a TreeMap to the same name.
					if (HttpUtil.isBlank(termId)) {
						// A blank term id falls back to the description, so that term's key and
						// value are equal.
						termId = termDescription;
					}
					// check if the term is already in the map so we can make sure the term is sorted correctly
					String existingId = (String)termMap.get(termDescription);
					if (existingId == null) {
						termMap.put(termDescription, termId);
					} else {
						// For a repeated description, the first id stays unless a later one parses
						// as an int. A non-numeric later id only prints a stack trace.
						try
						{
							// A numeric term id replaces the stored one.
							Integer.parseInt(termId);
							termMap.put(termDescription, termId);
							
						} catch (NumberFormatException e) {
							e.printStackTrace();
						}
						
					}
				}
			}
			// Second pass files each section under the id chosen for its description. Sections
			// whose ids differ but share a description end up in one set. Sections with a blank
			// description keep their own term id.
			for (CourseInfo section : sectionsArr) {
				String termId = section.getTermId();
				String termDescription = section.get("SectionTermDescription");
				if (!HttpUtil.isBlank(termDescription)) {
					termId = (String)termMap.get(termDescription.trim());
				}
				// for some reason getDate returns what appears to be a date of zero
				if (Logger.toMillis(section.getDate("SectionTermStartDate")) == 0L) {
					// Only a zero start date is rewritten; other dates stay as parsed.
					section.setDate("SectionTermStartDate", new Date(Logger.toMillis(section.getDate("SectionTermStartDate"))));
				}
				// Sections are added to any set already present. This relies on the map being
				// empty whenever a fresh list is stored.
				TreeSet anArrayList = (TreeSet) AppState.sectionsByTerm.get(termId);
				if (anArrayList == null) {
					// Sorted by SectionComparator; a section that compares equal to one already in
					// the set is dropped by the TreeSet.
					anArrayList = new TreeSet<>(new SectionComparator());
					AppState.sectionsByTerm.put(termId, anArrayList);
				}
				anArrayList.add(section);
			}
		}
	}
	
	/**
	 * Rebinds AppState.currentDiscussion, and then AppState.currentPost, to the matching objects
	 * in a freshly loaded list. Ids match case-insensitively. Without a current post, only the
	 * discussion is rebound. Errors are printed and leave the current state as far as it got.
	 */
	public static void selectCurrentCourse(DiscussionList dl) {
		try {
			if (dl != null && AppState.currentDiscussion != null) {
				String currentId = AppState.currentDiscussion.getId();
				if (!HttpUtil.isBlank(currentId)) {
					Discussion[] threadArr = dl.getPosts();
					if (threadArr != null && threadArr.length > 0) {
						for (int i = 0; i < threadArr.length; i++) {
							if (!HttpUtil.isBlank(threadArr[i].getId()) &&
								threadArr[i].getId().equalsIgnoreCase(currentId)) {
								// point at the updated object
								AppState.currentDiscussion = threadArr[i];
								if (AppState.currentDiscussion == null || AppState.currentPost == null) {
									return;
								}
								String currentPostId = AppState.currentPost.getPostId();
								if (!HttpUtil.isBlank(currentPostId)) {
									Discussion[] unaddressedArr = AppState.currentDiscussion.getPosts();
									if (unaddressedArr != null && unaddressedArr.length > 0) {
										for (int j = 0; j < unaddressedArr.length; j++) {
											if (!HttpUtil.isBlank(unaddressedArr[j].getPostId()) &&
												unaddressedArr[j].getPostId().equalsIgnoreCase(currentPostId)) {
												// point at the updated object
												AppState.currentPost = unaddressedArr[j];
												break;
											}
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Replace a thread within a cached discussion list with its updated version
	 * @param key - key of the cached discussion list
	 * @param id - id of the thread to replace
	 * @param updated - list holding the updated thread
	 */
	public static void replacePost(String key, String id, DiscussionList updated) {
		// Acts only when the key is cached and the update holds exactly one thread. A null update
		// or null posts array throws and is caught. If no id matches, the cached list is stored
		// back unchanged.
		try {
			Discussion[] updatedThreadArr = updated.getPosts();
			
			if (!AppState.discussionsCache.isEmpty() &&
					AppState.discussionsCache.containsKey(key) &&
					updatedThreadArr.length == 1) {
				DiscussionList dList = (DiscussionList)AppState.discussionsCache.get(key);
				if (dList != null) {
					Discussion[] threads = dList.getPosts();
					if (threads != null && threads.length > 0) {
						for (int i = 0; i < threads.length; i++) {
							if (!HttpUtil.isBlank(threads[i].getId()) &&
								threads[i].getId().equalsIgnoreCase(id)) {
								threads[i] = updatedThreadArr[0];
								break;
							}
						}
					}
					dList.setChildren("Discussions", (Discussion[])null);
					dList.setChildren("Discussions", threads);
					AppState.discussionsCache.put(key, dList);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always returns the shared map, which is empty after a 401, an error or a timeout.
	 */
	protected Map loadSections(Object... params) {
		clearExpiredSections();
		if (AppState.sectionsByTerm.size() == 0 && !HttpUtil.isBlank(url)) {
			// fetch the courses
			HttpRequest https = new HttpRequest(url.trim());
			if (authenticated) {
				https.setAuthProvider(AuthProvider.getInstance());
			}
			// After a 401 reset, the next load uses the computed offset whatever withOffset says,
			// and consumes the flag.
			if (AppState.tokenReset) {
				https.setOffset(isCached(https.getQualifiedName()));
				AppState.tokenReset = false;
			} else {
				https.setOffset(withOffset ? isCached(https.getQualifiedName()) : 0);
			}
			https.setRequestType(2009);
			// Allows three times the base timeout.
			NetworkResponse res = NetworkRequestHelper.sendRequest(https, Constants.BASE_TIMEOUT * 3L);
			if (res != null) {
				if (!res.hasError()) {
					// store the json
					// get the response JSON
					CourseList sections = 
						CourseList.parse(res.getBody());
					if (sections != null) {
						String financialAid = sections.getString("financialaid");
						// Reset on every parsed response, so it is true only when the server
						// reports version "2", case-insensitively.
						AppState.discussionsV2 = false;
						// check for new version of discussions
						String discussionsVersion = sections.getString("discussionsVersion");
						if (!HttpUtil.isBlank(discussionsVersion) && discussionsVersion.equalsIgnoreCase("2")) {
							AppState.discussionsV2 = true;
						}
						// if the set up supports holds, store the holds count
						String holdsCount = sections.getString("holds");
						// Counts are written only when present; an absent key leaves the
						// previously stored value.
						if (null != financialAid) {
							PreferenceStore.getInstance().put(IntentExtras.financialAidCountKey, financialAid);
						}
						if (null != holdsCount) {
							PreferenceStore.getInstance().put(IntentExtras.holdsCountKey, holdsCount);
						}
						storeSections(sections);
						// Written only after a parsed response, so expiry is measured from the
						// last successful load.
						AppState.putCachedValue(IntentExtras.coursesTimestamp, Long.toString(System.currentTimeMillis()));
					}
				} else {
					// check for 401
					if (res.getStatusCode() == 401) {
						// remove the refresh token
						PreferenceStore.getInstance().put(IntentExtras.refreshTokenKey, (String) null);
						// set no token to request a new token
						AuthProvider.getInstance().setToken(null);
						// Emptying the map forces the next load to refetch. tokenReset makes that
						// fetch use the computed offset.
						AppState.sectionsByTerm.clear();
						AppState.tokenReset = true;
						if (AppState.authenticatedBefore) {
							// there's already been an authenticated request before trying unauthenticated
							AppState.reauthRequired = true;
						}
					} else {
						// error
						Logger.log("Error: " + res.getErrorMessage() + "\nFrom: " + url);
						// Only non-401 errors set a message; a 401 returns an empty map silently.
						reportError("Currently there are no courses.");
					}
				}
			} else {
				// A null response is treated as a timeout.
				Logger.log("Timed out waiting for a response from the network." + "\nFrom: " + url);
				reportError("Timed out waiting for a response from the network.");
			}
		}
		// return our results
		return AppState.sectionsByTerm;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		return loadSections(params);
	}

}
