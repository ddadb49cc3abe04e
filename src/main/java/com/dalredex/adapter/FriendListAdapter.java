/*
 * Binds a list of friends to rows that show nickname, signature, a verified badge and an avatar
 * fetched over the network. Each getView call reuses a recycled row through its Holder tag, then
 * reattaches the row's listeners so they capture the user now at that position. A tap opens a chat
 * with that user unless the row's delete button is showing. A long press toggles that button.
 * Pressing it sends a delete request and removes the user from the list at once.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.activity.ChattingActivity;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.task.DeleteFriendTask;
import com.dalredex.utils.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class FriendListAdapter extends GenericRefreshableListAdapter {

	private static final String TAG = "FriendListAdapter";
	private Context context;
	/**
	 * The same list object is handed to the superclass constructor, and the delete handler removes
	 * entries from it directly.
	 */
	private List<User> list;
	private ImageLoader imageLoader;

	public FriendListAdapter(Context context, List<User> data) {
		super(context, data);
		this.list = data;
		this.context = context;
		imageLoader = new ImageLoader(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final User user = list.get(position);

		Holder holder = null;
		// Only a fresh row is inflated and searched with findViewById; the Holder kept as its tag
		// lets later calls for a recycled row skip both steps.
		if (convertView == null) {
			holder = new Holder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.friend_list_item, null);

			holder.header = (ImageView) convertView
					.findViewById(R.id.imgHeader);
			holder.nickname = (TextView) convertView
					.findViewById(R.id.tvNickName);
			holder.delete = (TextView) convertView.findViewById(R.id.btnDelete);
			holder.breast = (TextView) convertView.findViewById(R.id.tvBreast);

			/** v **/
			holder.v = (ImageView) convertView.findViewById(R.id.imgV);

			convertView.setTag(holder);

		} else {
			holder = (Holder) convertView.getTag();
		}

		// A recycled row starts with its delete button hidden.
		holder.delete.setVisibility(View.GONE);
		// holder is assigned on two paths, so the anonymous listeners below read it through this
		// final copy.
		final Holder finalHolder = holder;
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// While the delete button is showing, a tap only hides it, so dismissing the
				// button never also opens a chat.
				if (finalHolder.delete.getVisibility() == View.VISIBLE) {
					finalHolder.delete.setVisibility(View.GONE);
				} else {
					Intent intent = new Intent(context, ChattingActivity.class);
					intent.putExtra("chatName", user.getNickname());
					intent.putExtra("chatFriendId", user.getUid());
					intent.putExtra("chatValidate", user.getValidate());
					intent.putExtra("chatFace", user.getFace());
					context.startActivity(intent);
				}
			}
		});

		holder.nickname.setText(user.getNickname());
		holder.breast.setText(user.getSignature());

		convertView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				if (finalHolder.delete.getVisibility() == View.VISIBLE) {
					finalHolder.delete.setVisibility(View.GONE);
				} else {
					finalHolder.delete.setVisibility(View.VISIBLE);
				}
				// Returning true consumes the long press, so the row's click listener does not
				// also fire for it.
				return true;
			}
		});

		holder.delete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finalHolder.delete.setVisibility(View.GONE);

				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("buddyid", user.getUid());

				// The request runs as an async task with buddyid set to the friend's uid; the next
				// two lines drop the row without waiting for its result.
				new DeleteFriendTask(context).execute(new Map[] { param });

				list.remove(user);
				notifyDataSetChanged();
			}
		});

		/** V **/
		if (user.getValidate() == 1) {
			holder.v.setVisibility(View.VISIBLE);
		} else {
			holder.v.setVisibility(View.GONE);
		}

		/** 显示头像 **/
		User loginUser = UserDao.getInstance().getLoginUser();
		String face = user.getFace();
		if (StringUtils.isNotBlank(face)) {

			// 好友列表用大图
			face = face.replace("_s", "_b");

			// The URL is the host string, then the face path with every "_s" already replaced by
			// "_b", then the login user's uid and session key as query parameters, e.g.
			// "/p/a_s.jpg" becomes host + "/p/a_b.jpg?uid=7&sessionkey=k".
			String imgUrl = context.getString(R.string.host).concat(face)
					.concat("?uid=")
					.concat(loginUser.getUid() + "&sessionkey=")
					.concat(loginUser.getSessionKey());
			LogUtil.i(TAG, "contace is " + imgUrl + "---" + holder.header);
			imageLoader.DisplayImage(imgUrl, face, holder.header, false, false);
		} else {
			// A blank face path gets the built-in placeholder, which also replaces any avatar left
			// over from a recycled row.
			holder.header.setImageResource(R.drawable.ept);
		}

		return convertView;
	}

	private class Holder {
		ImageView header;
		ImageView v;
		TextView nickname;
		TextView breast;
		TextView delete;
	}
}
