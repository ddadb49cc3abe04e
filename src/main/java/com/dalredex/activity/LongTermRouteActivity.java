/*
 * Lets the user set up a recurring route: a departure time, an optional return time and the
 * weekdays it repeats on, then publishes it. onCreate takes the long-term route from
 * TempBeanHolder into the static mRoute and seeds mWeekMap. setupView fills the screen from that
 * route and writes defaults back into it, and registerListeners wires the pickers and dialogs so
 * that each edit goes straight into mRoute. On send, checkValue gates a PublishRouteTask that
 * merges mRoute's times and cycle with the places and nodes of TempBeanHolder.getRoute(). After
 * success it resets the holder routes and moves on to DriverMainActivity.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.Route;
import com.dalredex.bean.Route.Week;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.task.GenericTask;
import com.dalredex.task.PublishRouteTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class LongTermRouteActivity extends FinalActivity {
	private static final String TAG = LongTermRouteActivity.class.getSimpleName();
	private Activity activity;
	/**
	 * Static, so it is shared by every instance of this screen; all pickers and dialogs write into
	 * it and the send handler reads from it.
	 */
	private static Route mRoute;
	/**
	 * Selected weekdays, keyed by Week ordinal with the day's display name as value; the week
	 * dialog edits it live, and it is turned into the cycle string only when the user confirms.
	 */
	private Map<Integer, String> mWeekMap;
	
	@ViewInject(id = R.id.rlGoTime)
	RelativeLayout mGoTimeRelativeLayout;
	@ViewInject(id = R.id.tvGoTime)
	TextView mGoTimeTextView;
	@ViewInject(id = R.id.rlBackTime)
	RelativeLayout mBackTimeRelativeLayout;
	@ViewInject(id = R.id.tvBackTime)
	TextView mBackTimeTextView;
	@ViewInject(id = R.id.btnSend)
	Button mSendButton;
	@ViewInject(id = R.id.rgWay)
	RadioGroup mWayRadioGroup;
	@ViewInject(id = R.id.rlWeek)
	RelativeLayout mWeekRelativeLayout;
	@ViewInject(id = R.id.rbOneWay)
	RadioButton mOneWayRadioButton;
	@ViewInject(id = R.id.rbTwoWay)
	RadioButton mTwoWayRadioButton;
	@ViewInject(id = R.id.tvWeek)
	TextView mWeekTextView;
	
	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the anonymous listeners and tasks have a context to use.
		activity = this;
		super.onCreate(savedInstanceState);
		ActivitiesManager.getActivityManager().pushActivity(this);
		// Must run before setupView, which reads and fills in this route.
		mRoute = TempBeanHolder.getLongTermRoute();
		mWeekMap = new HashMap<Integer, String>();
		setupView();
		registerListeners();
	}
	
	protected int getContentViewLayout() {
		return R.layout.long_term_route;
	}
	
	private int getTitleResourceId() {
		return R.string.myRoute;
	}
	
	
	private void setupView() {
		getTitleResourceId();
		// The layout is set before any injected view field is read below.
		setContentView(getContentViewLayout());
		String goTime=mRoute.getGoTime();
		if(StringUtils.isNotBlank(goTime)){
			mGoTimeTextView.setText(goTime);
		}else{
			// With no stored departure time, the current time is shown and written back, so the
			// route always has a go time and checkValue's go-time test then passes.
			mGoTimeTextView.setText(DalreDexConstants.DF_HH_MM.format(new Date()));
			mRoute.setGoTime(mGoTimeTextView.getText().toString());
		}
		String cycleNum=mRoute.getCycle();
		StringBuffer cycle=new StringBuffer(); 
		if(StringUtils.isNotBlank(cycleNum)){
			// The cycle is a comma-separated list of Week ordinals; each is turned into a name by
			// indexing Week.values(), and also put into mWeekMap so the week dialog starts with
			// those days ticked.
			String[] split = cycleNum.split(",");
			for (String dayString : split) {
				Week[] values = Week.values();
				try{
					Integer dayNumber = Integer.valueOf(dayString);
					Week week = values[dayNumber];
					String name = week.getName();
					cycle.append(name).append(",");
					mWeekMap.put(dayNumber, name);
				}catch(NumberFormatException e){
					LogUtil.e(TAG, String.format("Exception  cease by %s", e.toString()));
				}
			}
		}
		if(StringUtils.isNotBlank(cycle.toString())){
			// Drops the trailing comma: for a cycle "1,3" the buffer holds "name1,name3," and the
			// label becomes "周name1,name3".
			mWeekTextView.setText("周".concat(cycle.toString().substring(0, cycle.length()-1)));
		}else{
			// no cycle stored yet: default to Monday through Friday
			mWeekMap.put(Week.Monday.ordinal(), Week.Monday.getName());
			mWeekMap.put(Week.Tuesday.ordinal(), Week.Tuesday.getName());
			mWeekMap.put(Week.Wednesday.ordinal(), Week.Wednesday.getName());
			mWeekMap.put(Week.Thursday.ordinal(), Week.Thursday.getName());
			mWeekMap.put(Week.Friday.ordinal(), Week.Friday.getName());
			if(!mWeekMap.isEmpty()){
				// Copying into a TreeMap sorts by ordinal, so the label and cycle come out in
				// weekday order whatever order the days were added in.
				Map<Integer, String> treeMap = new TreeMap<Integer, String>(mWeekMap);
				StringBuffer weekString=new StringBuffer("周"); 
				StringBuffer numString=new StringBuffer(); 
				Map.Entry<Integer, String> entry;
				for (Iterator<Map.Entry<Integer, String>> it = treeMap.entrySet().iterator(); it.hasNext();) {
				    entry = it.next();
				    Integer key = entry.getKey();
				    numString.append(key).append(",");
					String week = entry.getValue();
					weekString.append(week).append(",");
				}
				// Each entry adds at least a digit and a comma, so a non-empty map always passes
				// this; the last comma is cut from both strings, so keys 5, 1, 3 give cycle
				// "1,3,5".
				if(numString.length()>1){
					mWeekTextView.setText(weekString.substring(0, weekString.length()-1));
					mRoute.setCycle(numString.substring(0, numString.length()-1));
				}
			}
		}
    	// A stored return time means a round trip: the two-way button is ticked and the return row
    	// is shown with that time; otherwise the row is hidden.
    	if(StringUtils.isNotBlank(mRoute.getBackTime())){
    		mTwoWayRadioButton.setChecked(true);
    		mBackTimeRelativeLayout.setVisibility(View.VISIBLE);
    		mBackTimeTextView.setText(mRoute.getBackTime());
    	}else{
    		mBackTimeRelativeLayout.setVisibility(View.GONE);
    	}
	}
	
	@SuppressWarnings("deprecation")
	private void registerListeners() {
		mSendButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view) {
				// Nothing is sent unless both the cycle and the go time are present.
				if(checkValue()){
					Map<String, Object> paramsMap = new HashMap<String, Object>();
					// Start, end and nodes come from the shared route held in TempBeanHolder, not
					// from mRoute.
					Route route = TempBeanHolder.getRoute();
					paramsMap.put(DalreDexConstants.PARAM_FROM, route.getStartPlace());
					paramsMap.put(DalreDexConstants.PARAM_TO, route.getEndPlace());
					paramsMap.put(DalreDexConstants.PARAM_NODES, route.getNodes());
					paramsMap.put(DalreDexConstants.PARAM_GOTIME, mRoute.getGoTime());
					paramsMap.put(DalreDexConstants.PARAM_CYCLE, mRoute.getCycle());
					// The return date and the go date are both set to today.
					paramsMap.put(DalreDexConstants.PARAM_BACKDATE,  DalreDexConstants.DF_yyyy_MM_dd.format(new Date()));
					paramsMap.put(DalreDexConstants.PARAM_GODATE,  DalreDexConstants.DF_yyyy_MM_dd.format(new Date()));
					// The return time is sent only for a round trip; a one-way route leaves this
					// key out.
					if (StringUtils.isNotBlank(mRoute.getBackTime())) {
						paramsMap.put(DalreDexConstants.PARAM_BACKTIME, mRoute.getBackTime());
					}
					new PublishRouteTask(activity) {
						@Override
						protected void onSucceed(TaskResult<Void> userTaskResult) {
							super.onSucceed(userTaskResult);
							// The success tip is shown only while the app config allows it;
							// otherwise the screen moves on at once.
							if(AppConfigDao.getAppConfig().isShowRouteSendSucTip()){
								final AlertDialog alertDialog = new AlertDialog.Builder(LongTermRouteActivity.this.activity).create();
								final View inflate = View.inflate(LongTermRouteActivity.this.activity, R.layout.send_suc_tip, null);
								alertDialog.setView(inflate);
								TextView tvSucTip = (TextView)inflate.findViewById(R.id.tvSucTip);
								tvSucTip.setText("线路发布成功，系统会自动帮您匹配顺路的乘客，有消息会及时通知您。");
								CheckBox cbNoRemind = (CheckBox) inflate.findViewById(R.id.cbNoRemind);
								cbNoRemind.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
									@Override
									public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
										AppConfig appConfig = AppConfigDao.getAppConfig();
										// Each tick or untick saves the config at once, so "don't
										// remind" is stored even if the dialog is left some other
										// way.
										appConfig.setShowRouteSendSucTip(!isChecked);
										AppConfigDao.updateAppConfig(appConfig);
									}
								});
								inflate.findViewById(R.id.btnFinish).setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View view) {
										alertDialog.dismiss();
										setJump();
									}
								});
								// Touching outside cannot close the tip; only the finish button
								// leads on.
								alertDialog.setCanceledOnTouchOutside(false);
								alertDialog.show();		
							}else{
								setJump();
							}
						}

						// Opens the driver main screen, then replaces the three held routes with
						// fresh empty ones, so the next route starts blank, and closes this
						// screen.
						private void setJump() {
							startActivity(new Intent(GenericTask.activity, DriverMainActivity.class));
							overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
							TempBeanHolder.setRoute(new Route());
							TempBeanHolder.setOnceRoute(new Route());
							TempBeanHolder.setLongTermRoute(new Route());
							Toast.makeText(GenericTask.activity, getString(R.string.sendSuc), Toast.LENGTH_LONG).show();
							finish();
						}
					}.execute(paramsMap);
				}
			}
		});
		
		mWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbOneWay:
					mBackTimeRelativeLayout.setVisibility(View.GONE);
					// Going one-way clears the return time, so it is neither kept in mRoute nor
					// sent.
					mRoute.setBackTime("");
					break;
				case R.id.rbTwoWay:
					mBackTimeRelativeLayout.setVisibility(View.VISIBLE);
					// Going two-way takes whatever the return label shows now, which is empty if
					// no return time was ever picked.
					mRoute.setBackTime(mBackTimeTextView.getText().toString());
					break;
				default:
					break;
				}
			}
		});
		
		mBackTimeRelativeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String time=mBackTimeTextView.getText().toString();
				// The picker opens at 12:00 when the label is blank; otherwise it opens at the
				// hour and minute parsed from the "H:MM" label.
				int hour=12,min=00;
				if(StringUtils.isNotBlank(time)){
					String[] split = time.split(":");
					if(split.length>0){
						hour=Integer.valueOf(split[0]);
						min=Integer.valueOf(split[1]);
					}
				}
				
				TimePickerDialog timePicker=new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Minutes below ten get a leading zero and hours do not: 7 and 5 give
						// "7:05", 14 and 30 give "14:30".
						if(minute<10){
							mBackTimeTextView.setText(String.format("%d:0%d", hourOfDay, minute));
						}else{
							mBackTimeTextView.setText(String.format("%d:%d", hourOfDay, minute));
						}
						// The label is the source of the stored return time, so mRoute always
						// matches what is shown.
						mRoute.setBackTime(mBackTimeTextView.getText().toString());
					}
				}, hour, min, true);
				timePicker.setCanceledOnTouchOutside(false);
				timePicker.show();
				
			}
		});
		mGoTimeRelativeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String time=mGoTimeTextView.getText().toString();
				// Same parsing as the return picker: blank gives 12:00, otherwise "H:MM" is split
				// on the colon.
				int hour=12,min=00;
				if(StringUtils.isNotBlank(time)){
					String[] split = time.split(":");
					if(split.length>0){
						hour=Integer.valueOf(split[0]);
						min=Integer.valueOf(split[1]);
					}
				}
				TimePickerDialog timePicker=new TimePickerDialog(activity, new TimePickerDialog.OnTimeSetListener() {
					@Override
					public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
						// Same formatting as the return time; a single-digit minute is
						// zero-padded.
						if(minute<10){
							mGoTimeTextView.setText(String.format("%d:0%d", hourOfDay, minute));
						}else{
							mGoTimeTextView.setText(String.format("%d:%d", hourOfDay, minute));
						}
						mRoute.setGoTime(mGoTimeTextView.getText().toString());
					}
				}, hour, min, true);
				timePicker.setCanceledOnTouchOutside(false);
				timePicker.show();
			}
		});
		
	   mWeekRelativeLayout.setOnClickListener(new View.OnClickListener(){
		
		@Override
		public void onClick(View v) {
			// A new dialog and view are built on every tap, so the ticks always reflect mWeekMap's
			// current contents.
			final AlertDialog alertDialog = new AlertDialog.Builder(activity).create();
	        final View inflate = LayoutInflater.from(activity).inflate(R.layout.week_layout, null);
	        final CheckBox cbMonday = (CheckBox) inflate.findViewById(R.id.cbMonday);
	        final CheckBox cbTuesday = (CheckBox) inflate.findViewById(R.id.cbTuesday);
	        final CheckBox cbWednesday = (CheckBox) inflate.findViewById(R.id.cbWednesday);
	        final CheckBox cbThursday = (CheckBox) inflate.findViewById(R.id.cbThursday);
	        final CheckBox cbFriday = (CheckBox) inflate.findViewById(R.id.cbFriday);
	        final CheckBox cbSaturday = (CheckBox) inflate.findViewById(R.id.cbSaturday);
	        final CheckBox cbSunday = (CheckBox) inflate.findViewById(R.id.cbSunday);
	        Button cancel = (Button) inflate.findViewById(R.id.btnCancel);
	        Button ok = (Button) inflate.findViewById(R.id.btnOk);
	        Map.Entry<Integer, String> entry;
			// Boxes are ticked before any change listener is attached, so this pre-ticking does
			// not write back into mWeekMap; keys 1 to 7 are matched to the boxes Monday to Sunday.
			for (Iterator<Map.Entry<Integer, String>> it = mWeekMap.entrySet().iterator(); it.hasNext();) {
				entry = it.next();
				int key = entry.getKey();
				switch (key) {
				    case 1:
				    	cbMonday.setChecked(true);
				    	break;
				    case 2:
				    	cbTuesday.setChecked(true);
				    	break;
				    case 3:	
				    	cbWednesday.setChecked(true);
				    	break;
				    case 4:
				    	cbThursday.setChecked(true);
				    	break;
				    case 5:
				    	cbFriday.setChecked(true);
				    	break;
				    case 6:
				    	cbSaturday.setChecked(true);
				    	break;
				    case 7:
				    	cbSunday.setChecked(true);
				    	break;
				    default:
				    	break;
				}
			}
	        
	        // Each box adds or removes its day in mWeekMap right away; the label and the cycle are
	        // rebuilt only on OK.
	        cbMonday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Monday.ordinal(), Week.Monday.getName());
					}else{
						mWeekMap.remove(Week.Monday.ordinal());
					}
				}
			});

	        cbTuesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Tuesday.ordinal(), Week.Tuesday.getName());
					}else{
						mWeekMap.remove(Week.Tuesday.ordinal());
					}
				}
			});

	        cbWednesday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Wednesday.ordinal(), Week.Wednesday.getName());
					}else{
						mWeekMap.remove(Week.Wednesday.ordinal());
					}
				}
			});

	        cbThursday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Thursday.ordinal(), Week.Thursday.getName());
					}else{
						mWeekMap.remove(Week.Thursday.ordinal());
					}
				}
			});
	        cbFriday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Friday.ordinal(), Week.Friday.getName());
					}else{
						mWeekMap.remove(Week.Friday.ordinal());
					}
				}
			});
	        cbSaturday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Saturday.ordinal(), Week.Saturday.getName());
					}else{
						mWeekMap.remove(Week.Saturday.ordinal());
					}
				}
			});
	        
	        cbSunday.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(isChecked){
						mWeekMap.put(Week.Sunday.ordinal(), Week.Sunday.getName());
					}else{
						mWeekMap.remove(Week.Sunday.ordinal());
					}
				}
			});
	       
	        // Zero spacing on all four sides lets the custom layout fill the dialog.
	        alertDialog.setView(inflate, 0, 0, 0, 0);
	        cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cancel only closes the dialog.
					alertDialog.dismiss();
				}
			});
	        
	        ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The label is cleared first and then rebuilt from the sorted map in the same
					// way as setupView's default path, so the label and mRoute's cycle stay in the
					// same order.
					mWeekTextView.setText("");
					if(!mWeekMap.isEmpty()){
						Map<Integer, String> treeMap = new TreeMap<Integer, String>(mWeekMap);
						StringBuffer weekString=new StringBuffer("周"); 
						StringBuffer numString=new StringBuffer(); 
						Map.Entry<Integer, String> entry;
						for (Iterator<Map.Entry<Integer, String>> it = treeMap.entrySet().iterator(); it.hasNext();) {
						    entry = it.next();
						    Integer key = entry.getKey();
						    numString.append(key).append(",");
							String week = entry.getValue();
							weekString.append(week).append(",");
						}
						if(numString.length()>1){
							mWeekTextView.setText(weekString.substring(0, weekString.length()-1));
							mRoute.setCycle(numString.substring(0, numString.length()-1));
						}
					}
					// The dialog is closed whether or not any day is selected.
					alertDialog.dismiss();
				}
			});
	        
	        if (!alertDialog.isShowing()) {
				alertDialog.setCanceledOnTouchOutside(false);
		        alertDialog.show();
	        }
		}
	   });
	}
	
	/**
	 * Checks run in order, so only the first problem is reported: an empty cycle is reported
	 * before an empty go time. Returns true only when both are present; isEmpty lets a
	 * whitespace-only value pass.
	 */
	private boolean checkValue(){
		boolean flag=false;
		if (StringUtils.isEmpty(mRoute.getCycle())) {
			Toast.makeText(activity, "时间段不能为空，请填写", Toast.LENGTH_LONG).show();
		}else if (StringUtils.isEmpty(mRoute.getGoTime())) {
			Toast.makeText(activity, "出发时间不能为空，请填写", Toast.LENGTH_LONG).show();
		} else {
			flag=true;
		}
		return flag;
	}
	
	@Override
	protected void onDestroy() {
		// Paired with the push in onCreate, so the activity manager holds no closed screen.
		ActivitiesManager.getActivityManager().removeActivity(activity);
		super.onDestroy();
	}
	
	
}
