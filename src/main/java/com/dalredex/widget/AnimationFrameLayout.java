package com.dalredex.widget;

import android.content.Context;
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

	private long start;

	private final Runnable frame = new Runnable() {
		@Override
		public void run() {
			long elapsed = SystemClock.uptimeMillis() - start;
			int count = getChildCount();
			for (int i = 0; i < count; i++) {
				float phase = (elapsed + (long) i * WAVE_DURATION / count) % WAVE_DURATION / (float) WAVE_DURATION;
				View child = getChildAt(i);
				child.setScaleX(0.2f + 0.8f * phase);
				child.setScaleY(0.2f + 0.8f * phase);
				child.setAlpha(1f - phase);
			}
			postDelayed(this, FRAME);
		}
	};

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation() {
		start = SystemClock.uptimeMillis();
		removeCallbacks(frame);
		post(frame);
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(frame);
		super.onDetachedFromWindow();
	}
}
