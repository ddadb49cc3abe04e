/*
 * Base adapter for paged lists: subclasses supply getView, while this class owns append, clear and
 * the count and item lookups over one shared list. Both mutators refresh the view at once.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base of the adapters of the refreshable lists. It keeps the caller's own list and changes it in
 * place, so a subclass or an activity that holds the same list sees every append and clear.
 */
public abstract class GenericRefreshableListAdapter extends BaseAdapter {

	protected Context context;
	private List list;

	public GenericRefreshableListAdapter(Context context, List list) {
		this.context = context;
		this.list = list;
	}

	/**
	 * Adds one page of rows after the rows already shown.
	 */
	public void append(List data) {
		list.addAll(data);
		notifyDataSetChanged();
	}

	public void clear() {
		list.clear();
		notifyDataSetChanged();
	}

	public List getList() {
		return list;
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
		// Ids are list positions, so a row's id changes after clear or when rows are inserted
		// ahead of it.
		return position;
	}
}
