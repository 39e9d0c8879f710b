/*
 * Loads subjects for EnrollmentSearchScreen and copies each one's description and code into
 * EnrollmentSearchScreen.subjectCodes. It then either builds the search rows itself or, when
 * parentScreen requires instruction modes, starts an InstructionModesLoadTask that builds them
 * after its own load. A finishing screen skips everything.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.SubjectsTask;
import com.school.model.Subject;
import com.net.http.util.HttpUtil;

import java.util.List;

   public class SubjectsLoadTask extends SubjectsTask
   {

      /**
       * Supplies instructionModeRequired and searchUrl.
       */
      final EnrollmentSearchScreen parentScreen;
      /**
       * Receives the progress updates and the built rows.
       */
      private EnrollmentSearchScreen screen;
      private LinearLayout container;
      LayoutInflater inflater;

      public SubjectsLoadTask(EnrollmentSearchScreen parentScreen, EnrollmentSearchScreen screen, LinearLayout container, LayoutInflater inflater,
			String authToken, String authProvider, boolean isRefresh) {
		super(authToken, authProvider, isRefresh);
		this.parentScreen = parentScreen;
		this.screen = screen;
        this.container = container;
        this.inflater = inflater;
      }

      @Override
      protected void onPostExecute(Object data)
      {
         handleResult((List)data);
      }

      protected void handleResult(List data)
      {
         // The screen is gone, no use updating UI;
         if(screen.isFinishing() == true) return;

         screen.showProgress(false);
         // Reads AppState.subjects rather than the data argument.
         if(!AppState.subjects.isEmpty()) {
        	 for(Object obj : AppState.subjects) {
        		 Subject subject = (Subject) obj;
                  if(subject != null) {
                	  String description = subject.getSubjectDescr();
                      String code = subject.getSubject();
                      // Entries with a blank code or description are skipped, and a repeated
                      // description keeps the last code seen.
                      if(!HttpUtil.isBlank(code) && !HttpUtil.isBlank(description)) {
                           EnrollmentSearchScreen.subjectCodes.put(description, code);
                      }  	  
                  }
               }        
         }

         // When instruction modes are required, row building is handed to InstructionModesLoadTask. That
         // task gets its own reference to the inflater, so clearing the field below does not
         // affect it.
         if (parentScreen.instructionModeRequired) {
        	 // The second task's onPreExecute shows progress again right after this handler hid
        	 // it, and progress stays up until its rows are built.
        	 InstructionModesLoadTask electiveTask = new InstructionModesLoadTask(screen, container, inflater, parentScreen.searchUrl, null, false);
             electiveTask.execute();
		} else {
			screen.buildSearchRows(inflater, container, EnrollmentSearchScreen.scopingFields);    
		}
		// Clearing the field leaves the inflater already handed to the second task in place.
		inflater = null;

      }

      @Override
	protected void onPreExecute() {
         screen.showProgress(true);
      }

   }
