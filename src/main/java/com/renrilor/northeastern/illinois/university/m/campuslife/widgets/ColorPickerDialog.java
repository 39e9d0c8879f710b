/*
 * A modal dialog for editing an ARGB color with four seek bars, one each for alpha, red, green and
 * blue. The constructor wires up the views and then calls setColor, which splits the starting
 * color into its components, moves the bars to match and refreshes the preview. Each bar change
 * updates its own component and recomputes the color field through updatePreview. OK passes the
 * tag and that color to the listener and closes the dialog; cancel only closes it.
 */
package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.renrilor.northeastern.illinois.university.m.campuslife.directory.R;

public class ColorPickerDialog extends Dialog implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

	private ColorPickerListener listener = null;
	private Button okButton = null;
	private Button cancelButton = null;
	private SeekBar redSeekBar = null;
	private SeekBar greenSeekBar = null;
	private SeekBar blueSeekBar = null;
	private SeekBar alphaSeekBar = null;
	private TextView colorPreview = null;
	
	private int alpha = 0;
	private int red = 0;
	private int green = 0;
	private int blue = 0;
	
	private Object tag = null;
	
	/**
	 * Packed ARGB value last built by updatePreview; this is the value OK delivers.
	 */
	private int color;

	public ColorPickerDialog(Context context, int color, ColorPickerListener listener, Object tag) {
		super(context, R.style.dialog);
		// The layout must be set before the findViewById calls below, which would otherwise find
		// no views.
		this.setContentView(R.layout.dialog_color);
		this.listener = listener;
		this.tag = tag;

		okButton = (Button) findViewById(R.id.digbtnok);
		okButton.setOnClickListener(this);
		cancelButton = (Button) findViewById(R.id.digbtncan);
		cancelButton.setOnClickListener(this);
		alphaSeekBar = (SeekBar) findViewById(R.id.a);
		alphaSeekBar.setOnSeekBarChangeListener(this);
		redSeekBar = (SeekBar) findViewById(R.id.r);
		redSeekBar.setOnSeekBarChangeListener(this);
		greenSeekBar = (SeekBar) findViewById(R.id.g);
		greenSeekBar.setOnSeekBarChangeListener(this);
		blueSeekBar = (SeekBar) findViewById(R.id.b);
		blueSeekBar.setOnSeekBarChangeListener(this);
		colorPreview = (TextView) findViewById(R.id.colorshown);
		
		// Runs after every bar has been looked up, because setColor moves all four bars.
		this.setColor(color);
	}
	
	public void updatePreview(){
		colorPreview.setText("A:"+alpha+", R :" + red + ", G:" + green + ", B :" + blue);
		// Color.argb packs each 0–255 component into one byte of the int, for example (255, 255,
		// 0, 0) gives 0xFFFF0000.
		color = Color.argb(alpha, red, green, blue);
		colorPreview.setBackgroundColor(color);
	}
	
	public void setColor(int color){
		alpha = Color.alpha(color);
		red = Color.red(color);
		green = Color.green(color);
		blue = Color.blue(color);
		// Every component is assigned before any bar moves, so a progress callback fired by these
		// calls rebuilds the full new color rather than a mix of old and new.
		alphaSeekBar.setProgress(alpha);
		redSeekBar.setProgress(red);
		greenSeekBar.setProgress(green);
		blueSeekBar.setProgress(blue);
		updatePreview();
	}

	@Override
	public void onClick(View v) {
		// Buttons are matched by reference against the fields set in the constructor.
		if(v == okButton){
			// The tag is handed back exactly as it was given to the constructor.
			this.listener.onColorSelected(tag, color);
			this.dismiss();
		}else if(v == cancelButton){
			this.dismiss();
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only the component whose bar matches by reference takes the new progress; the others
		// keep their values. fromUser is ignored, so changes made by setColor are handled the same
		// way as drags.
		alpha = alphaSeekBar == seekBar ? progress : alpha;
		red = redSeekBar == seekBar ? progress : red;
		green = greenSeekBar == seekBar ? progress : green;
		blue = blueSeekBar == seekBar ? progress : blue;
		updatePreview();
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		// Repaints the preview from the current components when the user lets go of a bar.
		colorPreview.setBackgroundColor(Color.argb(alpha, red, green, blue));
	}
	

}
