package com.dalredex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;

/**
 * The "searching for drivers" radar: each child is a wave that grows from the centre and fades
 * out, over and over; the children start one after the other.
 */
public class AnimationFrameLayout extends FrameLayout {

	private static final int WAVE_DURATION = 2400;

	public AnimationFrameLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void startAnimation() {
		final int count = getChildCount();
		for (int i = 0; i < count; i++) {
			final View child = getChildAt(i);
			postDelayed(new Runnable() {
				@Override
				public void run() {
					child.startAnimation(createWave());
				}
			}, i * WAVE_DURATION / count);
		}
	}

	private Animation createWave() {
		ScaleAnimation scale = new ScaleAnimation(0.2f, 1f, 0.2f, 1f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		AlphaAnimation alpha = new AlphaAnimation(1f, 0f);
		AnimationSet wave = new AnimationSet(true);
		for (Animation animation : new Animation[] { scale, alpha }) {
			animation.setDuration(WAVE_DURATION);
			animation.setRepeatCount(Animation.INFINITE);
			wave.addAnimation(animation);
		}
		return wave;
	}
}
