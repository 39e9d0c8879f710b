/*
 * An EditText that sets up a Handler, a pending ThresholdRunnable and a ThresholdTextWatcher, with
 * a delay of thresholdMillis that defaults to 1000. It passes its current text to a
 * ThresholdTextListener through notifyListener.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.EditText;

public class ThresholdEditText extends EditText {

	public ThresholdEditText(Context context) {
		super(context);
		init();
	}
	
	public ThresholdEditText(Context context, AttributeSet attrs){
		super(context, attrs);
		init();
	}
	
	public ThresholdEditText(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Field initializers run after super() returns and before init(), so this default is already
	 * set in every constructor.
	 */
	int thresholdMillis = 1000;
	
	Handler handler;
	Runnable pendingCheck;
	
	private void init(){
		// A Handler created with no arguments is bound to the Looper of the thread that constructs
		// the view.
		handler = new Handler();
		pendingCheck = new ThresholdRunnable(this);
		this.addTextChangedListener(new ThresholdTextWatcher(this));
	}
	
	private ThresholdTextListener listener;
	
	/**
	 * Does nothing until a listener is set; otherwise it passes the field's live Editable, not a
	 * copy.
	 */
	final void notifyListener(){
		if(listener != null){
			listener.onTextChanged(getText());
		}
	}
	
	public void setOnThresholdTextChanged(ThresholdTextListener listener){
		this.listener = listener;
	}
	
	public void setThresholdMillis(int milis){
		thresholdMillis = milis;
	}
	
	
}
