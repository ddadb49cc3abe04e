/*
 * Lists car colors from a string array resource. Choosing a color stores it on the Car received in
 * the intent and returns that car to CompleteDriverInfoActivity, passing on the incoming action.
 * The header button and Back return to that screen without the car.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalredex.R;
import com.dalredex.bean.Car;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class CarColorListActivity extends BaseActivity {

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLefButton;

	private ListView mColorListView;
	private ArrayAdapter<String> adapter;
	private Car car;

	private String[] carColors;
	private List<String> mColorList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		car = (Car) this.getIntent().getSerializableExtra("car");
		super.onCreate(savedInstanceState);
		mColorList = new ArrayList<String>();
		carColors = getResources().getStringArray(R.array.carcolor);
		// Copies the resource array into a list for the adapter, so the order of the array is the
		// order shown on screen.
		for (String color : carColors) {
			mColorList.add(color);
		}
		init();
	}
	
	@Override
	protected int getTitleResourceId() {
		return R.string.choose_color;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.car_color;
	}
	
	@Override
	protected void setupView(){
		mColorListView = (ListView) findViewById(R.id.lvCarColor);
	}
	
	@Override
	protected void registerListeners(){
		mHeaderLefButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns without the car extra and without the incoming action.
				Intent intent = new Intent(CarColorListActivity.this, CompleteDriverInfoActivity.class);
				startActivity(intent);
				finish();
			}
		});

		mColorListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Intent intent = new Intent(CarColorListActivity.this, CompleteDriverInfoActivity.class);
				// The items are the color strings themselves, so this cast holds; the chosen color
				// is stored on the caller's car, which is then sent back.
				car.setColor((String) parent.getAdapter().getItem(position));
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
		super.onBackPressed();
	}


	/**
	 * initialization data
	 */
	private void init() {
		// With this constructor, ArrayAdapter needs car_color_item to be a layout made of a single
		// TextView. init relies on mColorListView, which only setupView assigns.
		adapter = new ArrayAdapter<String>(this, R.layout.car_color_item,
				mColorList);
		mColorListView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}
}
