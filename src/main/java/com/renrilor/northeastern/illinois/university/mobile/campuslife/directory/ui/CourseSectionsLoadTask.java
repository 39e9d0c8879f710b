/*
 * Shows the loading indicator, loads course sections, then decides from the resulting map what the
 * courses screen displays. A private screen with no stored password triggers a sync instead.
 * Otherwise a null or empty map shows the empty message, while a non-empty map sets up the pager
 * and may start the announcements prefetch. A set section name opens that course's detail under
 * the header lock.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.IntentExtras;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.LoadSectionsTask;
import com.b.a.a.storage.PreferenceStore;
import com.net.http.util.HttpUtil;

import java.util.Map;

class CourseSectionsLoadTask extends LoadSectionsTask
{
    private CoursesScreen screen;
    private boolean forceRefresh;
    
    public CourseSectionsLoadTask(final CoursesScreen screen, final String url, final boolean forceRefresh, final boolean prefetchAll) 
    {
        super(url, forceRefresh, prefetchAll);
        this.screen = screen;
        // This field holds the forceRefresh argument, which the screen passes as its private flag. It
        // is passed on as CourseAnnouncementsTask's auth flag.
        this.forceRefresh = forceRefresh;
    }
   
    protected void showCourses(Map courses)
    {
      if  (!screen.isFinishing())
      {
        CoursesScreen.showLoadingStatic(screen, false);
        
        if (CoursesScreen.isPrivate && HttpUtil.isBlank(PreferenceStore.getInstance().get(IntentExtras.authPassword)))
        {
          screen.syncIfNeeded();
        }
        else
        {
          if (courses == null) 
          {
            screen.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            ((TextView) screen.findViewById(R.id.infoMsg)).setVisibility(View.VISIBLE);
          }
          
          if (courses != null && courses.size() > 0)
          {
          
            // The pager is built before the announcements task starts, since its item tasks
            // refresh pages through screen.pagerAdapter.
            screen.setupPager();
            screen.findViewById(R.id.courses_main_container).setVisibility(View.VISIBLE);
            // Announcements are fetched only when no section name is set.
            if (screen.announcementsVisible && HttpUtil.isBlank(screen.sectionName)) new CourseAnnouncementsTask(screen, CoursesScreen.url, forceRefresh).execute();
          }
          else
          {
            screen.findViewById(R.id.empty_container).setVisibility(View.VISIBLE);
            ((TextView) screen.findViewById(R.id.infoMsg)).setVisibility(View.VISIBLE);
          }
          
          if (!HttpUtil.isBlank(screen.sectionName))
          {
            // CourseItemsTask holds this same lock while it refreshes the current page and the
            // announcement count.
            synchronized(screen.headerTitle)
            {
              screen.openCourseDetail();
            }
          }
        }
      }
    }
    
    @Override
    protected void onPreExecute()
    { 
      CoursesScreen.showLoadingStatic(screen, true);
    }
    
    @Override
    protected void onProgressUpdate(final Object[] values)
    { 
    }
    
    @Override
    protected void onPostExecute(final Object courses)
    {
      showCourses(((Map)courses));
    }
}
