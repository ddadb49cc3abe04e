/*
 * Lists car brands for a picker, drawing a letter header above the first brand of each run of
 * equal index values. The headers only group correctly when the list is sorted by index.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.CarBrand;

import java.util.List;

/**
 * 车辆品牌列表：品牌按首字母分组排列，每组第一项上方显示该字母。
 */
public class CarBrandAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private List<CarBrand> list;

	public CarBrandAdapter(Context context, List<CarBrand> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The Holder kept in the row's tag caches both TextViews, so recycled rows skip
		// findViewById.
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.car_brand_item, parent, false);
			holder = new Holder();
			holder.letter = (TextView) convertView.findViewById(R.id.tvLetter);
			holder.name = (TextView) convertView.findViewById(R.id.tvName);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		String index = list.get(position).getIndex();
		// 与上一项首字母不同时为新的一组
		if (position == 0 || !index.equals(list.get(position - 1).getIndex())) {
			holder.letter.setText(index);
			holder.letter.setVisibility(View.VISIBLE);
		} else {
			holder.letter.setVisibility(View.GONE);
		}
		holder.name.setText(list.get(position).getName());
		return convertView;
	}

	private class Holder {
		TextView letter;
		TextView name;
	}
}
