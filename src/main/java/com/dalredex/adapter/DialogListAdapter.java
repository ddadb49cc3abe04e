/*
 * Lists conversations, one row per Message, showing the sender's nickname and avatar, the last
 * content, an unread label, a send-time label and a marker when sendervalidate equals 1. Rows are
 * recycled through a Holder kept in the view's tag. Avatars load through an ImageLoader from the
 * host, with the logged-in user's uid and session key appended.
 */
package com.dalredex.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class DialogListAdapter extends GenericRefreshableListAdapter{
    private List<Message>list;
    private Context context;
    private static final String TAG = DialogListAdapter.class.getSimpleName();
    private ImageLoader imageLoader;

    public DialogListAdapter(Context context, List<Message> list) {
        super(context, list);
        this.list = list;
        this.context = context;
        imageLoader = new ImageLoader(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        Message message = list.get(position);
        
        // A new row is inflated only when none can be reused; its views are cached in a Holder
        // stored as the tag.
        if(convertView == null){
            holder = new Holder();
            convertView = LayoutInflater.from(context).inflate(R.layout.dialog_list_item, null);
            holder.header = (ImageView)convertView.findViewById(R.id.imgHeader);
            holder.nickname = (TextView)convertView.findViewById(R.id.tvNickName);
            holder.unread = (TextView)convertView.findViewById(R.id.tvUnread);
            holder.message = (TextView)convertView.findViewById(R.id.tvMessage);
            holder.time = (TextView)convertView.findViewById(R.id.tvTime);
            holder.v = (ImageView)convertView.findViewById(R.id.imgV);
            convertView.setTag(holder);
        }else{
            holder = (Holder)convertView.getTag();
        }
        
        int unreadCount = message.getUnRead();
        // Any positive unread count shows the same fixed label rather than the number; zero or
        // less hides it.
        if(unreadCount>0){
            holder.unread.setVisibility(View.VISIBLE);
            holder.unread.setText("未读");
        }else{
            holder.unread.setVisibility(View.GONE);
        }
        holder.nickname.setText(message.getSendername());
        holder.message.setText(message.getContent());
        String time = message.getSendTime();
        // sendTime is in seconds and is multiplied by 1000 for Date. Today's messages get one of
        // two prefixes split at hour 12 plus HH:mm, so 15:20 takes the second prefix because 15 is
        // not below 12. Older ones show only month and day. A blank value sets nothing, so a
        // recycled row keeps its previous time text.
        if(StringUtils.isNotBlank(time)){
            Date date = new Date(Long.valueOf(time)*1000L);
            Date today = new Date();
            if(date.getYear() == today.getYear() && date.getMonth() == today.getMonth() && date.getDate() == today.getDate()){
                if(date.getHours()<12){
                    holder.time.setText("上午"+DalreDexConstants.DF_HH_MM.format(date));
                }else{
                    holder.time.setText("下午"+DalreDexConstants.DF_HH_MM.format(date));
                }
            }else{
                holder.time.setText(DalreDexConstants.DF_MM_DD.format(date));
            }
        }
        // Only the exact value 1 shows the imgV marker; any other value hides it.
        if(message.getSendervalidate() ==1 ){
            holder.v.setVisibility(View.VISIBLE);
        }else{
            holder.v.setVisibility(View.GONE);
        }
        
        // The logged-in user is read for every row. The face path is used unchanged both in the
        // URL and as the cache key, and a blank face shows the ept placeholder instead.
        User loginUser = UserDao.getInstance().getLoginUser();
        String face = message.getSenderface();
        if (StringUtils.isNotBlank(face)) {
            String url = context.getString(R.string.host).concat(face).concat("?uid=").concat(loginUser.getUid()+"&sessionkey=").concat(loginUser.getSessionKey());
            LogUtil.i(TAG, "contace is " +face);
            imageLoader.DisplayImage(url, face, holder.header, false,false);
        } else
            holder.header.setImageResource(R.drawable.ept);
        
        return convertView;
    }

    private class Holder{
        ImageView header;
        TextView nickname,message,unread,time;
        ImageView v;
    }
}
