/*
 * Fetches one class's details in the background and hands them to a host screen. The request uses
 * the section's institution, subject and catalog number, plus the current term's career or, when
 * that is null, the section's acadCareer attribute. The host shows progress before the fetch and
 * hides it afterwards. A null result shows a network message; otherwise the host loads the
 * details. Nothing is shown once the host is finishing.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui.tablet;

import android.widget.Toast;

import com.renrilor.northeastern.illinois.university.campuslife.tasks.FetchClassTask;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;
import com.school.model.ClassSection;
import com.school.model.ClassSection;

class EnrollmentDetailsLoadTask extends FetchClassTask
{
	private TabletClassesWebViewScreen host;
	private boolean refresh;

	final TabletClassesWebViewScreen screen;
	
	public EnrollmentDetailsLoadTask(TabletClassesWebViewScreen scrn, TabletClassesWebViewScreen hst, ClassSection item, boolean mode)
	{
		super(scrn.webUrl, item.getInstitution(), item.getSubject(), item.getCatalogNumber(),
			AppState.currentTerm.getCareer() == null ? item.getAttribute("acadCareer") : AppState.currentTerm.getCareer(),
			mode);
		
		host = hst;
		screen = scrn;
		refresh = mode;
	}
	
	protected void showResult(ClassSection item)
	{
		if (host.isFinishing() == false)
		{
			host.showProgress(false);
			if (item == null)
			{
				Toast.makeText(screen, screen.getResources().getString(R.string.msg_network), Toast.LENGTH_SHORT).show();
			}
			else
			{
				host.loadEnrollmentDetails(item);
			}			
		}
	}

	@Override
	protected void onPostExecute(Object res)
	{
		showResult((ClassSection) res);
	}
	
	@Override
	protected void onPreExecute()
	{
		host.showProgress(true);
	}
}
