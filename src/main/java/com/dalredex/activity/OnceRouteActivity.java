/*
 * Edits the date and time of a one-off route and publishes it. onCreate takes the Route held by
 * TempBeanHolder.getOnceRoute() as mRoute. setupView fills the text views from it, storing the
 * current time and date back into it when they are blank. Each picker and the one-way/two-way
 * switch writes to both a text view and mRoute, and publishing reads mRoute. The send button joins
 * the start, end and nodes from TempBeanHolder.getRoute() with mRoute's times and runs
 * PublishRouteTask. On success it may show a tip dialog, then setJump opens the driver screen,
 * resets all held routes and finishes.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.Route;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.task.GenericTask;
import com.dalredex.task.PublishRouteTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.time.DateUtils;

public class OnceRouteActivity extends FinalActivity
{
	/** 日志标识 */
	private static final String TAG = OnceRouteActivity.class.getSimpleName();

	/**
	 * Static reference used by the dialogs and toasts through OnceRouteActivity.activity; each new
	 * instance overwrites it in onCreate.
	 */
	private static Activity activity;

	@ViewInject(id = R.id.rgWay)
	RadioGroup mWayRadioGroup;

	@ViewInject(id = R.id.rbOneWay)
	RadioButton mOneWayRadioButton;

	@ViewInject(id = R.id.rbTwoWay)
	RadioButton mTwoWayRadioButton;

	@ViewInject(id = R.id.rlWeek)
	RelativeLayout mWeekRelativeLayout;

	@ViewInject(id = R.id.rlGoTime)
	RelativeLayout mGoTimeRelativeLayout;

	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;

	@ViewInject(id = R.id.rlGoDate)
	RelativeLayout mGoDateRelativeLayout;

	@ViewInject(id = R.id.tvGoDate)
	TextView mGoDateTextView;

	@ViewInject(id = R.id.rlBackTime)
	RelativeLayout mBackTimeRelativeLayout;

	@ViewInject(id = R.id.tvBackTime)
	TextView mBackTimeTextView;

	@ViewInject(id = R.id.rlBackDate)
	RelativeLayout mBackDateRelativeLayout;

	@ViewInject(id = R.id.tvBackDate)
	TextView mBackDateTextView;

	@ViewInject(id = R.id.btnSend)
	Button mSendButton;

	private Route mRoute;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Set before super.onCreate, so the reference is in place before any further setup runs.
		activity = this;
		super.onCreate(savedInstanceState);
		// setupView reads this route and every picker writes to it, so it must be loaded before
		// both.
		mRoute = TempBeanHolder.getOnceRoute();
		// setupView must come first because it calls setContentView, which fills the @ViewInject
		// fields that registerListeners then uses.
		setupView();
		registerListeners();

		ActivitiesManager.getActivityManager().pushActivity(this);
	}

	private void setupView()
	{
		setContentView(getContentViewLayout());

		// The back date shows today unless the route already has a back date, which overwrites it
		// below.
		mBackDateTextView.setText(DalreDexConstants.DF_yyyy_MM_dd.format(new Date()));

		// 出发时间
		String goTime = mRoute.getGoTime();
		if (StringUtils.isNotBlank(goTime)) {
			mGoTimeTextView.setText(goTime);
		}
		else {
			// The current time is shown and stored in mRoute, so checkValue passes even if the
			// user never opens the picker.
			mGoTimeTextView.setText(DalreDexConstants.DF_HH_MM.format(new Date()));
			mRoute.setGoTime(mGoTimeTextView.getText().toString());
		}

		// 出发日期
		String goDate = mRoute.getGoDate();
		if (StringUtils.isNotBlank(goDate)) {
			mGoDateTextView.setText(goDate);
		}
		else {
			mGoDateTextView.setText(DalreDexConstants.DF_yyyy_MM_dd.format(new Date()));
			mRoute.setGoDate(mGoDateTextView.getText().toString());
		}

		// 返回时间
		String backTime = mRoute.getBackTime();
		// 返回日期
		String backDate = mRoute.getBackDate();

		// Either back value being present means a two-way route, so the two-way option is checked
		// and both stored back values are shown.
		if (StringUtils.isNotBlank(backTime) || StringUtils.isNotBlank(backDate)) {
			mTwoWayRadioButton.setChecked(true);
			mBackTimeRelativeLayout.setVisibility(View.VISIBLE);
			mBackDateRelativeLayout.setVisibility(View.VISIBLE);
			mBackTimeTextView.setText(backTime);
			mBackDateTextView.setText(backDate);

		}
		else {
			mBackTimeRelativeLayout.setVisibility(View.GONE);
		}

	}

	private void registerListeners()
	{

		// 是否双程监听
		mWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
		{

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId)
			{
				// One-way blanks the back values in mRoute. Two-way copies the texts still on
				// screen back in, so switching back restores the last picked values.
				switch (checkedId) {
				// 单程
					case R.id.rbOneWay:
						mBackTimeRelativeLayout.setVisibility(View.GONE);
						mBackDateRelativeLayout.setVisibility(View.GONE);
						mRoute.setBackTime("");
						mRoute.setBackDate("");
						break;

					// 双程
					case R.id.rbTwoWay:
						mBackTimeRelativeLayout.setVisibility(View.VISIBLE);
						mBackDateRelativeLayout.setVisibility(View.VISIBLE);
						mRoute.setBackTime(mBackTimeTextView.getText().toString());
						mRoute.setBackDate(mBackDateTextView.getText().toString());
						break;
				}

			}
		});

		/************************** 返回时间 **************************/

		// 返回时间
		mBackTimeRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The picker opens at 12:00 unless the text holds "H:mm"; for example "8:05" opens
				// it at 8 and 5.
				int hour = 12;
				int min = 00;

				String backTime = mBackTimeTextView.getText().toString();

				if (StringUtils.isNotBlank(backTime)) {
					String[] strings = backTime.split(":");
					if (strings.length > 0) {
						hour = Integer.valueOf(strings[0]);
						min = Integer.valueOf(strings[1]);
					}
				}

				TimePickerDialog timePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						// Only the minute is zero-padded: 8 and 5 give "8:05", while 14 and 30
						// give "14:30".
						if (minute < 10) {
							mBackTimeTextView.setText(String.format("%d:0%d", hourOfDay, minute));
						}
						else {
							mBackTimeTextView.setText(String.format("%d:%d", hourOfDay, minute));
						}
						mRoute.setBackTime(mBackTimeTextView.getText().toString());
					}

				}, hour, min, true);
				// The dialog ignores touches outside it, so only its own buttons close it.
				timePicker.setCanceledOnTouchOutside(false);
				timePicker.show();
			}
		});

		// 出发时间
		mGoTimeRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The go-time picker uses the same 12:00 default and the same "H:mm" parsing.
				int hour = 12;
				int min = 00;

				String goTime = mGoTimeTextView.getText().toString();

				if (StringUtils.isNotBlank(goTime)) {
					String[] strings = goTime.split(":");
					if (strings.length > 0) {
						hour = Integer.valueOf(strings[0]);
						min = Integer.valueOf(strings[1]);
					}
				}

				TimePickerDialog timePicker = new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute)
					{
						if (minute < 10) {
							mGoTimeTextView.setText(String.format("%d:0%d", hourOfDay, minute));
						}
						else {
							mGoTimeTextView.setText(String.format("%d:%d", hourOfDay, minute));
						}
						mRoute.setGoTime(mGoTimeTextView.getText().toString());
					}

				}, hour, min, true);
				timePicker.setCanceledOnTouchOutside(false);
				timePicker.show();
			}
		});

		// 出发日期
		mGoDateRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// A "yyyy-MM-dd" text is split into three numbers. The month is passed to the
				// dialog as moth - 1 because the dialog counts months from zero, so "07" opens it
				// at index 6.
				int year = 0;
				int moth = 0;
				int day = 0;

				String goDate = mGoDateTextView.getText().toString();

				if (StringUtils.isNotBlank(goDate)) {
					String[] strings = goDate.split("-");
					if (strings.length == 3) {
						year = Integer.valueOf(strings[0]);
						moth = Integer.valueOf(strings[1]);
						day = Integer.valueOf(strings[2]);
					}

				}

				DatePickerDialog datePicker = new DatePickerDialog(OnceRouteActivity.activity,
						new DatePickerDialog.OnDateSetListener()
				{
					/**
					 * @param datePicker
					 *            对应本次事件的日期选择器
					 * @param selectedYear
					 *            表示年的整数
					 * @param selectedMonth
					 *            从零开始表示月的整数
					 * @param selectedDay
					 *            表示月中的天的整数
					 */
					@Override
					public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
					{
						// 选择的时间
						Calendar choiceDate = Calendar.getInstance();
						// The Calendar keeps the current time of day, so only the date part comes
						// from the picker.
						choiceDate.set(Calendar.YEAR, selectedYear);
						choiceDate.set(Calendar.MONTH, selectedMonth);
						choiceDate.set(Calendar.DATE, selectedDay);

						Date selectedTime = choiceDate.getTime();
						// 今天的前一天
						Date befoardate = DateUtils.addDays(new Date(), -1);

						// 用户不能选择当天之前的日期
						if (befoardate.before(selectedTime)) {
							// The branches zero-pad month and day. For example, index 2 and day 5
							// give "-03-05", while index 10 and day 12 give "-11-12".
							if (selectedDay > 9) {
								if (selectedMonth > 8) {
									mGoDateTextView.setText(String.format("%d-%d-%d", selectedYear,
											(selectedMonth + 1), selectedDay));
								}
								else {
									mGoDateTextView.setText(String.format("%d-%s-%d", selectedYear, "0"
											+ (selectedMonth + 1), selectedDay));
								}
							}
							else {
								if (selectedMonth > 8) {
									mGoDateTextView.setText(String.format("%d-%d-%s", selectedYear,
											(selectedMonth + 1), "0" + selectedDay));
								}
								else {
									mGoDateTextView.setText(String.format("%d-%s-%s", selectedYear, "0"
											+ (selectedMonth + 1), "0" + selectedDay));
								}
							}

							mRoute.setGoDate(mGoDateTextView.getText().toString());
						}
						else {
							// A rejected date leaves both the text and mRoute unchanged.
							Toast.makeText(OnceRouteActivity.activity, activity.getString(R.string.dateError),
									Toast.LENGTH_LONG).show();
						}
					}
				}, year, moth - 1, day);
				// The dialog is shown without the outside-touch guard used by the time pickers.
				datePicker.show();

			}
		});

		// 返回日期
		mBackDateRelativeLayout.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// The back-date picker parses its text the same way as the go-date picker,
				// including the zero-based month.
				int year = 0;
				int moth = 0;
				int day = 0;

				String goDate = mBackDateTextView.getText().toString();

				if (StringUtils.isNotBlank(goDate)) {
					String[] strings = goDate.split("-");
					if (strings.length == 3) {
						year = Integer.valueOf(strings[0]);
						moth = Integer.valueOf(strings[1]);
						day = Integer.valueOf(strings[2]);
					}

				}

				DatePickerDialog datePicker = new DatePickerDialog(OnceRouteActivity.activity,
						new DatePickerDialog.OnDateSetListener()
				{
					/**
					 * @param datePicker
					 *            对应本次事件的日期选择器
					 * @param selectedYear
					 *            表示年的整数
					 * @param selectedMonth
					 *            从零开始表示月的整数
					 * @param selectedDay
					 *            表示月中的天的整数
					 */
					@Override
					public void onDateSet(DatePicker datePicker, int selectedYear, int selectedMonth, int selectedDay)
					{
						// 选择的时间
						Calendar choiceDate = Calendar.getInstance();
						choiceDate.set(Calendar.YEAR, selectedYear);
						choiceDate.set(Calendar.MONTH, selectedMonth);
						choiceDate.set(Calendar.DATE, selectedDay);

						Date selectedTime = choiceDate.getTime();
						// 今天的前一天
						Date befoardate = DateUtils.addDays(new Date(), -1);

						// 用户不能选择当天之前的日期
						if (befoardate.before(selectedTime)) {
							// The same zero-padding rules as the go date apply, producing
							// "yyyy-MM-dd".
							if (selectedDay > 9) {
								if (selectedMonth > 8) {
									mBackDateTextView.setText(String.format("%d-%d-%d", selectedYear,
											(selectedMonth + 1), selectedDay));
								}
								else {
									mBackDateTextView.setText(String.format("%d-%s-%d", selectedYear, "0"
											+ (selectedMonth + 1), selectedDay));
								}
							}
							else {
								if (selectedMonth > 8) {
									mBackDateTextView.setText(String.format("%d-%d-%s", selectedYear,
											(selectedMonth + 1), "0" + selectedDay));
								}
								else {
									mBackDateTextView.setText(String.format("%d-%s-%s", selectedYear, "0"
											+ (selectedMonth + 1), "0" + selectedDay));
								}
							}

							// Stored only for an accepted date, and then sent only when two-way is
							// checked.
							mRoute.setBackDate(mBackDateTextView.getText().toString());
						}
						else {
							Toast.makeText(OnceRouteActivity.activity, activity.getString(R.string.dateError),
									Toast.LENGTH_LONG).show();
						}
					}
				}, year, moth - 1, day);
				datePicker.show();

			}
		});

		// 发布监听
		mSendButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				if (checkValue()) {
					HashMap<String, Object> params = new HashMap<String, Object>();

					// Start, end and nodes come from the route held by getRoute(), and all times
					// and dates come from mRoute.
					Route route = TempBeanHolder.getRoute();
					params.put(DalreDexConstants.PARAM_FROM, route.getStartPlace());
					params.put(DalreDexConstants.PARAM_TO, route.getEndPlace());
					params.put(DalreDexConstants.PARAM_NODES, route.getNodes());
					params.put(DalreDexConstants.PARAM_GOTIME, mRoute.getGoTime());
					params.put(DalreDexConstants.PARAM_GODATE, mRoute.getGoDate());

					// Back values are sent only for two-way routes, and the back time only when it
					// is not blank.
					if (mTwoWayRadioButton.isChecked()) {
						params.put(DalreDexConstants.PARAM_BACKDATE, mRoute.getBackDate());
						if (StringUtils.isNotBlank(mRoute.getBackTime())) {
							params.put(DalreDexConstants.PARAM_BACKTIME, mRoute.getBackTime());
						}
					}

					new PublishRouteTask(activity)
					{

						@Override
						protected void onSucceed(TaskResult<Void> result)
						{
							super.onSucceed(result);

							AppConfig appConfig = AppConfigDao.getAppConfig();
							// The tip dialog appears only while the saved config allows it;
							// otherwise setJump runs at once.
							if (appConfig.isShowRouteSendSucTip()) {
								final AlertDialog alertDialog = new AlertDialog.Builder(OnceRouteActivity.activity)
										.create();
								View successTip = LinearLayout.inflate(OnceRouteActivity.activity,
										R.layout.send_suc_tip, null);
								alertDialog.setView(successTip);
								TextView tvSucTip = (TextView) successTip.findViewById(R.id.tvSucTip);
								tvSucTip.setText("线路发布成功，系统会自动帮您匹配顺路的乘客，有消息会及时通知您。");
								CheckBox checkBox = (CheckBox) successTip.findViewById(R.id.cbNoRemind);
								checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
								{

									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
									{
										AppConfig appConfig = AppConfigDao.getAppConfig();
										// Checking the box stores false and saves the config at
										// once, so later successful publishes skip the tip.
										// Unchecking it stores true again.
										appConfig.setShowRouteSendSucTip(!isChecked);
										AppConfigDao.updateAppConfig(appConfig);
									}
								});

								successTip.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener()
								{

									@Override
									public void onClick(View v)
									{
										alertDialog.dismiss();
										// The dialog is dismissed before navigating, then this
										// screen finishes.
										setJump();
									}
								});

								// Closing the tip with the back key navigates as its button does.
								alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
								{

									@Override
									public void onCancel(DialogInterface dialog)
									{
										setJump();
									}
								});
								// Outside touches do not close the tip; only its button or the
								// back key do.
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();
							}
							else {
								setJump();
							}
						}

						/**
						 * 设置跳转逻辑
						 */
						private void setJump()
						{
							// The task's GenericTask.activity serves as the context for the intent
							// and the toast.
							startActivity(new Intent(GenericTask.activity, DriverMainActivity.class));
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							// 清空过渡路线
							TempBeanHolder.setRoute(new Route());
							// All three held routes are replaced with empty ones, so the next
							// route form starts blank.
							TempBeanHolder.setOnceRoute(new Route());
							TempBeanHolder.setLongTermRoute(new Route());
							Toast.makeText(GenericTask.activity, OnceRouteActivity.this.getString(R.string.sendSuc),
									Toast.LENGTH_LONG).show();
							finish();
						}

					}.execute(params);
				}
			}
		});

	}

	private boolean checkValue()
	{
		boolean openSendRout = true;

		// Only the go time is required. It is checked with isEmpty, so a blank-but-non-empty value
		// passes.
		if (StringUtils.isEmpty(mRoute.getGoTime())) {
			openSendRout = false;
			Toast.makeText(activity, "出发时间不能为空，请填写", Toast.LENGTH_LONG).show();
			return openSendRout;
		}

		return openSendRout;
	}

	protected int getContentViewLayout()
	{
		return R.layout.once_route;
	}

	@Override
	protected void onDestroy()
	{
		// Removes whatever the static field points to, which is the most recently created
		// instance.
		ActivitiesManager.getActivityManager().removeActivity(activity);
		super.onDestroy();
	}

}
