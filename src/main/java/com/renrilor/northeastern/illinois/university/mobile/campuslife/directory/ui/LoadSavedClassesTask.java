/*
 * Loads the saved shopping-cart classes for a term and mirrors them into AppState and
 * ClassesScreen.classList. onPreExecute empties both lists and shows progress only after a term
 * change. On a non-empty result, the buffer becomes AppState.savedClasses, the screen list gets
 * its own copy, the empty layout is hidden and the adapter is refreshed. An empty or null result
 * shows the empty-details layout.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.ShoppingCartTask;

import java.util.ArrayList;
import java.util.List;

class LoadSavedClassesTask extends ShoppingCartTask 
{
	private ClassesScreen screen;
	private boolean fromStart;
	
    public LoadSavedClassesTask(ClassesScreen screen, String serviceUrl, String term, boolean fromStart)
    {
        super(serviceUrl, term, true);
        this.screen = screen;
        this.fromStart = fromStart;
    }    


    protected void showResults(List myClasses)
    {
        if(!screen.isFinishing())
        {
        	screen.showProgress(false);
            
            if(myClasses != null && myClasses.size() > 0)
            {         
                AppState.savedClassesBuffer = new ArrayList(myClasses);
                // The old saved list is emptied before being replaced, and afterwards both
                // AppState fields refer to the same list.
                AppState.savedClasses.clear();
                AppState.savedClasses = AppState.savedClassesBuffer;
                ClassesScreen.classList = new ArrayList(AppState.savedClassesBuffer);
                
            	screen.emptyDetailsLayout.setVisibility(View.GONE);
            	            	
                if( screen.adapter != null)
                	screen.adapter.notifyDataSetChanged();

            }
            else
            {
            	screen.emptyDetailsLayout.setVisibility(View.VISIBLE);
            }
        }
    }


    @Override
    protected void onPostExecute(Object result) 
    {
        this.showResults((List)result);
    }


    @Override
    protected void onPreExecute()
    {
        AppState.savedClassesBuffer.clear();
        ClassesScreen.classList.clear();

        if(ClassesScreen.termChanged)
        {
            // Progress appears only after a term change; the flag is reset so later reloads run
            // without it.
            screen.showProgress(true);
            ClassesScreen.termChanged = false;
        }
    }
}
