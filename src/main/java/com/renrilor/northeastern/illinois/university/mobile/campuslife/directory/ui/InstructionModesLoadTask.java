/*
 * Loads instruction modes for EnrollmentSearchScreen. It then copies them from
 * AppState.instructionModes into the shared instructionModeCodes map and builds the search rows.
 * Progress shows from onPreExecute until the result is handled. A finishing screen skips all UI
 * work, including hiding the progress.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.renrilor.northeastern.illinois.university.mobile.campuslife.AppState;
import com.renrilor.northeastern.illinois.university.campuslife.tasks.InstructionModesTask;

import java.util.Map;

   public class InstructionModesLoadTask extends InstructionModesTask
   {

      private EnrollmentSearchScreen screen;
      private LinearLayout container;
      LayoutInflater inflater;

      public InstructionModesLoadTask(EnrollmentSearchScreen screen, LinearLayout container, LayoutInflater inflater,
    		  String authToken, String identifier, boolean isRefresh) {
		super(authToken, identifier, isRefresh);
        this.screen = screen;
        this.container = container;
        this.inflater = inflater;
      }

      @Override
      protected void onPostExecute(Object data)
      {
         handleResult((Map)data);
      }

      protected void handleResult(Map data)
      {
         // The screen is gone, no use updating UI;
         if(screen.isFinishing() == true) return;

         screen.showProgress(false);
         if(!AppState.instructionModes.isEmpty()) {
        	 // Copies entries one by one: existing keys are overwritten, and keys absent from the
        	 // new modes remain.
        	 for(Object o : AppState.instructionModes.entrySet()) {
        		 @SuppressWarnings("rawtypes")
				Map.Entry entry = (Map.Entry)o;
        		 EnrollmentSearchScreen.instructionModeCodes.put(entry.getKey(), entry.getValue());
        	 }
         }

         // Rows are built even when no modes arrived.
         screen.buildSearchRows(inflater, container, EnrollmentSearchScreen.scopingFields);
         // Drops this task's hold on the inflater once the rows exist.
         inflater = null;

      }

      @Override
	protected void onPreExecute() {
         screen.showProgress(true);
      }

   }
