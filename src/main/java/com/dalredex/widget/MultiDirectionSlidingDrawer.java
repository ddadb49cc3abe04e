/*
 * Lays out two children, a handle and a content view, according to mExpanded. Tapping the handle
 * flips that state through animateOpen or close, and each of them sets the content's visibility,
 * requests a new layout and tells its listener. Measuring and layout both read the state, so the
 * handle jumps between the bottom and the top.
 */
package com.dalredex.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Drawer whose first child is the handle and second child the content. Open, the handle sits on
 * top and the content fills the rest; closed, only the handle shows, at the bottom. Tapping the
 * handle opens or closes it.
 */
public class MultiDirectionSlidingDrawer extends ViewGroup {

	private View mHandle;
	private View mContent;
	private boolean mExpanded = false;
	private OnDrawerOpenListener mOnDrawerOpenListener;
	private OnDrawerCloseListener mOnDrawerCloseListener;

	public MultiDirectionSlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// Needs at least two inflated children; the content starts GONE, so the drawer starts
		// closed.
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
		mContent.setVisibility(GONE);
		mHandle.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mExpanded) {
					close();
				} else {
					animateOpen();
				}
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChild(mHandle, widthMeasureSpec, heightMeasureSpec);
		int width = MeasureSpec.getSize(widthMeasureSpec);
		// The drawer always takes the full size it is offered, whatever the spec's mode.
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (mContent.getVisibility() != GONE) {
			// The content gets the exact width and whatever height the handle leaves, never below
			// 0.
			mContent.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(Math.max(0, height - getHandleHeight()),
							MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int handleHeight = getHandleHeight();
		int handleLeft = (r - l - mHandle.getMeasuredWidth()) / 2;
		// Closed, the handle rests on the bottom edge: in an 800 px drawer a 60 px handle starts
		// at 740; open, it starts at 0.
		int handleTop = mExpanded ? 0 : b - t - handleHeight;
		mHandle.layout(handleLeft, handleTop, handleLeft + mHandle.getMeasuredWidth(),
				handleTop + handleHeight);
		if (mExpanded) {
			// Open, the content fills from the handle's bottom down, 60 to 800 with the numbers
			// above.
			mContent.layout(0, handleHeight, r - l, handleHeight + mContent.getMeasuredHeight());
		}
	}

	private int getHandleHeight() {
		return mHandle.getVisibility() == GONE ? 0 : mHandle.getMeasuredHeight();
	}

	public boolean isOpened() {
		return mExpanded;
	}

	/**
	 * Opens the drawer at once and tells the open listener; the content then slides up if the
	 * drawer is shown.
	 */
	public void animateOpen() {
		mExpanded = true;
		mContent.setVisibility(VISIBLE);
		requestLayout();
		if (mOnDrawerOpenListener != null) {
			mOnDrawerOpenListener.onDrawerOpened();
		}
		if (getVisibility() == VISIBLE) {
			// The content starts one of its own heights lower and slides up into place over 250
			// ms.
			Animation slide = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
					Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
					Animation.RELATIVE_TO_SELF, 0);
			slide.setDuration(250);
			mContent.startAnimation(slide);
		}
	}

	/**
	 * Closing has no animation and is reached only by tapping the handle.
	 */
	private void close() {
		mExpanded = false;
		mContent.setVisibility(GONE);
		requestLayout();
		if (mOnDrawerCloseListener != null) {
			mOnDrawerCloseListener.onDrawerClosed();
		}
	}

	public void setOnDrawerOpenListener(OnDrawerOpenListener onDrawerOpenListener) {
		mOnDrawerOpenListener = onDrawerOpenListener;
	}

	public void setOnDrawerCloseListener(OnDrawerCloseListener onDrawerCloseListener) {
		mOnDrawerCloseListener = onDrawerCloseListener;
	}

	public interface OnDrawerOpenListener {
		void onDrawerOpened();
	}

	public interface OnDrawerCloseListener {
		void onDrawerClosed();
	}
}
