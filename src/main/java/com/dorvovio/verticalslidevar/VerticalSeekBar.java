/*
 * Turns a standard SeekBar upright by swapping width and height in measuring and sizing and
 * rotating the canvas. It also replaces the base touch handling with a vertical mapping that
 * reports through its own listener. A press starts tracking, every press, move or release sets
 * progress from the finger's distance to the bottom, and release or cancel ends tracking.
 */
package com.dorvovio.verticalslidevar;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.SeekBar;

/**
 * A SeekBar that stands upright: it is drawn turned by 90 degrees, bottom is 0 and top is the
 * maximum, and a vertical drag sets its progress.
 */
public class VerticalSeekBar extends SeekBar {

	public interface OnSeekBarChangeListener {
		void onProgressChanged(VerticalSeekBar seekBar, int progress, boolean fromUser);

		void onStartTrackingTouch(VerticalSeekBar seekBar);

		void onStopTrackingTouch(VerticalSeekBar seekBar);
	}

	/**
	 * Kept apart from the base SeekBar listener; while null, touches still change progress but
	 * notify nobody.
	 */
	private OnSeekBarChangeListener listener;

	public VerticalSeekBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSeekBarChangeListener(OnSeekBarChangeListener listener) {
		this.listener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Hands the base height as width, so it lays out its track along the view's height.
		super.onSizeChanged(h, w, oldh, oldw);
	}

	@Override
	protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(heightMeasureSpec, widthMeasureSpec);
		// The base measured with swapped specs, so its results are swapped back.
		setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
	}

	@Override
	protected synchronized void onDraw(Canvas c) {
		c.rotate(-90);
		// After the -90 degree turn the drawing would sit above the view; shifting by the height
		// brings it back, with 0 at the bottom.
		c.translate(-getHeight(), 0);
		super.onDraw(c);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			if (listener != null) {
				listener.onStartTrackingTouch(this);
			}
			// a press already sets the progress, as a drag does
		case MotionEvent.ACTION_MOVE:
		case MotionEvent.ACTION_UP:
			// Clamped to 0..height: with height 200, max 15 and y 50 this gives 150, so progress
			// is round(11.25) = 11; a finger below the bar gives 0.
			float fromBottom = Math.max(0, Math.min(getHeight(), getHeight() - event.getY()));
			setProgress(Math.round(getMax() * fromBottom / getHeight()));
			// Reruns sizing so the thumb is placed again for the new progress.
			onSizeChanged(getWidth(), getHeight(), 0, 0);
			if (listener != null) {
				listener.onProgressChanged(this, getProgress(), true);
				if (event.getAction() == MotionEvent.ACTION_UP) {
					listener.onStopTrackingTouch(this);
				}
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (listener != null) {
				listener.onStopTrackingTouch(this);
			}
			break;
		}
		return true;
	}
}
