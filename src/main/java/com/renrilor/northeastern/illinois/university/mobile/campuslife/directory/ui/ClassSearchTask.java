/*
 * Runs a class search page by page and merges the results into the static ClassesScreen.classList
 * that the list adapter displays. onPreExecute shows a footer spinner for later pages, or the main
 * progress and an emptied list for page 1. showResults replaces the list for page 1, or appends up
 * to the paging cap for later pages. It then refreshes the adapter, scrolls to the new page's
 * offset, and warns when the first page reports 50 or more results. The screen's loading flag is
 * cleared at the end so the scroll listener can request another page.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.app.Dialog;
import android.view.View;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.DateFormatter;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SearchTask;
import com.renrilor.northeastern.illinois.university.m.campuslife.widgets.DialogFactory;
import com.school.model.ClassSection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

class ClassSearchTask extends SearchTask
{
	/**
	 * Kept so that first-page and later-page handling can be told apart when the results arrive.
	 */
	private int pageNumber2 = 1;
	private boolean includeClosed = false;
	private ClassesScreen screen;
	/**
	 * Static, so one info dialog reference is shared across search tasks; onProgressUpdate checks
	 * it to avoid stacking a second dialog.
	 */
	private static Dialog infoDialog;
	
	public ClassSearchTask(ClassesScreen screen, String serviceUrl, String keyword, boolean isCourses, int pageNumber)
	{
		super(serviceUrl, isCourses, pageNumber);
		this.screen = screen;
		this.includeClosed = isCourses;
		this.pageNumber2 = pageNumber;
	}
	

   protected void showResults(List classes) 
   {
       // Nothing is updated once the screen is finishing, including the loading flag.
       if(!screen.isFinishing())
       {		
            if(pageNumber2 > 1 )
            	screen.setFooterVisible(false);
            else 
            	screen.updateProgress(false);
            
            if(classes != null && classes.size() > 0)
            {            	
                int size = DateFormatter.getMaxResultsWhenPaging();
                
                // Only page 1 sets loadedCount from the total result count, which the scroll
                // listener compares against the list size.
                if(pageNumber2 == 1)
                	screen.loadedCount = super.totalResults;
                
                if(pageNumber2 > 1)
                {
                    // Appends to a copy and stops once the copy reaches the cap; for example, with
                    // a cap of 100, 90 loaded rows and 20 new ones, only 10 are added.
                    List tempClassList = new ArrayList(ClassesScreen.classList);
                    
                    Iterator i = classes.iterator();
                    
                    while(i.hasNext())
                    {
                        if(tempClassList.size() >= size)
                            break;
                        else 
                            tempClassList.add((ClassSection)i.next());
                    }
                    
                    ClassesScreen.classList = new ArrayList(tempClassList);
                    
                }
                else 
                	ClassesScreen.classList = new ArrayList(classes);
                
                screen.adapter.notifyDataSetChanged();
                
                if(pageNumber2 > 1)
                {
                	// A return of -1 means no offset, so the selection is left unchanged.
                	int topOffset = screen.computePageOffset(ClassesScreen.classList.size());
                    
                    if( -1 != topOffset)
                    	screen.getListView().setSelection(topOffset);                    
                }
                
                // For example, a first page reporting 50 total results shows the too-many-results
                // dialog; later pages never do.
                if(super.totalResults >= 50 && pageNumber2 == 1)
                {	
                	infoDialog = DialogFactory.createDialog(screen, screen.getString(R.string.msg_too_many_search_result), screen.getString(R.string.close), 
                           null, null);

                   infoDialog.show();
                }
            }
            else
            {
            	// With no results, the cart view shows its empty-details layout when
            	// emptyDetailsText exists, while a normal search shows the empty-search view.
            	if(screen.isShoppingCart)
            	{
            		screen.emptySearchView.setVisibility(View.GONE);	
                	if(screen.emptyDetailsText != null)
                	{
            			screen.emptyDetailsLayout.setVisibility(View.VISIBLE);	
                	}
            	}
                else
                	screen.emptySearchView.setVisibility(View.VISIBLE);
            }
            
            screen.loading = false;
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
    	screen.emptySearchView.setVisibility(View.GONE);
        
        if(pageNumber2 > 1)        
            screen.setFooterVisible(true);
        else
        {
        	screen.updateProgress(true);
        	ClassesScreen.classList.clear();
        }
    }

    @Override
    protected void onProgressUpdate(Object... values)
    {
        // A null progress value shows the unable-to-load dialog, but only when none is already
        // showing; its dismissal is reported to the screen.
        if(values == null && !screen.isFinishing() && (infoDialog == null || !infoDialog.isShowing()))
        {
        	infoDialog = DialogFactory.createDialog(screen, screen.getString(R.string.unable_class_msg), screen.getString(R.string.close), null, null);
            infoDialog.setOnDismissListener(screen);
            infoDialog.show();
        }
    }
}
