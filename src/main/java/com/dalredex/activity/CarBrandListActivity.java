/*
 * Shows car brands parsed from a JSON string resource, with an A–Z letter bar beside the list.
 * Touching a letter jumps to the first brand under that letter and shows the letter in a floating
 * overlay for 1.5 seconds. init builds the letter-to-row index that the letter listener reads. The
 * overlay is added to the window in onCreate and removed in onDestroy. Picking a brand writes its
 * name into the Car received in the intent and returns that car to CompleteDriverInfoActivity,
 * passing on the incoming action; the header button and Back return to that screen without the
 * car.
 */
package com.dalredex.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.adapter.CarBrandAdapter;
import com.dalredex.bean.Car;
import com.dalredex.bean.CarBrand;
import com.dalredex.parser.ArrayParser;
import com.dalredex.parser.CarBrandParser;
import com.dalredex.widget.LetterListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;

public class CarBrandListActivity extends BaseActivity {
	
	@ViewInject(id=R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLefButton;

	private ListView mBrandListView;

	private List<CarBrand> carBrands;
	private LetterListView letterListView; // A-Z listview
	/**
	 * Maps each index string to the row where its group starts; only init fills it and only the
	 * letter listener reads it.
	 */
	private HashMap<String, Integer> alphaIndexer;// fast search
	/**
	 * Runs parallel to carBrands, holding the index string at each group's first row and null at
	 * every other row, so it is only read at positions taken from alphaIndexer.
	 */
	private String[] sections;// section display

	private Handler handler;
	private OverlayThread overlayThread; // Hides the popup box
	private TextView overlay; // A popup box
	private CarBrandAdapter adapter;
	private Car car;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The Car passed in by the caller; a brand pick writes its name into this same object and
		// sends it back.
		car = (Car) this.getIntent().getSerializableExtra("car");
		super.onCreate(savedInstanceState);
		carBrands = new ArrayList<CarBrand>();
		// If the JSON fails to parse, carBrands stays the empty list made above, so the screen
		// shows no rows and every letter touch finds no entry.
		try {
			carBrands = ArrayParser.getInstance(CarBrandParser.getInstance())
					.parse(getString(R.string.carBrandJson));
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// init relies on mBrandListView, which only setupView assigns.
		initOverlay();
		init();
	}
	
	@Override
	protected int getTitleResourceId() {
		return R.string.choose_brand;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.car_brand;
	}
	
	@Override
	protected void setupView(){
		mBrandListView = (ListView) findViewById(R.id.lvCarBrand);
		letterListView = (LetterListView) findViewById(R.id.lVLetter);
	}
	
	@Override
	protected void registerListeners(){
		// The header button returns to CompleteDriverInfoActivity without the car extra, passing
		// on the incoming action only when it is not blank.
		mHeaderLefButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CarBrandListActivity.this, CompleteDriverInfoActivity.class);
				String action = getIntent().getAction();
				if(StringUtils.isNotBlank(action)){
					intent.setAction(action);
				}
				startActivity(intent);
				finish();
			}
		});
		letterListView.setOnTouchingLetterChangedListener(new LetterListViewListener());
		mBrandListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				CarBrand carBrand = (CarBrand)parent.getAdapter().getItem(position);
				Intent intent = new Intent(CarBrandListActivity.this, CompleteDriverInfoActivity.class);
				// The brand name is stored as the car's clazz, and the updated car goes back in
				// the "car" extra, with the caller's action copied so the target sees the same
				// action.
				car.setClazz(carBrand.getName());
				intent.putExtra("car", car);
				String action = getIntent().getAction();
				if(StringUtils.isNotBlank(action)){
					intent.setAction(action);
				}
				startActivity(intent);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(this, CompleteDriverInfoActivity.class);
		String action = getIntent().getAction();
		if(StringUtils.isNotBlank(action)){
			intent.setAction(action);
		}
		startActivity(intent);
		// super.onBackPressed closes this screen after the driver info screen has been started,
		// like the explicit finish calls in the click handlers.
		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// The letter overlay was added to the window manager in initOverlay, so it leaves with
		// this screen at once, not later from the queue.
		((WindowManager) getSystemService(Context.WINDOW_SERVICE)).removeViewImmediate(overlay);
		super.onDestroy();
	}
	
	private void initOverlay() {
		LayoutInflater inflater = LayoutInflater.from(this);
		overlay = (TextView) inflater.inflate(R.layout.overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Because the overlay is neither touchable nor focusable, it floats above the list while
		// touches on the list and letter bar pass through to them.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, 
				WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp); 
	}

	private class LetterListViewListener implements LetterListView.OnTouchingLetterChangedListener{
		@Override
		public void onTouchingLetterChanged(final String s) {
			// Letters that have no brand have no entry, so touching them does nothing.
			if (alphaIndexer.get(s) != null) {
				int position = alphaIndexer.get(s);
				mBrandListView.setSelection(position);
				overlay.setText(sections[position]);
				overlay.setVisibility(View.VISIBLE);
				// Removing the pending hide first restarts the timer on every new letter, so the
				// overlay stays up while the finger keeps moving.
				handler.removeCallbacks(overlayThread);
				// 延迟1.5秒后执行，让overlay为不可见
				handler.postDelayed(overlayThread, 1500);
			}
		}
	}

	/**
	 * initialization data
	 */
	private void init() {
		alphaIndexer = new HashMap<String, Integer>();
		handler = new Handler();
		overlayThread = new OverlayThread();
		alphaIndexer = new HashMap<String, Integer>();
		adapter = new CarBrandAdapter(this, carBrands);
		sections = new String[carBrands.size()];
		// A row starts a group when its index differs from the previous row's, and the first row
		// is compared with " ". For example, indexes A, A, B give alphaIndexer {A=0, B=2} and
		// sections [A, null, B]. If one letter appears in two separate runs, put keeps the later
		// start.
		for (int i = 0; i < carBrands.size(); i++) {
			// 当前拼音首字母
			String currentStr = carBrands.get(i).getIndex();
			// 前一个拼音首字母，如果不存在为" "
			String previousStr = (i - 1) >= 0 ? carBrands.get(i - 1).getIndex()
					: " ";
			if (!previousStr.equals(currentStr)) {
				String name = carBrands.get(i).getIndex();
				alphaIndexer.put(name, i);
				sections[i] = name;
			}
		}
		mBrandListView.setAdapter(adapter);
	}
	

	/**
	 * show overlay dismiss thread
	 *
	 */
	private class OverlayThread implements Runnable {
		@Override
		public void run() {
			// This uses GONE rather than the INVISIBLE set at creation; either way the overlay
			// stays in the window until onDestroy removes it.
			overlay.setVisibility(View.GONE);
		}
	}
}
