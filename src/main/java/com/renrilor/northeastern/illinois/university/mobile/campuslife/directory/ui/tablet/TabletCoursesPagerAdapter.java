/*
 * Backs a five-tab course pager, turning a tab position into a page fragment that is built on
 * first request and then reused from a title-keyed cache. Each page's URL and arguments come from
 * static state read when the page is built: TabletCoursesScreen.coursesUrl and courseExtra,
 * TabletCoursesListFragment.currentCourse and isPrivate, and AppState.discussionsV2 for the last
 * tab. Every page gets baseUrl, isPrivate and sectionID, and grades, announcements and assignments
 * also get reload. Cache entries are only ever added, so a tab keeps the fragment made for
 * whichever course was current when it was first requested, for as long as this adapter lives.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AnnouncementsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.AssignmentsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.DiscussionsFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.GradesFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.RoasterFragment;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.ThreadedDiscussionsFragment;
import com.net.http.util.HttpUtil;

import java.util.LinkedHashMap;

public class TabletCoursesPagerAdapter extends FragmentPagerAdapter {
    /**
     * Used only to read the tab titles; page contents take the course from static fields instead.
     */
    final TabletCoursesListFragment listFragment;
    /**
     * Index i is both the title shown by getPageTitle(i) and the key under which getItem(i) caches
     * its page. Two equal resource strings would therefore make the later tab return the earlier
     * tab's fragment.
     */
    private final String[] tabTitles;
    // Tab title -> already created page fragment
    private LinkedHashMap fragmentCache = new LinkedHashMap();

    public TabletCoursesPagerAdapter(TabletCoursesListFragment listFragment, FragmentManager fm) {
        super(fm);
        this.listFragment = listFragment;
        // getString goes through the fragment's resources, so listFragment must already be
        // attached when the adapter is built. The roster, grades, announcements, assignments,
        // discussions order must match the cases in getItem.
        tabTitles = new String[]{
                listFragment.getString(R.string.roster),
                listFragment.getString(R.string.grades),
                listFragment.getString(R.string.announcements),
                listFragment.getString(R.string.assignments),
                listFragment.getString(R.string.discussions)

        };
    }

    @Override
    public int getCount() {
        // Always five, matching cases 0 to 4 in getItem.
        return tabTitles.length;
    }

    @Override
    public Fragment getItem(int position) {
        // Each case first returns a cached fragment. Otherwise it builds one from the current
        // course, caches it under its title and returns it.
        switch (position) {
            case 0:
                if (fragmentCache.containsKey(tabTitles[0])) {
                    return (Fragment) fragmentCache.get(tabTitles[0]);
                }
                // Roster is the only page addressed by section id and without a term code. With
                // coursesUrl "U" and section id "S1", the URL is "U/S1/roster". currentCourse must
                // be non-null here, or this call throws.
                String rosterURL = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getSectionId()) + "/roster";

                RoasterFragment roasterFragment = new RoasterFragment();
                Bundle args = new Bundle();

                args.putString("baseUrl", rosterURL);
                args.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                args.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                roasterFragment.setArguments(args);
                fragmentCache.put(tabTitles[0], roasterFragment);
                return roasterFragment;
            case 1:
                if (fragmentCache.containsKey(tabTitles[1])) {
                    return (Fragment) fragmentCache.get(tabTitles[1]);
                }
                // Grades, announcements, assignments and discussions use the course id plus a
                // termcode query. For example, course id "C1" and term code "T1" give
                // "U/C1/grades?termcode=T1".
                String gradesURL = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getCourseId())
                        + "/grades?termcode=" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getTermCode());

                GradesFragment gradesFragment = new GradesFragment();
                Bundle gradesArgs = new Bundle();

                gradesArgs.putString("baseUrl", gradesURL);
                gradesArgs.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                // reload is true only when TabletCoursesScreen.courseExtra is non-blank. Roster and
                // discussion pages never get this key.
                gradesArgs.putBoolean("reload", !HttpUtil.isBlank(TabletCoursesScreen.courseExtra));
                // sectionID is passed even though this URL was built from the course id, so the
                // page still receives the section.
                gradesArgs.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                gradesFragment.setArguments(gradesArgs);
                fragmentCache.put(tabTitles[1], gradesFragment);
                return gradesFragment;
            case 2:
                if (fragmentCache.containsKey(tabTitles[2])) {
                    return (Fragment) fragmentCache.get(tabTitles[2]);
                }
                String announcementsURL = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getCourseId())
                        + "/announcements?termcode=" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getTermCode());

                AnnouncementsFragment announcementsFragment = new AnnouncementsFragment();
                Bundle announcementsArgs = new Bundle();

                announcementsArgs.putString("baseUrl", announcementsURL);
                announcementsArgs.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                announcementsArgs.putBoolean("reload", !HttpUtil.isBlank(TabletCoursesScreen.courseExtra));
                announcementsArgs.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                announcementsFragment.setArguments(announcementsArgs);
                fragmentCache.put(tabTitles[2], announcementsFragment);
                return announcementsFragment;
            case 3:
                if (fragmentCache.containsKey(tabTitles[3])) {
                    return (Fragment) fragmentCache.get(tabTitles[3]);
                }
                String assignmentsURL = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getCourseId())
                        + "/assignments?termcode=" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getTermCode());

                AssignmentsFragment assignmentsFragment = new AssignmentsFragment();
                Bundle assignmentsArgs = new Bundle();

                assignmentsArgs.putString("baseUrl", assignmentsURL);
                assignmentsArgs.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                assignmentsArgs.putBoolean("reload", !HttpUtil.isBlank(TabletCoursesScreen.courseExtra));
                assignmentsArgs.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                assignmentsFragment.setArguments(assignmentsArgs);
                fragmentCache.put(tabTitles[3], assignmentsFragment);
                return assignmentsFragment;
            case 4:
                if (fragmentCache.containsKey(tabTitles[4])) {
                    return (Fragment) fragmentCache.get(tabTitles[4]);
                }
                // The flag is read only when tab 4 is first built, so changing it later does not
                // replace an already cached discussions page. The V2 branch uses the discussions2
                // path and ThreadedDiscussionsFragment.
                if(AppState.discussionsV2) {
                    String discussionsURL2 = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getCourseId())
                            + "/discussions2?termcode=" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getTermCode());

                    ThreadedDiscussionsFragment discussionsFragment2 = new ThreadedDiscussionsFragment();
                    Bundle discussionsArgs2 = new Bundle();

                    discussionsArgs2.putString("baseUrl", discussionsURL2);
                    discussionsArgs2.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                    // Neither discussions variant is given a reload argument.
                    discussionsArgs2.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                    discussionsFragment2.setArguments(discussionsArgs2);
                    fragmentCache.put(tabTitles[4], discussionsFragment2);

                    return discussionsFragment2;
                } else {
                    String discussionsURL = TabletCoursesScreen.coursesUrl + "/" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getCourseId())
                            + "/discussions?termcode=" + HttpUtil.urlEncode(TabletCoursesListFragment.currentCourse.getTermCode());

                    DiscussionsFragment discussionsFragment = new DiscussionsFragment();
                    Bundle discussionsArgs = new Bundle();

                    discussionsArgs.putString("baseUrl", discussionsURL);
                    discussionsArgs.putBoolean("isPrivate", TabletCoursesListFragment.isPrivate);
                    discussionsArgs.putString("sectionID", TabletCoursesListFragment.currentCourse.getSectionId());

                    discussionsFragment.setArguments(discussionsArgs);
                    fragmentCache.put(tabTitles[4], discussionsFragment);

                    return discussionsFragment;
                }
            default:
                // Positions past 4 get no fragment, and nothing is cached for them.
                return null;
        }
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // There is no bounds check, so a position outside 0 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return tabTitles[position];
    }
}
