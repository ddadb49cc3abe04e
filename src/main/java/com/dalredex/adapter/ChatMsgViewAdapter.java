/*
 * Shows a chat conversation in a ListView, with a left-side layout for incoming messages and a
 * right-side one for outgoing ones, each with an avatar, a send-time label and either text or a
 * voice bubble. Tapping a voice bubble plays a local .amr file through one MediaPlayer shared by
 * all rows. When an incoming file is missing, it is first downloaded from the host into the
 * dalredex folder on external storage, and the message is marked read in the database. Tapping an
 * avatar opens the sender's profile or the user's own personal center, and a long press on text
 * offers to copy it. The list passed in is held by reference and changed in place by addData and
 * clear.
 */
package com.dalredex.adapter;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.ClipboardManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;
import com.dalredex.R;
import com.dalredex.activity.PersonalCenterActivity;
import com.dalredex.activity.UserInfoActivity;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.ChatMessage;
import com.dalredex.bean.User;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.imagecache.ImageLoader;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SDCardUtils;
import com.dalredex.utils.DalreDexConstants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalHttp;

import org.apache.commons.lang.StringUtils;
import org.apache.http.Header;

public class ChatMsgViewAdapter extends BaseAdapter {

    /**
     * These are the view type ids returned by getItemViewType; they must stay between 0 and
     * getViewTypeCount() - 1 so the ListView keeps left-side and right-side rows in separate
     * recycling pools.
     */
    public static interface IMsgViewType
    {
        int IMVT_COM_MSG = 0;
        int IMVT_TO_MSG = 1;
    }
   
   private static final String TAG = ChatMsgViewAdapter.class.getSimpleName();
    private List<ChatMessage> chatMessageList;
    ImageLoader imageLoader;
   private LayoutInflater mInflater;
   private Context context;

   private Handler mHandler = new Handler();
   /**
    * A single player serves the whole adapter, so at most one voice message plays at a time, and
    * tapping any voice row while audio plays stops it instead of starting the new clip.
    */
   private MediaPlayer mMediaPlayer = new MediaPlayer();

    /**
     * Besides storing the list and creating the inflater and image loader, this turns the
     * speakerphone off and raises the music stream to 5 when it is below 4, so voice messages are
     * audible.
     */
    public ChatMsgViewAdapter(Context context, List<ChatMessage> list) {
        this.context = context;
        chatMessageList = list;
        mInflater = LayoutInflater.from(context);
        imageLoader = new ImageLoader(context);
        //提高声音
        AudioManager audioManager = (AudioManager) DalreDexApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
        audioManager.loadSoundEffects();
        audioManager.setSpeakerphoneOn(false);
        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if(volume < 4){
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 5, maxVolume); 
        }
    }

   public int getCount() {
       return chatMessageList.size();
   }

   public Object getItem(int position) {
       return chatMessageList.get(position);
   }

   /**
    * The position doubles as the id, so ids shift whenever messages are added or cleared.
    */
   public long getItemId(int position) {
       return position;
   }
   /**
    * Appends to the list held by reference. A null argument is ignored, and notifyDataSetChanged
    * is not called here, so the caller must refresh the view.
    */
   public void addData(List<ChatMessage> data) {
       if (data != null) {
           chatMessageList.addAll(data);
       }

   }

   public void clear() {
       chatMessageList.clear();
   }

   public List<ChatMessage> getList() {
       return chatMessageList;
   }


   /**
    * Incoming messages (isComMeg true) map to type 0 and outgoing ones to type 1, which decides
    * which recycling pool a row uses.
    */
   @Override
   public int getItemViewType(int position) {
       ChatMessage entity = chatMessageList.get(position);

       if (entity.isComMeg()) {
           return IMsgViewType.IMVT_COM_MSG;
       } else {
           return IMsgViewType.IMVT_TO_MSG;
       }

   }

   @Override
   public int getViewTypeCount() {
       return 2;
   }

   @Override
   public View getView(int position, View convertView, ViewGroup parent) {
       final ChatMessage entity = chatMessageList.get(position);
       final boolean isComMsg = entity.isComMeg();
       ViewHolder viewHolder;
       // The layout side is picked only when inflating. Reuse stays correct because
       // getItemViewType makes the ListView return only views of the same side.
       if (convertView == null) {
         
         if (isComMsg) {
             convertView = mInflater.inflate(R.layout.chatting_item_msg_text_left, null);
         } else {
             convertView = mInflater.inflate(R.layout.chatting_item_msg_text_right, null);
         }
         viewHolder = new ViewHolder();
         viewHolder.tvSendTime = (TextView) convertView.findViewById(R.id.tv_sendtime);
         viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tv_chatcontent);
         viewHolder.tvTime =  (TextView)convertView.findViewById(R.id.tv_time);
         viewHolder.isComMsg = isComMsg;
         viewHolder.header = (ImageView)convertView.findViewById(R.id.imgHeader);
         viewHolder.isRead = (ImageView)convertView.findViewById(R.id.imgIsRead);
         convertView.setTag(viewHolder);

       } else {
           viewHolder = (ViewHolder) convertView.getTag();
       }
       String src = entity.getFace();
      if (StringUtils.isNotBlank(src)) {
          // The avatar is fetched in its "_b" variant while the unchanged face path is the
          // ImageLoader cache key; every "_s" in the path is replaced. For example, "x_s.jpg"
          // requests host + "x_b.jpg?uid=…&sessionkey=…" with the logged-in user's uid and session
          // key.
          String head = src.replace("_s","_b");
          User loginUser = UserDao.getInstance().getLoginUser();
          head = context.getString(R.string.host).concat(head).concat("?uid=").concat(loginUser.getUid()+"&sessionkey=").concat(loginUser.getSessionKey());
          src = entity.getFace();
          imageLoader.DisplayImage(head, src, viewHolder.header, false,false);
      } else
           viewHolder.header.setImageResource(R.drawable.ept);
      // Incoming chat times are in seconds and are scaled by 1000, while outgoing ones are already
      // milliseconds. An unparsable value leaves time at 0, the epoch, which never matches today
      // and so shows in month-day-time form.
      long time =0;
      try {
          if(isComMsg){
              time =  Long.valueOf(entity.getChattime())*1000L;
          }else{
              time =  Long.valueOf(entity.getChattime());
          }
        } catch (java.lang.NumberFormatException e) {
            LogUtil.e(TAG,e.toString());
         }
        Date date = new Date(time);
        Date todayDate = new Date();
        // Messages from today get a period prefix before HH:mm, picked by hour: below 6, 6 to 8, 9
        // to 11, 12 to 13, 14 to 18, and 19 onward each have their own label. For example, 13:05
        // takes the midday branch because 13 is not below 12 but is below 14. Older messages show
        // month, day and time instead.
        if(date.getYear() == todayDate.getYear() && date.getMonth() == todayDate.getMonth() && date.getDate() == todayDate.getDate()){
            if(date.getHours()<12){
                if(date.getHours() <6){
                    viewHolder.tvSendTime.setText("凌晨"+DalreDexConstants.DF_HH_MM.format(date));
                }else if(date.getHours() < 9){
                    viewHolder.tvSendTime.setText("早上"+DalreDexConstants.DF_HH_MM.format(date));
                }else{
                    viewHolder.tvSendTime.setText("上午"+DalreDexConstants.DF_HH_MM.format(date));
                }
            }else if(date.getHours()<14){
                viewHolder.tvSendTime.setText("中午"+DalreDexConstants.DF_HH_MM.format(date));
            }else if(date.getHours() >= 14 && date.getHours() < 19){
                viewHolder.tvSendTime.setText("下午"+DalreDexConstants.DF_HH_MM.format(date));
            }else{
                viewHolder.tvSendTime.setText("晚上"+DalreDexConstants.DF_HH_MM.format(date));
            }
        }else{
            viewHolder.tvSendTime.setText(DalreDexConstants.DF_MM_DD_HH_MM.format(date));
        }
        final String srcPath = entity.getSrcPath();
        // A message counts as voice only when srcPath is non-blank and contains ".amr". Its text
        // is cleared and a speaker icon is drawn on the left for incoming or on the right for
        // outgoing messages, and the unread dot shows only for incoming voice messages not yet
        // read.
        if(StringUtils.isNotBlank(srcPath)&& srcPath.contains(".amr")){
            if(!entity.isRead()&&isComMsg)
                viewHolder.isRead.setVisibility(View.VISIBLE);
            else{
                viewHolder.isRead.setVisibility(View.GONE);
            }
            viewHolder.tvContent.setText("");
            if(isComMsg)
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(R.drawable.dhk_3, 0, 0, 0);
            else{
                viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhk_3_1, 0);
            }
        }else{
            // A text row undoes every voice-specific setting, because a recycled view may have
            // shown a voice message before.
            viewHolder.tvContent.setText(entity.getContent() + "");
            viewHolder.tvContent.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            viewHolder.tvTime.setText("");
            viewHolder.isRead.setVisibility(View.GONE);
        }
        viewHolder.header.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Incoming avatars open the friend's profile with the friend id under "uid2";
                // outgoing avatars open the user's own personal center with no extras.
                if(isComMsg){
                    intent = new Intent(context, UserInfoActivity.class);
                    intent.putExtra("uid2",entity.getFriendId());
                    context.startActivity(intent);
                }else{
                    intent = new Intent(context, PersonalCenterActivity.class);
                    context.startActivity(intent);
                }
                
            }
        });
        // A final copy of the holder lets the anonymous listeners below reach this row's views.
        final ViewHolder holder = viewHolder;
        viewHolder.tvContent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(StringUtils.isNotBlank(srcPath)){
                    String path = srcPath;
                    // For incoming messages, the server-relative srcPath is mapped into the
                    // dalredex folder by dropping its first two characters, so "./voice/a.amr"
                    // becomes ".../dalredex/voice/a.amr". Outgoing messages already hold a local
                    // path, which is used as is.
                    if(isComMsg)
                        path = Environment.getExternalStorageDirectory().getPath()+"/dalredex/" + srcPath.substring(2, srcPath.length());
                    File f = new File(path);
                    // Incoming files whose canonical path falls outside the "dalredex" folder, e.g.
                    // through "..", are not played or created.
                    if(isComMsg && !isInsideFolder(new File(Environment.getExternalStorageDirectory().getPath()+"/dalredex/"), f)){
                        LogUtil.e(TAG, "invalid voice path: " + srcPath);
                        return;
                    }
                    // Without external storage only a toast appears, and the message is not marked
                    // read.
                    boolean sdCardExist = SDCardUtils.isSDCardAvailable();
                    if(sdCardExist){
                        if(StringUtils.isNotBlank(path)&& path.contains(".amr")){
                            // An existing local file is played at once. The message is marked read
                            // in the database, the dot is hidden, and the entity is updated so
                            // that a later rebind of this row keeps the read state.
                            if(f !=null&&f.exists()&&f.isFile()){
                                ChatMessageDao.getInstance().updateIsReadById(entity.getId());
                                holder.isRead.setVisibility(View.GONE);
                                entity.setRead(true);
                                // This branch acts as a toggle: if the shared player is busy, it
                                // is stopped and the bubble background restored instead of this
                                // clip being started.
                                if(mMediaPlayer.isPlaying()){
                                    mMediaPlayer.stop();
                                    if(isComMsg)
                                        holder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
                                    else
                                        holder.tvContent.setBackgroundResource(R.drawable.chatto_bg_normal);
                                }else{
                                    if(isComMsg)
                                        holder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
                                    else
                                        holder.tvContent.setBackgroundResource(R.drawable.chatto_bg_normal);
                                    playMusic(path,holder.tvContent,isComMsg);
                                }
                            }else{
                                try {
                                    // Before downloading, an empty file and its parent folders are
                                    // created at the local path; a failed download deletes it again.
                                    if(!f.getParentFile().exists()){
                                        f.getParentFile().mkdirs();
                                    }
                                    if(!f.exists()){
                                        f.createNewFile();
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                // The download URL is host + srcPath with "./" removed + the
                                // user's uid and session key. For example, "./voice/a.amr"
                                // requests host + "voice/a.amr?uid=…&sessionkey=…".
                                String src = entity.getSrcPath();
                                if(StringUtils.isNotBlank(src)){
                                    User loginUser = UserDao.getInstance().getLoginUser();
                                    String url = DalreDexApplication.getContext().getString(R.string.host).concat(src.replace("./", "")).concat("?uid=").concat(loginUser.getUid()+"&sessionkey=").concat(loginUser.getSessionKey());
                                    final String localPath = path;
                                    AsyncHttpClient ahc = new AsyncHttpClient();
                                    // The request times out after 20000 ms, and the handler is
                                    // limited to the three listed content types.
                                    ahc.setTimeout(20000);
                                    String[] allowedContentTypes = new String[] { "audio/amr","text/plain", "application/octet-stream" };
                                    ahc.get(url,new BinaryHttpResponseHandler(allowedContentTypes){
                                        @Override
                                        public void onFailure(int statusCode, Header[] headers, byte[] binaryData, Throwable error) {
                                            super.onFailure(statusCode, headers, binaryData, error);
                                            // Deleting the placeholder created above means the
                                            // next tap downloads again, instead of finding an
                                            // existing file.
                                            new File(localPath).delete();
                                        }
                                        @Override
                                        public void onSuccess(byte[] binaryData) {
                                            super.onSuccess(binaryData);
                                            File file = new File(localPath);
                                            file.mkdirs();
                                            try {
                                                FileOutputStream fos = new FileOutputStream(file);
                                                fos.write(binaryData);
                                                fos.flush();
                                                fos.close();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            ChatMessageDao.getInstance().updateIsReadById(entity.getId());
                                            MessageDao.getInstance().reSetUnreadCount(entity.getFriendId());
                                            holder.isRead.setVisibility(View.GONE);
                                            entity.setRead(true);
                                            if(mMediaPlayer.isPlaying()){
                                                mMediaPlayer.stop();
                                                if(isComMsg)
                                                    holder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
                                                else
                                                    holder.tvContent.setBackgroundResource(R.drawable.chatto_bg_normal);
                                            }else{
                                                if(isComMsg)
                                                    holder.tvContent.setBackgroundResource(R.drawable.chatfrom_bg_normal);
                                                else
                                                    holder.tvContent.setBackgroundResource(R.drawable.chatto_bg_normal);
                                                playMusic(localPath,holder.tvContent,isComMsg);
                                            }
                                        }});
                                    FinalHttp fh = new FinalHttp();
                                }
                            }
                        }
                    }else{
                        Toast.makeText(context, "没有SD卡不能播放语音", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    // A message without srcPath is only marked read, and its friend's unread count
                    // is reset.
                    ChatMessageDao.getInstance().updateIsReadById(entity.getId());
                    MessageDao.getInstance().reSetUnreadCount(entity.getFriendId());
                }
                
            }
        });
        viewHolder.tvContent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Only rows with visible text offer the copy dialog, so voice rows, whose text is
                // cleared, get none. Returning false leaves the long press unconsumed.
                if(StringUtils.isNotBlank(holder.tvContent.getText().toString())){
                    CharSequence[] items = { "复制" };
                    Dialog dialog = new AlertDialog.Builder(ChatMsgViewAdapter.this.context)
                        .setTitle("提示")
                        .setNegativeButton("取消", null)
                        .setItems(items,new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog's single item copies the row's current text at the
                                // moment it is picked.
                                copy(holder.tvContent.getText().toString(),ChatMsgViewAdapter.this.context);
                            }
                        }).create();
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();
                }
                return false;
            }
        });
       return convertView;
   }

  /**
   * This holder caches one row's views and is stored as the row's tag, so findViewById runs only
   * when a row is inflated.
   */
  static class ViewHolder {
       
       public ImageView header;
       public TextView tvSendTime;
       public TextView  tvContent;
       public TextView tvTime;
       public ImageView isRead;
       public boolean isComMsg = true;

   }

    /**
     * Stops and resets the shared player, loads filePath, prepares it synchronously on the calling
     * thread and starts it. The bubble shows its pressed background until completion restores the
     * normal one. Nothing happens without an SD card, and any exception is only printed.
     */
    private void playMusic(String filePath, final TextView volume ,final  boolean isComMsg) {
        
        boolean sdCardExist = SDCardUtils.isSDCardAvailable();
        try {
            if(sdCardExist){
                if (mMediaPlayer.isPlaying()) {
                    mMediaPlayer.stop();
                }
                // MediaPlayer accepts setDataSource only in its idle state, so without reset a
                // second clip would throw IllegalStateException.
                mMediaPlayer.reset();// 把各项参数恢复到初始状态 
                mMediaPlayer.setDataSource(filePath);
                mMediaPlayer.prepare(); // 进行缓冲 
                mMediaPlayer.start();
                if(isComMsg)
                    volume.setBackgroundResource(R.drawable.chatfrom_bg_pressed);
                else
                    volume.setBackgroundResource(R.drawable.chatto_bg_pressed);
                // The listener is replaced on every call, so on completion only the bubble of the
                // latest clip is restored.
                mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if(isComMsg)
                            volume.setBackgroundResource(R.drawable.chatfrom_bg_normal);
                        else
                            volume.setBackgroundResource(R.drawable.chatto_bg_normal);
                    }
                });

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    //语音展示
    private void updateDisplay(double signalEMA,TextView volume) {
        System.out.println("-------" + signalEMA);
        // The level is truncated to an int and picks the right-hand speaker icon: 1 and 2 keep
        // their own frame, and anything else ends on the plain icon.
        switch ((int) signalEMA) {
        case 1:
            volume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhk_3_1a, 0);
            break;
        case 2:
            volume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhk_3_1b, 0);
            break;
        case 3:
            volume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhk_3_1c, 0);
        default:
            volume.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.dhk_3_1, 0);
            break;
        }
    }
    
    private void stop() {
    }

    private static boolean isInsideFolder(File baseDir, File file) {
        try {
            // Both paths are canonical, so ".." segments and symbolic links are resolved before
            // the prefix test.
            String base = baseDir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The separator is appended so that a sibling such as "dalredex2" does not match "dalredex".
            // The base folder itself also counts as outside. An I/O error counts as outside.
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }
    @SuppressWarnings("deprecation")
    public static void copy(String content, Context context){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
        // clipboard manager is deprecated in API 11+
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            clipboard.setText(content);
        }
        else{
            android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("text label",content);
            clipboard.setPrimaryClip(clip);
        }
    }
}
