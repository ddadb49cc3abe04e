/*
 * Runs without a title bar and pages through the three guide drawables in a ViewPager, with one
 * ContentFragment per page; only the last page is built with the flag set to true. Umeng analytics
 * sessions follow onResume and onPause.
 */
package com.dalredex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Window;

import com.dalredex.R;
import com.umeng.analytics.MobclickAgent;

/**
 * The guide shown on the first run: pages to swipe through; the last page's button opens the
 * login screen.
 */
public class GuideActivity extends FragmentActivity {

	private static final int[] PAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The title feature must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.guide);
		ViewPager viewPager = (ViewPager) findViewById(R.id.vpGuide);
		viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// The flag is true only at position 2, the last of the three pages.
				return ContentFragment.newInstance(getResources().getDrawable(PAGES[position]),
						position == PAGES.length - 1);
			}

			@Override
			public int getCount() {
				return PAGES.length;
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
