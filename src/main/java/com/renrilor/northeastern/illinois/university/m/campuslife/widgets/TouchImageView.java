package com.renrilor.northeastern.illinois.university.m.campuslife.widgets;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * An image that can be zoomed with two fingers (1x to 4x) and dragged while zoomed. GalleryViewPager
 * asks it whether a swipe should turn the page: always at 1x, and while zoomed only once the image's
 * left edge (canSwipeRight) or right edge (canSwipeLeft) has been dragged into view.
 */
public class TouchImageView extends ImageView {

	static final float MIN_SCALE = 1f;
	static final float MAX_SCALE = 4f;

	public boolean canSwipeLeft = false;
	public boolean canSwipeRight = false;

	private final Matrix matrix = new Matrix();
	private final float[] values = new float[9];
	private final PointF last = new PointF();
	private float scale = MIN_SCALE;
	private ScaleGestureDetector scaleDetector;

	public TouchImageView(Context context) {
		super(context);
		init(context);
	}

	public TouchImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float factor = detector.getScaleFactor();
				float newScale = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
				factor = newScale / scale;
				scale = newScale;
				matrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				fixTranslation();
				return true;
			}
		});
	}

	/**
	 * True while the image is shown unzoomed, so every swipe turns the page.
	 */
	public boolean isPagingAllowed() {
		return scale <= MIN_SCALE;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		scale = MIN_SCALE;
		if (matrix != null)
			matrix.reset();
		setScaleType(ScaleType.FIT_CENTER);
		canSwipeLeft = false;
		canSwipeRight = false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (getDrawable() == null)
			return super.onTouchEvent(event);
		if (getScaleType() != ScaleType.MATRIX) {
			matrix.set(getImageMatrix());
			setScaleType(ScaleType.MATRIX);
		}
		scaleDetector.onTouchEvent(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			if (!scaleDetector.isInProgress() && scale > MIN_SCALE) {
				matrix.postTranslate(event.getX() - last.x, event.getY() - last.y);
				fixTranslation();
			}
			last.set(event.getX(), event.getY());
			break;
		case MotionEvent.ACTION_POINTER_UP:
			int keep = event.getActionIndex() == 0 ? 1 : 0;
			last.set(event.getX(keep), event.getY(keep));
			break;
		default:
			break;
		}
		setImageMatrix(matrix);
		return true;
	}

	/**
	 * Keeps the zoomed image covering the view and records which edges are showing.
	 */
	private void fixTranslation() {
		Drawable d = getDrawable();
		if (d == null)
			return;
		matrix.getValues(values);
		float width = d.getIntrinsicWidth() * values[Matrix.MSCALE_X];
		float height = d.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
		float dx = fix(values[Matrix.MTRANS_X], getWidth(), width);
		float dy = fix(values[Matrix.MTRANS_Y], getHeight(), height);
		matrix.postTranslate(dx, dy);
		matrix.getValues(values);
		float left = values[Matrix.MTRANS_X];
		canSwipeRight = left >= -1f;
		canSwipeLeft = left + width <= getWidth() + 1f;
		setImageMatrix(matrix);
	}

	private static float fix(float trans, float viewSize, float contentSize) {
		float min;
		float max;
		if (contentSize <= viewSize) {
			min = 0;
			max = viewSize - contentSize;
		} else {
			min = viewSize - contentSize;
			max = 0;
		}
		if (trans < min)
			return min - trans;
		if (trans > max)
			return max - trans;
		return 0;
	}
}
