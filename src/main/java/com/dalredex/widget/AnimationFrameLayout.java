/*
 * Nothing moves until startAnimation records a start time; from then a self-reposting runnable
 * invalidates every 40 ms, and drawChild derives each child's size and opacity from the time
 * elapsed.
 */
package com.dalredex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The "searching for drivers" radar: each child is a wave that grows from the centre and fades
 * out, over and over; the children follow one another. Each frame is a delayed post, so the
 * waves move with the clock.
 */
public class AnimationFrameLayout extends FrameLayout {

	private static final int WAVE_DURATION = 2400;
	private static final int FRAME = 40;

	private long start = -1;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			invalidate();
			postDelayed(this, FRAME);
		}
	};

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation() {
		start = SystemClock.uptimeMillis();
		// Removing first keeps a second call from running two redraw chains at once.
		removeCallbacks(frame);
		post(frame);
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		if (start < 0) {
			return super.drawChild(canvas, child, drawingTime);
		}
		int count = getChildCount();
		// Children are spread evenly over one wave: with 3 children the offsets are 0, 800 and
		// 1600 ms.
		long offset = (long) indexOfChild(child) * WAVE_DURATION / count;
		float phase = (SystemClock.uptimeMillis() - start + offset) % WAVE_DURATION / (float) WAVE_DURATION;
		// Phase runs from 0 to just under 1, so scale goes from 0.2 to 1.0 and alpha from 255 to
		// 0; at phase 0.5 that is 0.6 and 127.
		float scale = 0.2f + 0.8f * phase;
		int saved = canvas.saveLayerAlpha(child.getLeft(), child.getTop(), child.getRight(), child.getBottom(),
				(int) (255 * (1 - phase)), Canvas.ALL_SAVE_FLAG);
		canvas.scale(scale, scale, (child.getLeft() + child.getRight()) / 2f, (child.getTop() + child.getBottom()) / 2f);
		boolean more = super.drawChild(canvas, child, drawingTime);
		canvas.restoreToCount(saved);
		return more;
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}
}
