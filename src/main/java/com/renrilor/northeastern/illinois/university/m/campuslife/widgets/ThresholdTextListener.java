/*
 * Callback that ThresholdEditText.notifyListener invokes with the current Editable text.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.text.Editable;

public interface ThresholdTextListener {

	public void onTextChanged(Editable s);
	
}
