/*
 * Binds ride orders to rows showing the route, departure date and time, passenger count, fare,
 * payment kind, an unread-message marker and a coloured status label. The list type given at
 * construction decides which controls a row shows. For ride requests, the cancel button becomes an
 * accept button whose text and enabled state follow both the order status and the ride status.
 * Accepting sends the ride id through AcceptOrderTask. On success it removes the ride from the
 * list, opens the driver's order detail map and finishes the hosting activity.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.bean.RideInfo;
import com.dalredex.task.AcceptOrderTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class OrderListAdapter extends GenericRefreshableListAdapter {

	private List<RideInfo> list;
	/**
	 * Kept as an Activity rather than a plain Context, so the accept flow can both start a new
	 * screen and finish this one.
	 */
	private Activity activity;
	/**
	 * Fixed for the adapter's lifetime and checked on every bind to choose which controls the rows
	 * show.
	 */
	private RideInfo.Type type;

	public OrderListAdapter(Activity context, List<RideInfo> data, RideInfo.Type type) {
		super(context, data);
		this.list = data;
		this.type = type;
		this.activity = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final RideInfo rideInfo = list.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(activity).inflate(
					R.layout.order_list_item, null);

			holder.header = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			holder.unRead = (ImageView) convertView
					.findViewById(R.id.imgUnread);
			holder.start = (TextView) convertView.findViewById(R.id.tvStart);
			holder.end = (TextView) convertView.findViewById(R.id.tvEnd);
			holder.goDateTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.money = (TextView) convertView.findViewById(R.id.tvMoney);
			holder.person = (TextView) convertView.findViewById(R.id.tvPerson);
			holder.cancel = (Button) convertView.findViewById(R.id.btnCancel);
			holder.status = (TextView) convertView.findViewById(R.id.imgStatus);
			holder.payType = (TextView) convertView
					.findViewById(R.id.tvPayType);
			holder.fLImgHeader = (FrameLayout) convertView.findViewById(R.id.fLImgHeader);
			holder.v = (ImageView) convertView.findViewById(R.id.imgV);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.start.setText("从" + rideInfo.getStartPlace());
		holder.end.setText("到" + rideInfo.getEndPlace());
		holder.goDateTime.setText(String.format("%s  %s", rideInfo.getGodate(),
				rideInfo.getGotime()));

		holder.person.setText(String.valueOf(rideInfo.getPersons()) + "人");

		// Status values are compared with enum ordinals, so getStatus() must hold a
		// RideInfo.Status ordinal. Either closed state shows green "订单完成" and disables the button.
		// Either default state shows deep yellow "  未完成  " and enables it.
		if (rideInfo.getStatus() == RideInfo.Status.PassengerClosed.ordinal()
				|| rideInfo.getStatus() == RideInfo.Status.DriverClosed
						.ordinal()) {
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.green));
			holder.status.setText("订单完成");
			holder.cancel.setEnabled(false);
		} else if (rideInfo.getStatus() == RideInfo.Status.DriverDefault
				.ordinal()
				|| rideInfo.getStatus() == RideInfo.Status.PassengerDefault
						.ordinal()) {

			holder.cancel.setEnabled(true);
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.deep_yellow));
			holder.status.setText("  未完成  ");
			
			LogUtil.i("----", String.format("%s",rideInfo));
		} else if (rideInfo.getStatus() == RideInfo.Status.Cancel.ordinal()) {
			// Cancel shows a grey label and Execution a red one; the button's enabled state is
			// left as it was.
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.gray));
			holder.status.setText("  已取消  ");
		} else if (rideInfo.getStatus() == RideInfo.Status.Execution.ordinal()) {
			holder.status.setBackgroundColor(context.getResources().getColor(
					R.color.red));
			holder.status.setText("等待上车");
		}

		// A true offline-pay flag means cash; otherwise the ride counts as prepaid online.
		if (rideInfo.isOfflinepay()) {
			holder.payType.setText("现金支付");
		} else {
			holder.payType.setText("已网上预付");
		}

		if (rideInfo.getNewMsg() > 0) {
			holder.unRead.setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE keeps the marker's space, so the row layout does not shift between read
			// and unread orders.
			holder.unRead.setVisibility(View.INVISIBLE);
		}

		// Sending, and any type matched by none of these checks, hide the button. All also hides
		// the status label.
		if (type.ordinal() == RideInfo.Type.Sending.ordinal()) {
			holder.cancel.setVisibility(View.GONE);
		} else if (type.ordinal() == RideInfo.Type.All.ordinal()) {
			holder.cancel.setVisibility(View.GONE);
			holder.status.setVisibility(View.GONE);
		} else if (type.ordinal() == RideInfo.Type.RideRequest.ordinal()) {
			
			holder.fLImgHeader.setVisibility(View.VISIBLE);
			
			// The button is reset to visible, enabled, accept text and default background on every
			// bind, because a recycled row may still carry another ride's disabled state.
			holder.cancel.setVisibility(View.VISIBLE);
			holder.cancel.setText("接受搭车");
			holder.cancel.setEnabled(true);
			holder.cancel.setBackgroundDrawable(activity.getResources()
					.getDrawable(R.drawable.button_bg));

			// getOrderStatus() must be a valid Status ordinal; any value outside 0 to
			// values().length - 1 throws ArrayIndexOutOfBoundsException. Only a closed or taken
			// request disables the button.
			RideInfo.Status orderStatus = RideInfo.Status.values()[rideInfo.getOrderStatus()];
			if (orderStatus == RideInfo.Status.PassengerClosed || orderStatus == RideInfo.Status.Execution) {
				if (orderStatus == RideInfo.Status.PassengerClosed) {
					holder.cancel.setText("乘客取消了搭车请求");
				} else if (orderStatus == RideInfo.Status.Execution) {
					holder.cancel.setText("已被搭乘走了");
				}
				holder.cancel.setEnabled(false);
			}

			// The ride's own status is checked after the order status and can override the text
			// from the order-status check. Cancel, or any status ordinal above 1, disables the
			// button and also makes the whole row unclickable.
			if (rideInfo.getStatus() == RideInfo.Status.Cancel.ordinal()) {
				holder.cancel.setEnabled(false);
				convertView.setClickable(false);
				holder.cancel.setText("乘客取消了搭车请求");
			} else if (rideInfo.getStatus() > 1) {
				holder.cancel.setText("已被搭乘走了");
				convertView.setClickable(false);
				holder.cancel.setEnabled(false);
			}

			// A new listener is attached on every bind so it captures this row's rideInfo. It
			// stays attached when the button is disabled, but a disabled button does not deliver
			// clicks.
			holder.cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					HashMap<String, Object> param = new HashMap<String, Object>();
					// The accept request carries only the ride id, under PARAM_ID.
					param.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
					// 确认搭乘接口
					new AcceptOrderTask(activity) {

						@Override
						protected void onSucceed(TaskResult<Void> result) {
							// The superclass success handling runs first, and only then does the
							// navigation below happen.
							super.onSucceed(result);

							/** 跳转订单详情 **/
							Intent intent = new Intent(activity,
									DriverOrderDetailMapActivity.class);
							// The detail screen receives the ride id, the action
							// "fromDriverOrderList" and the status that rideInfo holds when the
							// task succeeds.
							intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
							intent.putExtra("rideInfoId", rideInfo.getRid());
							intent.setAction("fromDriverOrderList");
							intent.putExtra("rideInfoStatus",
									rideInfo.getStatus());
							// Removal is wrapped so that a failure is only logged under the
							// GenericTask tag and the screen change still goes ahead.
							try {
								list.remove(rideInfo);
							} catch (Exception e) {
								LogUtil.e("GenericTask", e.toString());
							}
							// The list activity finishes right after it starts the detail screen,
							// so it leaves the back stack.
							activity.startActivity(intent);
							activity.finish();

						}

					}.execute(new Map[] { param });
				}
			});
			// For requests the status label is hidden, and the button text alone shows the state.
			holder.status.setVisibility(View.GONE);
		} else {

			holder.cancel.setVisibility(View.GONE);
		}

		/** V **/
		if (rideInfo.getPassengerInfo().getValidate() == 1) {
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}

		String face = rideInfo.getPassengerInfo().getFace();
		if (StringUtils.isNotBlank(face)) {
		}

		// The fare is shown as its raw value followed by "元".
		holder.money.setText(rideInfo.getMoney() + "元");

		return convertView;
	}

	private class Holder {
		ImageView header;
		ImageView unRead;
		FrameLayout fLImgHeader;
		ImageView v;
		TextView end;
		TextView start;
		TextView goDateTime;
		TextView person;
		TextView money;
		TextView status;
		TextView payType;
		Button cancel;
	}
}
