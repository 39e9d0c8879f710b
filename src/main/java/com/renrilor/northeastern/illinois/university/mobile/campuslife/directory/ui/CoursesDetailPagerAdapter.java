/*
 * Supplies the five course detail tabs (roster, grades, announcements, assignments, discussions)
 * to a view pager, building each tab's fragment once and caching it by its title. Every fragment
 * gets a request URL built from the screen's base URL and the static course info on
 * CoursesDetailScreen, plus the static privacy flag and the section id. The course info and flag
 * are read when a tab is first created, so they must be set before the pager asks for pages.
 * Grades, announcements and assignments also receive the screen's refresh flag; roster and
 * discussions do not.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.net.http.util.HttpUtil;

import java.util.LinkedHashMap;

public class CoursesDetailPagerAdapter extends FragmentPagerAdapter {
    final CoursesDetailScreen screen;

    /**
     * Localized tab titles; their order fixes which fragment each position gets and they double as
     * cache keys.
     */
    private final String[] titles;
    /**
     * Keeps insertion order and holds each fragment built so far, keyed by its tab title.
     */
    private LinkedHashMap fragments = new LinkedHashMap();

    public CoursesDetailPagerAdapter(CoursesDetailScreen coursesDetailScreen, FragmentManager fragmentmanager) {
        super(fragmentmanager);
        screen = coursesDetailScreen;

        titles = new String[]{coursesDetailScreen.getString(R.string.roster),
                coursesDetailScreen.getString(R.string.grades),
                coursesDetailScreen.getString(R.string.announcements),
                coursesDetailScreen.getString(R.string.assignments),
                coursesDetailScreen.getString(R.string.discussions)};
    }

    public int getCount() {
        return titles.length;
    }

    /**
     * A position outside 0 to 4 matches no case and returns null. A cached fragment is returned as
     * is, so later changes to the course info or refresh flag do not reach it.
     */
    public Fragment getItem(int i) {
        Fragment fragment;
        String s;
        String s1;
        Bundle bundle;
        fragment = null;
        switch (i) {
            case 0:
                if (fragments.containsKey(titles[0])) {
                    fragment = (Fragment) fragments.get(titles[0]);
                    break;
                }
                // The roster uses the section id and no term code, for example base "B" and
                // section "S1" give "B/S1/roster".
                s = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getSectionId()) + "/roster";
                RoasterFragment roasterFragment = new RoasterFragment();
                fragment = roasterFragment;
                bundle = new Bundle();
                bundle.putString("baseUrl", s);
                bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                roasterFragment.setArguments(bundle);
                fragments.put(titles[0], fragment);
                break;

            case 1:
                if (fragments.containsKey(titles[1])) {
                    fragment = (Fragment) fragments.get(titles[1]);
                    break;
                }
                // Course id and term code are URL-encoded, so base "B", course "C1" and term "T1"
                // give "B/C1/grades?termcode=T1".
                s1 = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getCourseId()) + "/grades?termcode=" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getTermCode());
                GradesFragment gradesFragment = new GradesFragment();
                fragment = gradesFragment;
                bundle = new Bundle();
                bundle.putString("baseUrl", s1);
                bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                // The refresh flag is copied once, when this tab's fragment is first built.
                bundle.putBoolean("reload", screen.refreshRequested);
                bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                gradesFragment.setArguments(bundle);
                fragments.put(titles[1], fragment);
                break;

            case 2:
                if (fragments.containsKey(titles[2])) {
                    fragment = (Fragment) fragments.get(titles[2]);
                    break;
                }
                s1 = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getCourseId()) + "/announcements?termcode=" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getTermCode());
                AnnouncementsFragment announcementsFragment = new AnnouncementsFragment();
                fragment = announcementsFragment;
                bundle = new Bundle();
                bundle.putString("baseUrl", s1);
                bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                bundle.putBoolean("reload", screen.refreshRequested);
                bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                announcementsFragment.setArguments(bundle);
                fragments.put(titles[2], fragment);
                break;

            case 3:
                if (fragments.containsKey(titles[3])) {
                    fragment = (Fragment) fragments.get(titles[3]);
                    break;
                }
                s1 = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getCourseId()) + "/assignments?termcode=" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getTermCode());
                AssignmentsFragment assignmentsFragment = new AssignmentsFragment();
                fragment = assignmentsFragment;
                bundle = new Bundle();
                bundle.putString("baseUrl", s1);
                bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                bundle.putBoolean("reload", screen.refreshRequested);
                bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                assignmentsFragment.setArguments(bundle);
                fragments.put(titles[3], fragment);
                break;

            case 4:
                if (fragments.containsKey(titles[4])) {
                    fragment = (Fragment) fragments.get(titles[4]);
                    break;
                }

                // The discussions version flag is read only when the tab is first built; the
                // choice then stays fixed for this adapter because the result is cached.
                if (AppState.discussionsV2) {
                    // The threaded variant calls the discussions2 path instead of discussions,
                    // with the same arguments otherwise.
                    s1 = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getCourseId()) + "/discussions2?termcode=" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getTermCode());
                    ThreadedDiscussionsFragment fragment1 = new ThreadedDiscussionsFragment();
                    fragment = fragment1;
                    bundle = new Bundle();
                    bundle.putString("baseUrl", s1);
                    bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                    bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                    fragment1.setArguments(bundle);
                    fragments.put(titles[4], fragment1);
                } else {
                    s1 = screen.baseUrl + "/" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getCourseId()) + "/discussions?termcode=" + HttpUtil.urlEncode(CoursesDetailScreen.courseInfo.getTermCode());
                    DiscussionsFragment discussionsFragment = new DiscussionsFragment();
                    fragment = discussionsFragment;
                    bundle = new Bundle();
                    bundle.putString("baseUrl", s1);
                    bundle.putBoolean("isPrivate", CoursesDetailScreen.isPrivate);
                    bundle.putString("sectionID", CoursesDetailScreen.courseInfo.getSectionId());
                    discussionsFragment.setArguments(bundle);
                    fragments.put(titles[4], fragment);
                }

                break;
        }

        return fragment;
    }

    public CharSequence getPageTitle(int i) {
        // Throws for a position outside the titles array; the pager only asks for 0 to getCount()
        // - 1.
        return titles[i];
    }
}
