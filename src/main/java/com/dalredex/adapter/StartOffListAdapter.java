/*
 * Lists ride requests for a driver, showing start and end places, date and time, seat count, fare,
 * payment kind and two buttons whose labels and enabled state follow the ride's status. The status
 * is found by using getStatus as an ordinal into RideInfo.Status. The check button stores the ride
 * in TempBeanHolder and opens DriverOrderDetailMapActivity. The accept button runs
 * AcceptOrderTask, and both its success and failure handlers delete the ride from RideInfoDao and
 * remove it from the list given to the constructor. On success the hosting activity starts the
 * detail map activity and finishes itself.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.activity.DriverOrderDetailMapActivity;
import com.dalredex.bean.RideInfo;
import com.dalredex.dao.RideInfoDao;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.AcceptOrderTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StartOffListAdapter extends GenericRefreshableListAdapter {
    private List<RideInfo> list;
    /**
     * Hosting screen, used to inflate rows, start the detail activity and be finished once a ride
     * is accepted.
     */
    private Activity activity;

    public StartOffListAdapter(Activity context, List<RideInfo> list) {
        super(context, list);
        this.list = list;
        this.activity = context;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        final RideInfo rideInfo = list.get(position);
        Holder holder;
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(activity).inflate(R.layout.start_off_list_item, null);
            holder.start = (TextView) view.findViewById(R.id.tvStart);
            holder.end = (TextView) view.findViewById(R.id.tvEnd);
            holder.goDateTime = (TextView) view.findViewById(R.id.tvTime);
            holder.money = (TextView) view.findViewById(R.id.tvMoney);
            holder.person = (TextView) view.findViewById(R.id.tvPerson);
            holder.payType = (TextView) view.findViewById(R.id.tvPayType);
            holder.cancel = (Button) view.findViewById(R.id.btnCancel);
            holder.check = (Button) view.findViewById(R.id.btnCheck);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.start.setText("从" + rideInfo.getStartPlace());
        holder.end.setText("到" + rideInfo.getEndPlace());
        holder.goDateTime.setText(String.format("%s  %s", rideInfo.getGodate(), rideInfo.getGotime()));
        holder.person.setText(String.valueOf(rideInfo.getPersons()) + "人");
        // getStatus must lie between 0 and values().length - 1; a value outside that range throws
        // here.
        final RideInfo.Status status = RideInfo.Status.values()[rideInfo.getStatus()];
        if (status != null) {
            if (status.equals(RideInfo.Status.PassengerClosed) || status.equals(RideInfo.Status.DriverClosed)) {
                holder.cancel.setEnabled(false);
            } else if (status.equals(RideInfo.Status.DriverDefault) || status.equals(RideInfo.Status.PassengerDefault)) {
                holder.cancel.setEnabled(true);
            }
            // Offline pay shows the cash label; any other ride shows the paid-online label.
            if (rideInfo.isOfflinepay()) {
                holder.payType.setText("现金支付");
            } else {
                holder.payType.setText("已网上预付");
            }
            // Each bind first resets the accept button's label, visibility, enabled state and
            // background, so a recycled row drops the state set for its previous ride; the status
            // branch below then narrows it. Any status not handled there keeps this enabled accept
            // button.
            holder.cancel.setVisibility(View.VISIBLE);
            holder.cancel.setText("接受搭车");
            holder.check.setEnabled(true);
            holder.cancel.setEnabled(true);
            holder.cancel.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.button_bg));


            if (status != null) {
                // Closed and default statuses both disable the button under the same already-taken
                // label.
                if (status.equals(RideInfo.Status.PassengerClosed) || status.equals(RideInfo.Status.DriverClosed)) {
                    holder.cancel.setText("已被搭乘走了");
                    holder.cancel.setEnabled(false);
                } else if (status.equals(RideInfo.Status.DriverDefault) || status.equals(RideInfo.Status.PassengerDefault)) {
                    holder.cancel.setText("已被搭乘走了");
                    holder.cancel.setEnabled(false);
                } else if (status.equals(RideInfo.Status.Execution)) {
                    holder.cancel.setEnabled(false);
                    if (rideInfo.getDriverId() == UserDao.getInstance().getLoginUser().getUid()) {
                        holder.cancel.setText("我接受的搭车");
                        holder.check.setEnabled(true);
                    } else
                        holder.cancel.setText("已被搭乘走了");
                } else if (status.equals(RideInfo.Status.Cancel)) {
                    // A cancelled ride also makes the whole row non-clickable.
                    holder.cancel.setEnabled(false);
                    view.setClickable(false);
                    holder.cancel.setText("乘客已取消搭车");
                }
                // Listeners are reattached on each bind so they capture this row's rideInfo and
                // bind-time status.
                holder.check.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The ride goes into TempBeanHolder before the activity starts, its rid
                        // travels in the intent, and the action is fromDriverStartOff.
                        TempBeanHolder.setRideInfo(rideInfo);
                        Intent intent = new Intent(activity, DriverOrderDetailMapActivity.class);
                        intent.putExtra("rideInfoId", rideInfo.getRid());
                        intent.setAction("fromDriverStartOff");
                        activity.startActivity(intent);
                    }
                });
                holder.cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        final Map<String, Object> param = new HashMap<String, Object>();
                        param.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
                        // AcceptOrderTask is subclassed inline so its result handlers can update
                        // this adapter; each override calls super first.
                        new AcceptOrderTask(activity) {
                            @Override
                            protected void onException(ErrorCode error) {
                                // On failure the ride is dropped from local storage and from the
                                // list, and the list is redrawn.
                                super.onException(error);
                                RideInfoDao.getInstance().deleteRideInfo(rideInfo.getRid());
                                try {
                                    // An exception from remove is only logged, so the redraw below
                                    // still runs.
                                    list.remove(rideInfo);
                                } catch (Exception e) {
                                    LogUtil.e("GenericTask", e.toString());
                                }
                                notifyDataSetChanged();
                            }

                            @Override
                            protected void onSucceed(TaskResult<Void> result) {
                                super.onSucceed(result);
                                // On success the ride is also deleted from storage. The intent
                                // carries its rid and the status captured at bind time, i.e. the
                                // status before acceptance; setStatus changes only the in-memory
                                // object.
                                RideInfoDao.getInstance().deleteRideInfo(rideInfo.getRid());
                                Intent intent = new Intent(activity, DriverOrderDetailMapActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("rideInfoId", rideInfo.getRid());
                                intent.setAction("fromDriverOrderList");
                                intent.putExtra("rideInfoStatus", status);
                                rideInfo.setStatus(RideInfo.Status.Execution.ordinal());
                                try {
                                    // No redraw follows, unlike the failure path, because the
                                    // activity is finished right after starting the detail screen.
                                    list.remove(rideInfo);
                                } catch (Exception e) {
                                    LogUtil.e("GenericTask", e.toString());
                                }
                                activity.startActivity(intent);
                                activity.finish();
                            }
                        }.execute(param);
                    }
                });
            }
            // The fare is shown with a currency suffix, and only when a status was found.
            holder.money.setText(rideInfo.getMoney() + "元");
        }
        return view;
    }

    private class Holder {
        TextView start;
        TextView end;
        TextView goDateTime;
        TextView money;
        TextView person;
        TextView payType;
        Button cancel;
        Button check;
    }


}
