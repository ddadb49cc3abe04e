/*
 * Binds gift records to rows that show the gift content, an owner line that appears only when an
 * owner is set, and the drop time. Rows are recycled through a Holder tag, and each bind rewrites
 * every field.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.Gift;
import com.dalredex.utils.DalreDexConstants;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class GiftListAdapter extends GenericRefreshableListAdapter {

	private Activity context;
	private List<Gift> list;

	public GiftListAdapter(Activity context, List<Gift> data) {
		super(context, data);
		this.list = data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final Gift gift = list.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.gift_list_item, null);

			holder.content = (TextView) convertView
					.findViewById(R.id.tvContent);

			holder.owner = (TextView) convertView.findViewById(R.id.tvOwner);
			holder.sendTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ownerTip = (TextView) convertView
					.findViewById(R.id.tvOwnerTip);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.content.setText(gift.getContent());

		String owner = gift.getOwner();
		// A blank owner hides both the label and the name. A non-blank one must set them visible
		// again, because a recycled row may have had them hidden.
		if (StringUtils.isNotBlank(owner)) {
			holder.owner.setText(owner);
			holder.ownerTip.setVisibility(View.VISIBLE);
			holder.owner.setVisibility(View.VISIBLE);
		} else {
			holder.ownerTip.setVisibility(View.GONE);
			holder.owner.setVisibility(View.GONE);
		}

		// getOpen() is in seconds; the 1000L factor gives milliseconds in long arithmetic, e.g. 5
		// becomes 5000, and the result is formatted to the hour.
		holder.sendTime.setText("礼包掉落时间"
				+ DalreDexConstants.DF_yyyy_MM_dd_HH.format(new Date(gift.getOpen() * 1000l)));

		return convertView;
	}

	private class Holder {
		TextView content;
		TextView ownerTip;
		TextView owner;
		TextView sendTime;
	}
}
