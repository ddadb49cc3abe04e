/*
 * Fills the about screen's version line from the installed package's versionName, and closes the
 * screen with the zoom transition from either the header's left button or back. BaseActivity
 * drives it through setupView, registerListeners and the two resource getters.
 */
package com.dalredex.activity;

import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.utils.LogUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Shows the app's name and version.
 */
public class AboutActivity extends BaseActivity {
	private static final String TAG = AboutActivity.class.getSimpleName();
	@ViewInject(id = R.id.tvVersion)
	TextView mVersionTextView;

	@Override
	protected void setupView() {
		super.setupView();
		try {
			// If the package lookup fails, the version text stays as the layout left it and only a
			// log line is written.
			String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
			mVersionTextView.setText(String.format("版本 %s", versionName));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(TAG, e.toString());
		}
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				// Set right after finish so the closing uses the zoom animations; onBackPressed
				// sets the same pair before the system finish.
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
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
		return R.string.about;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.about;
	}
}
