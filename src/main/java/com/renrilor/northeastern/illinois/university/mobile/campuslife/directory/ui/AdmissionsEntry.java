/*
 * Plain holder for one admissions form entry: its position, label, value, option choices and
 * selected flag, tied to its owning screen.
 */
package com.renrilor.northeastern.illinois.university.mobile.campuslife.directory.ui;

class AdmissionsEntry {

    int position = 0;
    String label = null;
    String value = null;
    String[] options = null;
    boolean selected = false;
    
    final AdmissionsScreen screen;
    
    AdmissionsEntry(AdmissionsScreen screen) {
        this.screen = screen;
    }


}
