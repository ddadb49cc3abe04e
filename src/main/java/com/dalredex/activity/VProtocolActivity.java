/*
 * Shows the owner protocol text from string resources, and closes with the zoom transition from
 * either the header back button or the system back key.
 */
package com.dalredex.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.dalredex.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class VProtocolActivity extends BaseActivity {

	private static final String TAG = VProtocolActivity.class.getSimpleName();
	
	/** 协议 */
	@ViewInject(id = R.id.tvProtocol)
	TextView mProtocolTextView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupView() {
		super.setupView();
		// setupView fills the text after the superclass has set up the views, so mProtocolTextView
		// is usable here.
		mProtocolTextView.setText(getString(R.string.v_chezhu_protocol));
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						// finish comes before overridePendingTransition, so the zoom animation
						// applies to this close.
						finish();
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);
					}
				});
	}

	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.v_protocol;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.v_protocol;
	}
}
