/*
 * Shows a list of users, each row with avatar, nickname, signature and a badge that appears only
 * when validate equals 1. getView reuses row views through a Holder kept in the view tag. Avatars
 * are requested through one ImageLoader shared by all rows, with the logged-in user's uid and
 * session key added to the URL.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;

import java.util.List;

import org.apache.commons.lang.StringUtils;

public class UserListAdapter extends GenericRefreshableListAdapter {
    private static final String TAG = UserListAdapter.class.getSimpleName();
    private List<User> list;
    private Context context;
    /**
     * Created once in the constructor and reused for every row's avatar.
     */
    private ImageLoader imageLoader;

    public UserListAdapter(Context context, List<User> list) {
        super(context, list);
        this.list = list;
        this.context = context;
        this.imageLoader = new ImageLoader(context);
    }

    public View getView(final int position, View view, ViewGroup viewGroup) {
        final User friend = list.get(position);
        Holder holder;

        // Inflates and caches child lookups only when no recycled row is offered; otherwise the
        // Holder comes back from the view tag.
        if (view == null) {
            holder = new Holder();
            view = LayoutInflater.from(context).inflate(R.layout.friend_list_item, null);
            holder.header = (ImageView) view.findViewById(R.id.imgHeader);
            holder.nickname = (TextView) view.findViewById(R.id.tvNickName);
            holder.delete = (TextView) view.findViewById(R.id.btnDelete);
            holder.breast = (TextView) view.findViewById(R.id.tvBreast);
            holder.v = (ImageView) view.findViewById(R.id.imgV);
            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        holder.nickname.setText(friend.getNickname());
        holder.breast.setText(friend.getSignature());
        // Both branches set visibility because a recycled row keeps the badge state of the user it
        // showed before.
        if(friend.getValidate() == 1 )
            holder.v.setVisibility(View.VISIBLE);
        else
            holder.v.setVisibility(View.GONE);

        // getLoginUser must return a user whenever a row has a face path, since its uid and
        // session key build the avatar URL.
        final User loginUser = UserDao.getInstance().getLoginUser();

        String face = friend.getFace();
        if (StringUtils.isNotBlank(face)) {
            String imgUrl = context.getString(R.string.host).concat(face).concat("?uid=").concat(loginUser.getUid() + "&sessionkey=").concat(loginUser.getSessionKey());
            // the full URL carries the session key, so only the path is logged
            LogUtil.i(TAG,"contace is " + face+"---"+holder.header);
            imageLoader.DisplayImage(imgUrl,face,holder.header,false,false);

        } else {
            // Replaces any avatar a recycled row still shows with the bundled placeholder.
            holder.header.setImageResource(R.drawable.ept);
        }


        return view;
    }

    private class Holder {
        ImageView header;
        TextView nickname;
        TextView breast;
        ImageView v;
        TextView delete;
    }

}
