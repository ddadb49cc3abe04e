/*
 * Shows saved routes, one row each, with start and end places, a go date or weekly schedule, an
 * optional return line and an unread badge. Every bind wires three listeners. A long press reveals
 * the delete button. A tap either hides that button or, with it hidden, zeroes the route's unread
 * count in RouteDao and opens StartOffActivity. The delete button starts a DeleteRouteTask and
 * removes the route from the list passed to the constructor at once, so the caller's list shrinks
 * in place.
 */
package com.dalredex.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.activity.StartOffActivity;
import com.dalredex.bean.Route;
import com.dalredex.dao.RouteDao;
import com.dalredex.task.DeleteRouteTask;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class RouteListAdapter extends GenericRefreshableListAdapter {
   private List<Route> list;
   private Activity context;

   public RouteListAdapter(Activity context, List<Route> list) {
      super(context, list);
      this.list = list;
      this.context = context;
   }

   public View getView(final int position, View view, ViewGroup viewGroup) {
      final Route route = list.get(position);
      Holder holder;
      if (view == null) {
         holder = new Holder();
         view = LayoutInflater.from(context).inflate(R.layout.route_list_item, null);
         assert view != null;
         holder.backDateView = (TextView) view.findViewById(R.id.tvBackDate);
         holder.tvBackDateTip = (TextView) view.findViewById(R.id.tvBackDateTip);
         holder.goDateView = (TextView) view.findViewById(R.id.tvGoDate);
         holder.routeView = (TextView) view.findViewById(R.id.tvRoute);
         holder.unread = (TextView) view.findViewById(R.id.tvUnread);
         holder.delete = (TextView) view.findViewById(R.id.btnDelete);
         view.setTag(holder);
      } else {
         holder = (Holder) view.getTag();
      }
      // Listeners are recreated on each bind and capture this copy, so a recycled row's listeners
      // act on the route and holder of its current position.
      final Holder finalHolder = holder;
      // Each bind starts with delete hidden, so a button revealed on one route does not carry over
      // when the row is reused for another.
      finalHolder.delete.setVisibility(View.GONE);
      view.setOnLongClickListener(new View.OnLongClickListener() {
         @Override
         public boolean onLongClick(View view) {
            // Returning true consumes the long press, so the click listener does not also fire for
            // the same touch.
            finalHolder.delete.setVisibility(View.VISIBLE);
            return true;
         }
      });
      view.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            // A tap while delete is showing only dismisses it; the route opens only on a tap with
            // the button hidden.
            if (finalHolder.delete.getVisibility() == View.VISIBLE)
               finalHolder.delete.setVisibility(View.GONE);
            else {
               final Intent intent = new Intent(RouteListAdapter.this.context, StartOffActivity.class);
               intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
               // Looked up through getItem when the tap happens; a null result does nothing.
               final Route item = (Route) getItem(position);
               if (item != null) {
                  // The unread count is cleared both in storage and on the in-memory item, so the
                  // Route sent in the intent carries zero and the badge stays hidden when the list
                  // is drawn again.
                  RouteDao.getInstance().updateRouteReadCount(0, item.getId());
                  item.setNewMessage(0);
                  intent.putExtra("route", item);
                  intent.setAction("route");
                  RouteListAdapter.this.context.startActivity(intent);
               }
            }
         }
      });
      holder.delete.setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View view) {
            finalHolder.delete.setVisibility(View.GONE);
            final Map<String, Object> param = new HashMap<String, Object>();
            // The row is removed and the list redrawn right away, without waiting for
            // DeleteRouteTask to report back.
            param.put(DalreDexConstants.PARAM_ID, route.getId());
            new DeleteRouteTask(RouteListAdapter.this.context).execute(param);
            list.remove(route);
            notifyDataSetChanged();
         }
      });
      String cycle = route.getCycle();
      String backTime = route.getBackTime();
      // A non-blank back time shows the return line as back date plus time; otherwise the line and
      // its label are both hidden.
      if (StringUtils.isNotBlank(backTime)) {
         holder.backDateView.setVisibility(View.VISIBLE);
         holder.backDateView.setVisibility(View.VISIBLE);
         holder.tvBackDateTip.setVisibility(View.VISIBLE);
         holder.backDateView.setText(String.format("%s  %s", route.getBackDate(), backTime));
      } else {
         holder.backDateView.setVisibility(View.GONE);
         holder.tvBackDateTip.setVisibility(View.GONE);
      }
      // cycle is a comma-separated list of indices into Route.Week. For example, "0,2" gives "周"
      // followed by the names of Week[0] and Week[2]. cycle must not be null here. A blank cycle
      // (a one-off route) keeps its back date.
      String[] split = cycle.split(",");
      Route.Week[] week = Route.Week.values();
      // For a recurring route the date part of the return line is replaced by the weekday list
      // while the back time stays. An entry that is not a number is logged and skipped, so "0,x"
      // yields a single weekday.
      if (StringUtils.isNotBlank(cycle)) {
         StringBuilder goDateStr = new StringBuilder("周");
         for (String dayIndex : split) {
            try {
               goDateStr.append(week[Integer.valueOf(dayIndex)].getName()).append(",");
            }catch (NumberFormatException e){
               LogUtil.e("", e.toString());
            }
         }
         // The substring drops the trailing comma. If every entry is skipped only "周" is left, and
         // substring(0, 0) gives an empty date part.
         holder.backDateView.setText(String.format("%s  %s", goDateStr.substring(0, goDateStr.length() - 1), backTime));
      }

      int newMessage = route.getNewMessage();
      // The badge appears only for a positive count; zero or a negative count hides it.
      if (newMessage > 0) {
         holder.unread.setVisibility(View.VISIBLE);
         holder.unread.setText(String.valueOf(newMessage));
      } else {
         holder.unread.setVisibility(View.GONE);
      }
      // A blank cycle shows the concrete go date and time. Otherwise the go line uses the same
      // weekday list as the return line, followed by the go time.
      if (StringUtils.isBlank(cycle)) {
         holder.goDateView.setText(String.format("%s  %s", route.getGoDate(), route.getGoTime()));
      } else {
         String[] split1 = cycle.split(",");
         Route.Week[] value = Route.Week.values();
         StringBuffer goDateStr = new StringBuffer("周");
         for (String dayIndex : split1) {
            // Every entry must be a valid index into Route.Week.values(); an out-of-range index
            // throws in either loop.
            goDateStr.append(value[Integer.valueOf(dayIndex)].getName()).append(",");
         }
         holder.goDateView.setText(String.format("%s  %s", goDateStr.substring(0, goDateStr.length() - 1), route.getGoTime()));
      }
      holder.routeView.setText(String.format("%s > %s", route.getStartPlace(), route.getEndPlace()));
      return view;
   }

   private class Holder {
      TextView backDateView;
      TextView tvBackDateTip;
      TextView goDateView;
      TextView routeView;
      TextView unread;
      TextView delete;
   }


}
