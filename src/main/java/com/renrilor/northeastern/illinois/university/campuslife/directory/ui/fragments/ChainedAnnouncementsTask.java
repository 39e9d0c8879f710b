/*
 * Loads sections through LoadSectionsTask and, once that finishes, starts an
 * AnnouncementsFetchTask for the same fragment, using the announcements URL and refresh flags kept
 * from the constructor.
 */
package com.renrilor.northeastern.illinois.university.campuslife.directory.ui.fragments;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;

import java.util.Map;

class ChainedAnnouncementsTask extends LoadSectionsTask
    {

        final NotificationActionFragment fragment;
        final String courseUrl;
        final boolean forceRefresh;
        final boolean useCache;

        ChainedAnnouncementsTask(NotificationActionFragment actionFragment, String url, boolean authenticate, boolean signRequest, String announcementsUrl, boolean refresh, boolean cached)
        {
            super(url, authenticate, signRequest);
            fragment = actionFragment;
            courseUrl = announcementsUrl;
            forceRefresh = refresh;
            useCache = cached;
        }

        protected void startFetch(Map<String, Object> sections)
        {
        	// A null or empty section map starts no fetch.
        	if ( sections != null && sections.size() > 0 )
	           new AnnouncementsFetchTask(fragment, fragment, courseUrl, forceRefresh, useCache).execute();
        }

        @Override
        protected void onPostExecute(Object result)
        {
        	// The result must be a map or null; any other type fails the cast.
        	@SuppressWarnings("unchecked")
        	Map<String, Object> sections = (Map<String, Object>)result;
        	startFetch(sections);
        }
    }
