/*
 * Handles the positive button of the screen's current dialog. In drop mode it runs a
 * restricted-list task for the shared selected section; otherwise it runs an enrollment task for
 * the main section.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.content.DialogInterface;

import com.school.model.ClassSection;
import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;

class CoReqSelectClickListener implements DialogInterface.OnClickListener
{
	final CoReqClassesScreen screen;

	CoReqSelectClickListener(CoReqClassesScreen coreqclassesscreen)
	{
		super();
		screen = coreqclassesscreen;
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton)
	{
		if (dialog.equals(CoReqClassesScreen.dialog3))
		{

			CoReqClassesScreen.dialog3.dismiss();
			switch (whichButton)
			{
			case -1:

				if (screen.isDropMode)
				{
					// Without AppState.selectedSection, nothing starts in drop mode, though the
					// dialog is still closed.
					if (AppState.selectedSection != null)
					{
						AppState.selectedCourse = new ClassSection(AppState.selectedSection.getData());

						// In both modes, the chosen co-requisite is passed only when the screen
						// has no auto-enroll items; otherwise null is passed.
						if (!screen.autoEnrollItems.isEmpty())
						{
							new RestrictedListWrapper(screen,
									CoReqClassesScreen.dialog3,
									screen.baseUrl,
									AppState.selectedCourse, null)
							.execute();
						}else
						{
							new RestrictedListWrapper(screen,
									CoReqClassesScreen.dialog3,
									screen.baseUrl,
									AppState.selectedCourse, screen.selectedItem)
							.execute();	
						}
					}
				} else
				{
					// Outside drop mode, the enrollment task runs only when the waitlist flag is
					// set; otherwise the click just closes the dialog.
					if (CoReqClassesScreen.waitlisted)
					{
						if(!screen.autoEnrollItems.isEmpty())
						{

							new CoReqEnrollTask(screen, CoReqClassesScreen.dialog3, screen.baseUrl,
									screen.sectionInfo, CoReqClassesScreen.waitlisted, null).execute();

						}else
						{
							new CoReqEnrollTask(screen, CoReqClassesScreen.dialog3, screen.baseUrl,
									screen.sectionInfo, CoReqClassesScreen.waitlisted, screen.selectedItem).execute();
						}
					}
				}
			}

			CoReqClassesScreen.dialog3 = null;
		}
	}

}
