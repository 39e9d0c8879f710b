/*
 * Fetches full details for AppState.currentClass, then opens one confirmation on the host screen
 * chosen by mode: 2 for drop, 1 for add to cart, 5 for swap. Any other mode only updates the
 * state. The career code comes from the current term, falling back to the class's acadCareer. A
 * null result keeps the existing current class. Progress is shown on the host before the fetch and
 * hidden after it.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.FetchClassTask;
import com.school.model.ClassSection;

class ClassesLoadTask extends FetchClassTask
{
	final ClassesScreen screen;
	private ClassesScreen host;
	private int mode = 0;

    public ClassesLoadTask(ClassesScreen screen, ClassesScreen host, int mode)
    {
		super(screen.serviceUrl, AppState.currentClass.getInstitution(), 
				AppState.currentClass.getTermNo(), AppState.currentClass.getClassNo(), 
				(AppState.currentTerm.getCareerCode() == null) ? AppState.currentClass.getString("acadCareer") : AppState.currentTerm.getCareerCode(), false);
		this.screen = screen;
		this.host = host;
		this.mode = mode;
    }
 
    /**
     * Skipped when the host is finishing, so no confirmation opens on a closing screen.
     */
    protected void applyResult(ClassSection section)
    {
        if(!host.isFinishing())
        {
            host.updateProgress(false);
            
            if(section != null)
                AppState.currentClass = section;
            
            if(mode == 2)            	
            	host.confirmDrop();
            else if(mode == 1)
            	host.confirmAddToCart();
            else if(mode == 5)
            	host.confirmSwap();
            
        }
    }

    @Override
	protected void onPostExecute(Object result)
    {
        applyResult((ClassSection)result);
    }

    @Override
	protected void onPreExecute()
    {
        host.updateProgress(true);
    }
}
