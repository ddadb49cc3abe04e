/*
 * Maps vertical position to one of 27 equal slots, both when drawing and when touched, and keeps
 * the chosen slot in choose so that onDraw can highlight it and dim the background.
 */
package com.dalredex.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Side index of letters: draws '#' and A to Z from top to bottom and reports the letter under the
 * finger to its listener each time it changes.
 */
public class LetterListView extends View {

	private static final String[] LETTERS = { "#", "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private OnTouchingLetterChangedListener onTouchingLetterChangedListener;
	private Paint paint = new Paint();
	/** Index of the touched letter, -1 while the finger is up. */
	private int choose = -1;

	public LetterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (choose >= 0) {
			canvas.drawColor(Color.parseColor("#40000000"));
		}
		// Slots share the height equally; each baseline sits half of slot height plus text size
		// below the slot's top, which places the text about the middle of its slot.
		float singleHeight = (float) getHeight() / LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? Color.BLUE : Color.DKGRAY);
			canvas.drawText(LETTERS[i], getWidth() / 2f,
					singleHeight * i + (singleHeight + paint.getTextSize()) / 2, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
			// Example: height 540 and y 100 give 100×27/540 = 5, "E"; a y slightly above the top
			// truncates to 0, and a zero height gives -1, which is ignored.
			int index = getHeight() > 0 ? (int) (event.getY() * LETTERS.length / getHeight()) : -1;
			// Repeated moves within one slot report nothing; only a change reaches the listener.
			if (index != choose && index >= 0 && index < LETTERS.length) {
				choose = index;
				if (onTouchingLetterChangedListener != null) {
					onTouchingLetterChangedListener.onTouchingLetterChanged(LETTERS[index]);
				}
				invalidate();
			}
		} else {
			choose = -1;
			invalidate();
		}
		// Returning true for every event keeps the whole gesture coming to this view.
		return true;
	}

	public void setOnTouchingLetterChangedListener(
			OnTouchingLetterChangedListener onTouchingLetterChangedListener) {
		this.onTouchingLetterChangedListener = onTouchingLetterChangedListener;
	}

	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String letter);
	}
}
