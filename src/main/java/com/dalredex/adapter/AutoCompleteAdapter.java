/*
 * Feeds a place-input dropdown from a list the caller fills with search results through clear and
 * append. The filter does no matching of its own: it reports the current row count and refreshes,
 * so the dropdown always shows the list as it stands, capped at maxCount rows.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.dalredex.bean.Poi;

import java.util.List;

/**
 * 地点输入框的下拉提示：列表由百度地点检索的结果填入（clear/append），最多显示 maxCount 条。
 */
public class AutoCompleteAdapter extends BaseAdapter implements Filterable {

	private LayoutInflater inflater;
	private List<Poi> list;
	private int maxCount;

	private Filter filter = new Filter() {
		@Override
		protected FilterResults performFiltering(CharSequence constraint) {
			// 检索结果已按关键字返回，不再过滤，下拉项的位置与 getAllItems() 一致
			FilterResults results = new FilterResults();
			results.count = getCount();
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			notifyDataSetChanged();
		}

		@Override
		public CharSequence convertResultToString(Object resultValue) {
			// When a row is picked, the place name is the text put into the input field.
			return ((Poi) resultValue).getName();
		}
	};

	public AutoCompleteAdapter(Activity activity, List<Poi> list, int maxCount) {
		this.inflater = LayoutInflater.from(activity);
		this.list = list;
		this.maxCount = maxCount;
	}

	/**
	 * Neither append nor clear notifies; the change shows after the next filter pass publishes
	 * results or the caller calls notifyDataSetChanged.
	 */
	public void append(List<Poi> pois) {
		list.addAll(pois);
	}

	public void clear() {
		list.clear();
	}

	/**
	 * Returns the adapter's own list, so changes made through it show up in the dropdown.
	 */
	public List<Poi> getAllItems() {
		return list;
	}

	@Override
	public int getCount() {
		// Caps the rows shown: with 12 results and maxCount 10, positions 0 to 9 appear while
		// getAllItems still holds all 12.
		return Math.min(list.size(), maxCount);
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
		if (convertView == null) {
			convertView = inflater.inflate(android.R.layout.simple_dropdown_item_1line, parent, false);
		}
		((TextView) convertView).setText(list.get(position).getName());
		return convertView;
	}

	@Override
	public Filter getFilter() {
		return filter;
	}
}
