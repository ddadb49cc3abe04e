/*
 * Walks the city database in three levels. showLevel queries one table and fills the adapter with
 * names and the ids list with the matching row ids, so a tapped position maps back to its id. A
 * tap on a province or city goes one level down and keeps what is needed to go back and to save; a
 * tap on an area sends province, city and area through ModifyInformationTask and, on success,
 * returns to PersonalCenterActivity. Back climbs one level, and at the top returns too. The
 * database opened in setupView is closed in onDestroy.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.dalredex.R;
import com.dalredex.dao.DBManager;
import com.dalredex.task.ModifyInformationTask;
import com.dalredex.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Chooses the home area: a province, then one of its cities, then one of that city's areas, from
 * the city database that DBManager copies. The choice is saved to the profile, and the screen
 * returns to PersonalCenterActivity, which finished when it opened this one.
 */
public class CityChooseActivity extends BaseActivity {

	@ViewInject(id = R.id.lvCity)
	ListView mCityListView;

	private DBManager dbManager;
	private ArrayAdapter<String> mAdapter;
	/**
	 * Row ids kept parallel to the adapter's names, index for index; showLevel clears and refills
	 * both together.
	 */
	private List<Integer> ids = new ArrayList<Integer>();
	/**
	 * 0 lists the provinces, 1 the cities of the chosen province, 2 the areas of the chosen city.
	 */
	private int level;
	/**
	 * Kept so that back from the area level can list this province's cities again.
	 */
	private int provinceId;
	private String province;
	private String city;

	@Override
	protected void setupView() {
		super.setupView();
		dbManager = new DBManager(this);
		dbManager.openDatabase();
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		mCityListView.setAdapter(mAdapter);
		showLevel(0, 0);
	}

	/**
	 * parentId is ignored at level 0; at level 1 it is a province id and at level 2 a city id,
	 * bound as a query argument instead of being spliced into the SQL.
	 */
	private void showLevel(int level, int parentId) {
		this.level = level;
		Cursor cursor;
		if (level == 0) {
			cursor = dbManager.getDatabase().rawQuery("select id, name from province order by id", null);
		} else {
			cursor = dbManager.getDatabase().rawQuery(level == 1
					? "select id, name from city where province_id = ? order by id"
					: "select id, name from area where city_id = ? order by id", new String[] { String.valueOf(parentId) });
		}
		ids.clear();
		mAdapter.clear();
		while (cursor.moveToNext()) {
			ids.add(cursor.getInt(0));
			mAdapter.add(cursor.getString(1));
		}
		cursor.close();
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mCityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = mAdapter.getItem(position);
				if (level == 0) {
					province = name;
					provinceId = ids.get(position);
					showLevel(1, provinceId);
				} else if (level == 1) {
					city = name;
					// The city id is not kept; back from level 2 goes to the city list of
					// provinceId instead.
					showLevel(2, ids.get(position));
				} else {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put("province", province);
					params.put("city", city);
					params.put("area", name);
					// level stays 2 while the save runs, and only onSucceed leaves the screen.
					new ModifyInformationTask(CityChooseActivity.this) {
						@Override
						protected void onSucceed(TaskResult<Void> result) {
							super.onSucceed(result);
							backToPersonalCenter();
						}
					}.execute(params);
				}
			}
		});
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Back steps up one level, and only the province list leaves the screen.
		if (level == 2) {
			showLevel(1, provinceId);
		} else if (level == 1) {
			showLevel(0, 0);
		} else {
			backToPersonalCenter();
		}
	}

	private void backToPersonalCenter() {
		startActivity(new Intent(this, PersonalCenterActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		finish();
	}

	@Override
	protected void onDestroy() {
		dbManager.closeDatabase();
		super.onDestroy();
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_home;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.city_choose;
	}
}
