/*
 * Binds users who left an impression to rows showing nickname, impression text, date, a rating, a
 * verified badge and an avatar. Rows are recycled through a Holder tag. Each getView call writes
 * every one of those views, on both branches of every check, so nothing from a row's previous user
 * remains.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class ImpressionListAdapter extends GenericRefreshableListAdapter {

	private static final String TAG = "ImpressionListAdapter";
	private Context context;
	private List<User> list;
	private ImageLoader imageLoader;

	public ImpressionListAdapter(Context context, List<User> data) {
		super(context, data);
		this.list = data;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		final User user = list.get(position);

		Holder holder = null;
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.impression_list_item, null);

			holder.header = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.impression = (TextView) convertView
					.findViewById(R.id.tvImpression);
			holder.time = (TextView) convertView.findViewById(R.id.tvTime);
			holder.ratingBar = (RatingBar) convertView
					.findViewById(R.id.rbAssess);

			holder.v = (ImageView) convertView.findViewById(R.id.imgV);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}

		holder.nickname.setText(user.getNickname());
		holder.impression.setText(user.getImpression());
		// getDateline() is in seconds and is scaled by 1000L to milliseconds before being
		// formatted to day precision, e.g. 86400 becomes 86400000.
		holder.time.setText(DalreDexConstants.DF_yyyy_MM_dd.format(new Date(user
				.getDateline() * 1000l)));
		// The score is passed as raw progress, so how many stars it fills depends on the
		// RatingBar's maximum and step size set in the layout.
		holder.ratingBar.setProgress(user.getScore());

		/** V **/
		if (user.getValidate() == 1) {
			// Only a validate value of 1 shows the badge; any other value hides it.
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}

		/** 显示头像 **/
		User loginUser = UserDao.getInstance().getLoginUser();
		// The login user's uid and session key are appended as query parameters, so every avatar
		// request carries the session. Unlike the friend list, the face path is used unchanged.
		String face = user.getFace();
		if (StringUtils.isNotBlank(face)) {
			String imgUrl = context.getString(R.string.host).concat(face)
					.concat("?uid=")
					.concat(loginUser.getUid() + "&sessionkey=")
					.concat(loginUser.getSessionKey());
			LogUtil.i(TAG, "contace is " + imgUrl + "---" + holder.header);
			imageLoader.DisplayImage(imgUrl, face, holder.header, false, false);
		} else {
			// A blank face path falls back to the placeholder image.
			holder.header.setImageResource(R.drawable.ept);
		}

		return convertView;
	}

	private class Holder {
		ImageView header;
		TextView nickname;
		TextView impression;
		TextView time;
		RatingBar ratingBar;
		ImageView v;
	}
}
