/*
 * Binds nearby users to rows showing nickname, signature, verified badge, gender icon, a rounded
 * distance and an avatar. Rows are recycled through a Holder tag and reuse one ImageLoader per
 * adapter. The avatar URL carries the login user's uid and session key, and the last DisplayImage
 * argument depends on whether the user is online. Gender and distance are written only for
 * recognised or positive values.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.NearlyFriend;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class NearlyFriendListAdapter extends GenericRefreshableListAdapter {

	private static final String TAG = "NearlyFriendListAdapter";
	private Context context;
	private List<NearlyFriend> list;
	private ImageLoader imageLoader;

	public NearlyFriendListAdapter(Context context, List<NearlyFriend> data) {
		super(context, data);
		this.list = data;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final NearlyFriend nearlyFriend = list.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.nearly_friend_list_item, null);

			holder.header = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			holder.gender = (ImageView) convertView
					.findViewById(R.id.imgGender);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.distance = (TextView) convertView
					.findViewById(R.id.tvDistance);
			holder.breast = (TextView) convertView.findViewById(R.id.tvBreast);
			/** v **/
			holder.v = (ImageView) convertView.findViewById(R.id.imgV);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.nickname.setText(nearlyFriend.getNickname());
		holder.breast.setText(nearlyFriend.getSignature());

		/** V **/
		if (nearlyFriend.getValidate() == 1) {
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}

		/** 性别 **/
		if (nearlyFriend.getGender() == 1) {
			holder.gender.setImageDrawable(context.getResources().getDrawable(
					R.drawable.boy));
		} else if (nearlyFriend.getGender() == 2) {
			holder.gender.setImageDrawable(context.getResources().getDrawable(
					R.drawable.girl));
		} else {
			holder.gender.setVisibility(View.GONE);
		}

		/** 距离 **/
		final float distance = nearlyFriend.getDistance();
		// Distance is written only when it is positive. Above 1000 it shows truncated kilometres,
		// e.g. 2500 gives "2 公里以内". At 1000 or less it shows whole metres, e.g. 1000 gives "1000
		// 米以内" and 350.8 gives "350 米以内".
		if (distance > 0) {
			if (distance > 1000) {
				// The cast binds before the division, so the float is truncated to int first and
				// then integer-divided by 1000.
				holder.distance.setText(String.format("%d 公里以内",
						(int) distance / 1000));
			} else {
				holder.distance.setText(String.format("%d 米以内",
						(int) (distance)));
			}
		}

		/** 显示头像 **/
		User loginUser = UserDao.getInstance().getLoginUser();
		String face = nearlyFriend.getFace();
		if (StringUtils.isNotBlank(face)) {
			// The URL is the host string, then the face path, then the login user's uid and
			// session key as query parameters.
			String imgUrl = context.getString(R.string.host).concat(face)
					.concat("?uid=")
					.concat(loginUser.getUid() + "&sessionkey=")
					.concat(loginUser.getSessionKey());
			LogUtil.i(TAG, "contace is " + imgUrl + "---" + holder.header);

			/** 头像是否显示灰色 **/
			if (nearlyFriend.getOnline() == 1) {
				imageLoader.DisplayImage(imgUrl, face, holder.header, false,
						false);
			} else {
				imageLoader.DisplayImage(imgUrl, face, holder.header, false,
						true);
			}
		} else {
			// A blank face path gets the placeholder image instead of a network load.
			holder.header.setImageResource(R.drawable.ept);
		}

		return convertView;
	}

	private class Holder {
		ImageView header;
		ImageView gender;
		ImageView v;
		TextView nickname;
		TextView breast;
		TextView distance;
	}
}
