/*
 * Shows the user's V certification state and lets them apply or go back. onCreate runs
 * GetVAuthStatusAuthTask with empty parameters, parses the returned JSON string and sets the
 * appeal button's text and enabled state from its validate and status fields. The appeal button
 * opens VCertificationJoinActivity and finishes this screen. The header back button and the system
 * back key both pick the screen to return to from the intent's action.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalredex.R;
import com.dalredex.bean.Auth;
import com.dalredex.task.GetVAuthStatusAuthTask;
import com.dalredex.task.TaskResult;

import java.util.HashMap;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class VCertificationActivity extends BaseActivity {
	private static final String TAG = "VCertificationActivity";
	@ViewInject(id = R.id.btnAppeal)
	Button mAppealButton;
	/**
	 * Static and reassigned on every onCreate; the click listeners use it as the Context for their
	 * intents.
	 */
	public static VCertificationActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		new GetVAuthStatusAuthTask(activity) {
			@Override
			protected void onSucceed(TaskResult<String> taskResult) {
				super.onSucceed(taskResult);
				String result = taskResult.getResult();
				try {
					JSONObject jsonObject = new JSONObject(result);
					// optString returns an empty string for a missing key, so an absent field
					// matches no branch and the button keeps its layout state.
					String validate = jsonObject.optString("validate");
					String status = jsonObject.optString("status");
					// validate is checked before status, so "1" shows the joined state whatever
					// the status is. A refused status leaves the button enabled so the user can
					// apply again.
					if (validate.equals("1")) {
						mAppealButton.setEnabled(false);
						mAppealButton.setText("已加入V认证联盟");
					} else if (status.equals(Auth.Status.refused.getName())) {
						mAppealButton.setText("申请被拒绝，点击重新申请");
					} else if (status.equals(Auth.Status.waiting.getName())) {
						mAppealButton.setEnabled(false);
						mAppealButton.setText("审核中");
						mAppealButton.setTextColor(getResources().getColor(
								R.color.red));
					}

				} catch (JSONException e) {
					// A malformed result is only logged, and the button keeps its layout state.
					e.printStackTrace();
				}
			}
		}.execute(new HashMap());
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mAppealButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				startActivity(new Intent(VCertificationActivity.activity,
						VCertificationJoinActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// A blank action returns to ChooseUserTypeActivity. A non-blank action
						// that matches none of the four values starts nothing and just finishes
						// this screen.
						String action = getIntent().getAction();
						if (StringUtils.isNotBlank(action)) {
							if (action.equals("ChooseUserTypeActivity")) {
								startActivity(new Intent(
										VCertificationActivity.activity,
										ChooseUserTypeActivity.class));
							} else if (action.equals(DriverMainActivity.TAG)) {
								startActivity(new Intent(
										VCertificationActivity.activity,
										DriverMainActivity.class));
							} else if (action.equals(PassengerMainActivity.TAG)) {
								startActivity(new Intent(
										VCertificationActivity.activity,
										PassengerMainActivity.class));
							} else if (action.equals("StartOffActivity")) {
								Intent intent = new Intent(
										VCertificationActivity.activity,
										StartOffActivity.class);
								// StartOffActivity is opened with the action "airing". The
								// transition is requested here and again after the branches.
								intent.setAction("airing");
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_enter,
										R.anim.zoom_exit);
							}
						} else {
							startActivity(new Intent(
									VCertificationActivity.activity,
									ChooseUserTypeActivity.class));
						}
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);
						finish();
					}
				});
	}

	@Override
	public void onBackPressed() {
		// Same action-to-screen mapping as the header button, but it ends with super.onBackPressed
		// instead of finish.
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			if (action.equals("ChooseUserTypeActivity")) {
				startActivity(new Intent(activity, ChooseUserTypeActivity.class));
			} else if (action.equals(DriverMainActivity.TAG)) {
				startActivity(new Intent(activity, DriverMainActivity.class));
			} else if (action.equals(PassengerMainActivity.TAG)) {
				startActivity(new Intent(activity, PassengerMainActivity.class));
			} else if (action.equals("StartOffActivity")) {
				Intent intent = new Intent(activity, StartOffActivity.class);
				intent.setAction("airing");
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			}
		} else {
			startActivity(new Intent(activity, ChooseUserTypeActivity.class));
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.v_title;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.vauth;
	}
}
