/*
 * Fetches a car for the uid2 extra through GetCarInfoTask and fills three labels with its color,
 * plate number and brand, each after a fixed Chinese prefix. When the caller's action is
 * "fromPersonal", leaving by the header button or Back reopens PersonalCenterActivity; otherwise
 * the screen just closes. Both exits set the zoom transition.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.Car;
import com.dalredex.task.GetCarInfoTask;
import com.dalredex.task.TaskResult;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class CarInfoActivity extends BaseActivity {

	@SuppressWarnings("unused")
	private static final String TAG = "CarInfoActivity";

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;
	
	@ViewInject(id = R.id.tvCarColor)
	TextView mCarColorTextView;
	
	@ViewInject(id = R.id.tvCarPln)
	TextView mCarPlnTextView;

	@ViewInject(id = R.id.tvCarType)
	TextView mCarTypeTextView;

	/**
	 * Holds this for the anonymous task and listener, where this would name the inner object.
	 */
	private CarInfoActivity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
		createTask();
	}

	private void createTask() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("uid2", getIntent().getSerializableExtra("uid2"));
		new GetCarInfoTask(activity) {
			@Override
			protected void onSucceed(TaskResult<Car> result) {
				super.onSucceed(result);
				Car car = result.getResult();
				String color = car.getColor();
				// Each field is shown only when it is not blank, so a blank field leaves that
				// label with whatever text the layout gives it.
				if(StringUtils.isNotBlank(color)){
					mCarColorTextView.setText(String.format("车颜色: %s", color));
				}
				String plnNumber = car.getNum();
				if(StringUtils.isNotBlank(plnNumber)){
					mCarPlnTextView.setText(String.format("车牌号: %s", plnNumber));
				}
				String type = car.getClazz();
				if(StringUtils.isNotBlank(type)){
					mCarTypeTextView.setText(String.format("车品牌: %s", type));
				}
			};
		}.execute(params);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String action = getIntent().getAction();
				// isNotBlank keeps equals from being called on a null action. Only "fromPersonal"
				// reopens PersonalCenterActivity; any other action just finishes the screen.
				if (StringUtils.isNotBlank(action)
						&& action.equals("fromPersonal")) {
					Intent intent = new Intent(activity, PersonalCenterActivity.class);
					startActivity(intent);
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.car_info;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.car_info;
	}

	@Override
	public void onBackPressed() {
		// Uses the same routing as the header button, then super.onBackPressed closes this screen.
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)
				&& action.equals("fromPersonal")) {
			Intent intent = new Intent(activity, PersonalCenterActivity.class);
			startActivity(intent);
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
