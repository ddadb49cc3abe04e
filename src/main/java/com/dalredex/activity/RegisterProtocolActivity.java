/*
 * Shows the registration agreement text, taken from a string resource, in a single TextView. The
 * header button and the back key both close the screen with the zoom animation used by the
 * registration steps.
 */
package com.dalredex.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dalredex.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class RegisterProtocolActivity extends BaseActivity {
	private static final String TAG = RegisterProtocolActivity.class.getSimpleName();
	@ViewInject(id = R.id.tvProtocol)
	TextView mProtocolTextView;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	protected void setupView() {
		super.setupView();
		// The text comes from register_protocol_content, so changing the agreement needs only that
		// string resource.
		mProtocolTextView.setText(getString(R.string.register_protocol_content));
	}

	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Finishing returns to whichever screen opened this one, since no new activity is
				// started.
				finish();
				overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		overridePendingTransition(R.anim.zoom_enter,R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.register_protocol;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.register_protocol;
	}

}
