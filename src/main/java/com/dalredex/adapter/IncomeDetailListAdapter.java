/*
 * Binds income and expense records to rows that show a signed amount, the creation time and the
 * type name. Rows are recycled through a Holder tag. The sign comes only from the record's type,
 * not from the sign of the amount.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.IncomeExpensesDetail;
import com.dalredex.utils.DalreDexConstants;

import java.sql.Date;
import java.util.Calendar;
import java.util.List;

public class IncomeDetailListAdapter extends GenericRefreshableListAdapter {

	private Activity context;
	private List<IncomeExpensesDetail> list;

	public IncomeDetailListAdapter(Activity context,
			List<IncomeExpensesDetail> data) {
		super(context, data);
		this.list = data;
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final IncomeExpensesDetail incomeExpensesDetail = list.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.income_detail_list_item, null);

			holder.money = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.date = (TextView) convertView.findViewById(R.id.tvDate);
			holder.type = (TextView) convertView.findViewById(R.id.tvType);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		// Charge, Earn and System count as income and get a "+" prefix. Every other type gets "-",
		// e.g. money 30 of another type shows "-30". The money value is printed as it stands, so a
		// negative value would show two signs.
		if (incomeExpensesDetail.getType()
				.equals(IncomeExpensesDetail.Type.Charge)
				|| incomeExpensesDetail.getType().equals(
						IncomeExpensesDetail.Type.Earn)
				|| incomeExpensesDetail.getType().equals(
						IncomeExpensesDetail.Type.System)) {
			holder.money.setText("+" + incomeExpensesDetail.getMoney());
		} else {
			holder.money.setText("-" + incomeExpensesDetail.getMoney());
		}

		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(incomeExpensesDetail.getCreateTime());
		// getCreateTime() is treated as seconds and scaled to milliseconds; java.sql.Date extends
		// java.util.Date, so the shared formatter accepts it.
		holder.date
				.setText(DalreDexConstants.DF_yyyy_MM_dd_HH_SS.format(new Date(
						incomeExpensesDetail.getCreateTime() * 1000l)));
		// The row shows the display name the Type enum supplies.
		holder.type.setText(incomeExpensesDetail.getType().getName());

		return convertView;
	}

	class Holder {
		TextView date;
		TextView money;
		TextView type;
	}
}
