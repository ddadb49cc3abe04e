/*
 * Lists routes offered for the passenger's trip, one row each, with vehicle class, departure time,
 * destination, nickname, gender icon, verification badge, avatar and the straight-line distance
 * from the driver's start to the passenger's start. The passenger's start is read from the
 * RideInfo held in TempBeanHolder, so that holder must be filled before rows are bound. Avatars
 * are requested through ImageLoader with the logged-in user's uid and session key in the query
 * string, and the last flag passed to DisplayImage depends on whether the driver is online.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mapapi.utils.DistanceUtil;
import com.baidu.platform.comapi.basestruct.GeoPoint;
import com.dalredex.R;
import com.dalredex.bean.SameWayRoute;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.TempBeanHolder;

import java.text.DecimalFormat;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class SameWayListAdapter extends GenericRefreshableListAdapter {
   private List<SameWayRoute> list;
   private Context context;

   public SameWayListAdapter(Context context, List<SameWayRoute> list) {
      super(context, list);
      this.list = list;
      this.context = context;
   }

   public View getView(int position, View view, ViewGroup viewGroup) {
      final SameWayRoute sameWayRoute = list.get(position);
      Holder holder;
      if (view == null) {
         holder = new Holder();
         view = LayoutInflater.from(context).inflate(R.layout.same_way_list_item, null);
         holder.imgGender = (ImageView) view.findViewById(R.id.imgGender);
         holder.imgHeader = (ImageView) view.findViewById(R.id.imgHeader);
         holder.imgV = (ImageView) view.findViewById(R.id.imgV);
         holder.tvCarType = (TextView) view.findViewById(R.id.tvCarType);
         holder.tvDistance = (TextView) view.findViewById(R.id.tvDistance);
         holder.tvNickname = (TextView) view.findViewById(R.id.tvNickName);
         holder.tvTime = (TextView) view.findViewById(R.id.tvTime);
         holder.tvTo = (TextView) view.findViewById(R.id.tvTo);
         view.setTag(holder);
      } else {
         holder = (Holder) view.getTag();
      }

      holder.tvCarType.setText(sameWayRoute.getClzss());
      holder.tvTime.setText(String.format(" 约%s上车出发", sameWayRoute.getGotime()));

      // TempBeanHolder.getRideInfo must return a ride while rows are bound; its first coordinate
      // pair is taken as the passenger's start.
      double passengerStartLat = TempBeanHolder.getRideInfo().getLat1();
      double passengerStartLong = TempBeanHolder.getRideInfo().getLon1();
      double driverStartLat = sameWayRoute.getLatitude();
      double driverStartLong = sameWayRoute.getLongitude();
      // Degrees are scaled to microdegrees as GeoPoint takes them and truncated toward zero:
      // 31.2345678 becomes 31234567.
      GeoPoint driverPoint = new GeoPoint((int) (driverStartLat * 1E6), (int) (driverStartLong * 1E6));
      GeoPoint passengerPoint = new GeoPoint((int) (passengerStartLat * 1E6), (int) (passengerStartLong * 1E6));
      // A zero coordinate counts as unknown, and the distance line is hidden unless both points
      // have non-zero latitude and longitude. The driver is checked after conversion, so a driver
      // coordinate smaller than 0.000001 in size also counts as zero.
      if (passengerStartLat != 0 && passengerStartLong != 0 && driverPoint.getLatitudeE6() != 0 && driverPoint.getLongitudeE6() != 0) {
         double distance = DistanceUtil.getDistance(driverPoint, passengerPoint);
         DecimalFormat df = new DecimalFormat();
         df.applyPattern("#0.0");
         // Above 1000 metres the distance is shown in kilometres with one decimal, e.g. 2360 gives
         // "2.4"; up to and including 1000 it is shown in metres, e.g. "1000.0".
         if (distance > 1000) {
            holder.tvDistance.setText(String.format(" 距离您大约%s公里", df.format(distance / 1000)));
         } else {
            holder.tvDistance.setText(String.format(" 距离您大约%s米", df.format(distance)));
         }

         // Visibility is set in both branches because a recycled row keeps the state of the route
         // it showed before.
         holder.tvDistance.setVisibility(View.VISIBLE);
      } else {
         holder.tvDistance.setVisibility(View.GONE);
      }
      if (StringUtils.isNotBlank(sameWayRoute.getFace())) {
         // getLoginUser must return a user here, since its uid and session key go into the avatar
         // URL.
         final User user = UserDao.getInstance().getLoginUser();
         String face = sameWayRoute.getFace();
         if (StringUtils.isNotBlank(face)) {
            String imgUrl = context.getString(R.string.host).concat(face).concat("?uid=").concat(user.getUid() + "&sessionkey=").concat(user.getSessionKey());

            // A loader is built for each bound row that has an avatar, rather than held in a
            // field.
            ImageLoader imageLoader = new ImageLoader(context);
            // Online status 1 passes false as the last flag; any other status passes true.
            if (sameWayRoute.getOnline() == 1) {
               imageLoader.DisplayImage(imgUrl, face, holder.imgHeader, false, false);
            } else {
               imageLoader.DisplayImage(imgUrl, face, holder.imgHeader, false, true);
            }

         }
      } else {
         holder.imgHeader.setImageResource(R.drawable.ept);
      }

      holder.tvNickname.setText(sameWayRoute.getNickname());
      holder.tvTo.setText(" " + sameWayRoute.getTo());
      // The icon is made visible first so a recycled row whose icon was hidden shows it again for
      // a known gender.
      holder.imgGender.setVisibility(View.VISIBLE);
      // Gender 1 and 2 pick the boy and girl icons; any other value hides the icon.
      if (sameWayRoute.getGender() == 1) {
         holder.imgGender.setImageResource(R.drawable.boy);
      } else if (sameWayRoute.getGender() == 2) {
         holder.imgGender.setImageResource(R.drawable.girl);
      } else {
         holder.imgGender.setVisibility(View.GONE);
      }
      // Only validate 1 shows imgV; any other value hides it.
      if (sameWayRoute.getValidate() == 1) {
         holder.imgV.setVisibility(View.VISIBLE);
      } else {
         holder.imgV.setVisibility(View.GONE);
      }

      return view;
   }

   private class Holder {
      ImageView imgGender;
      ImageView imgHeader;
      ImageView imgV;
      TextView tvCarType;
      TextView tvDistance;
      TextView tvNickname;
      TextView tvTime;
      TextView tvTo;
   }

}
