/*
 * Shows two tabs: friends fetched from the server page by page, and chat conversations read from
 * the local MessageDao. Tapping a row in either list opens ChattingActivity for that person.
 * setupView builds both adapters and the friend list's "more" footer, and onCreate relies on them
 * already existing once super.onCreate returns, since getFriendList and getDialogList use them
 * right away. pageCount is shared between the more button and getFriendList, and each fetch
 * appends to the friend adapter. The conversation list is cleared and reloaded on every onResume.
 */
package com.dalredex.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.dalredex.R;
import com.dalredex.adapter.DialogListAdapter;
import com.dalredex.adapter.FriendListAdapter;
import com.dalredex.bean.Message;
import com.dalredex.bean.User;
import com.dalredex.dao.MessageDao;
import com.dalredex.task.GetFriendListTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.DalreDexConstants;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class MessageActivity extends BaseActivity {

    /**
     * Static handle to the latest created instance, assigned before super.onCreate so that code
     * running during setup can use it as the Context.
     */
    public static MessageActivity activity;
    
    private static final String TAG = "MessageActivity";

    private ViewSwitcher mListFooterViewSwitcher;

    private LinearLayout mAskForMoreContainer;

    private View mLoadingBar;

    private Button moreButton;

    private List<User> userList;

    private List<Message> messageList;

    @ViewInject(id = R.id.rbChargeChannel)
    RadioButton mChargeChannelRadioButton;

    @ViewInject(id = R.id.rbDetail)
    RadioButton mDetailRadioButton;

    @ViewInject(id = R.id.imgBtnHeaderLeft)
    ImageButton mHeaderLeftImageButton;

    @ViewInject(id = R.id.imgBtnHeaderRight)
    ImageButton mHeaderRightImageButton;

    @ViewInject(id = R.id.rgTab)
    RadioGroup mTabRadioGroup;

    @ViewInject(id = R.id.lvFriend)
    ListView mFriendListView;

    @ViewInject(id = R.id.lvChat)
    ListView mDialogListView;

    @ViewInject(id = R.id.lLFriend)
    LinearLayout mFriendLayout;

    @ViewInject(id = R.id.lLChat)
    LinearLayout mChatLayout;

    @ViewInject(id = R.id.tvFriendNoData)
    TextView mNoFriendTextView;

    @ViewInject(id = R.id.tvNoData)
    TextView mNoDialogTextView;

    private FriendListAdapter mFriendListAdapter;

    private DialogListAdapter mDialogListAdapter;

    /**
     * Page number sent with each friend request; it starts at 1 and only grows, by one per tap on
     * the more button.
     */
    private int pageCount = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        getFriendList();
        getDialogList();
        // Clears the notification with id 1.
        NotificationManager notificationManager =(NotificationManager)activity.getSystemService(activity.NOTIFICATION_SERVICE);
        notificationManager.cancel(1);
    }

    @Override
    public void onBackPressed() {
        String action = getIntent().getAction();
        // The launching intent's action records which screen opened this one, so that screen is
        // started again before going back; a blank action just goes back.
        if (StringUtils.isNotBlank(action)) {
            if (action.equals("ChooseUserTypeActivity")) {
                startActivity(new Intent(activity, ChooseUserTypeActivity.class));
            }
            else if (action.equals(DriverMainActivity.TAG)) {
                startActivity(new Intent(activity, DriverMainActivity.class));
            }
            else if (action.equals(PassengerMainActivity.TAG)) {
                startActivity(new Intent(activity, PassengerMainActivity.class));
            }
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        super.onBackPressed();
    }

    /**
     * 获得好友列表
     */
    private void getFriendList() {
        HashMap<String, Object> param = new HashMap<String, Object>();
        // Asks for 10 friends per page; the same 10 is the threshold below for deciding that the
        // last page has been reached.
        param.put(DalreDexConstants.PARAM_COUNT, 10);
        param.put(DalreDexConstants.PARAM_PAGE, this.pageCount);

        new GetFriendListTask(activity) {
            protected void onSucceed(TaskResult<ArrayList<User>> result) {
                //点击item
                mFriendListView.setOnItemClickListener(new ShortClick());
                userList = result.getResult();
                // The "no friends" text only appears when this page is empty and nothing was
                // loaded before; an empty later page leaves the rows already shown untouched.
                if ((null == userList || userList.isEmpty()) && mFriendListAdapter.isEmpty()) {
                    mNoFriendTextView.setVisibility(View.VISIBLE);
                    mFriendLayout.setVisibility(View.GONE);
                } else if (null != userList) {
                    mFriendListAdapter.append(userList);
                    mNoFriendTextView.setVisibility(View.GONE);
                    mFriendListView.setVisibility(View.VISIBLE);                    
                    mFriendListAdapter.notifyDataSetChanged();
                }

                // A short page ends paging. For example, if page 3 returns 4 users, 4 < 10, so the
                // footer with the more button is removed and no further page can be asked for.
                if (null == userList || userList.size() < 10)
                    mFriendListView.removeFooterView(mListFooterViewSwitcher);

                // Puts the footer back into its "ask for more" look after the loading bar shown by
                // the more button.
                mAskForMoreContainer.setVisibility(View.VISIBLE);
                mLoadingBar.setVisibility(View.GONE);
            }
        }.execute(param);
    }

    /**
     * 获取聊天列表
     */
    private void getDialogList() {
        // Reads every stored message; the result is expected to be non-null, since size() is
        // called on it directly.
        List<Message> messageList =  MessageDao.getInstance().getAllMessages();    
        if(messageList.size()==0)
        {
            mNoDialogTextView.setVisibility(View.VISIBLE);
            mDialogListView.setVisibility(View.GONE);
        }
        else
        {
            mNoDialogTextView.setVisibility(View.GONE);
            mDialogListView.setVisibility(View.VISIBLE);
        }
        // Appends without clearing, so callers that reload must clear the adapter first, as
        // updateDialog does.
        mDialogListAdapter.append(messageList);
        mDialogListAdapter.notifyDataSetChanged();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        mHeaderRightImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, UserListActivity.class));
            }
        });
        this.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Flips the footer to the loading bar, hides the more button and asks for the next
                // page; for example, the first tap turns pageCount 1 into 2 and requests page 2.
                MessageActivity.this.mListFooterViewSwitcher.showNext();
                MessageActivity.this.mAskForMoreContainer.setVisibility(View.GONE);
                MessageActivity.this.mLoadingBar.setVisibility(View.VISIBLE);
                MessageActivity.this.pageCount = (1 + MessageActivity.this.pageCount);
                MessageActivity.this.getFriendList();
            }
        });
        mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The rbDetail tab shows friends, and any other checked id shows conversations;
                // the two buttons' text colours swap so the selected tab reads darker.
                if (checkedId == R.id.rbDetail) {
                    mFriendLayout.setVisibility(View.VISIBLE);
                    mChatLayout.setVisibility(View.GONE);
                    mChargeChannelRadioButton.setTextColor(getResources().getColor(R.color.black_transparent));
                    mDetailRadioButton.setTextColor(getResources().getColor(R.color.black_light));
                } else {
                    mChatLayout.setVisibility(View.VISIBLE);
                    mFriendLayout.setVisibility(View.GONE);
                    mChargeChannelRadioButton.setTextColor(getResources().getColor(R.color.black_light));
                    mDetailRadioButton.setTextColor(getResources().getColor(R.color.black_transparent));
                }
            }
        });
        mHeaderLeftImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same routing as onBackPressed, but ends with finish() instead of the default
                // back handling.
                String action = getIntent().getAction();
                if (StringUtils.isNotBlank(action)) {
                    if (action.equals("ChooseUserTypeActivity")) {
                        startActivity(new Intent(activity, ChooseUserTypeActivity.class));
                    }
                    else if (action.equals(DriverMainActivity.TAG)) {
                        startActivity(new Intent(activity, DriverMainActivity.class));
                    }
                    else if (action.equals(PassengerMainActivity.TAG)) {
                        startActivity(new Intent(activity, PassengerMainActivity.class));
                    }
                    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                }
                finish();
            }
        });
        mDialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MessageActivity.this, ChattingActivity.class);
                Message dialog = (Message) parent.getAdapter().getItem(position);
                if(dialog!=null)
                {
                    int friendId = dialog.getSenderId();
                    // Resets the unread count for this sender before the chat screen opens, so the
                    // count is already zero when the list reloads in onResume.
                    MessageDao.getInstance().reSetUnreadCount(friendId);  //设置未读消息为0
                    intent.putExtra("chatName",dialog.getSendername());
                    intent.putExtra("chatFriendId",friendId);
                    intent.putExtra("chatFace",dialog.getSenderface());
                    intent.putExtra("chatValidate",dialog.getSendervalidate());
                    startActivity(intent);
                }
            }
        });
        
    }

    /**
     * Clears the conversation adapter, then reloads every message from the DAO, so repeated calls
     * never duplicate rows.
     */
    public void updateDialog()
    {
        mDialogListAdapter.clear();
        getDialogList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, including the first start, so conversations are
        // loaded once in onCreate and again right away here.
        updateDialog();
    }
    
    @Override
    protected void setupView() {
        super.setupView();
        mHeaderRightImageButton.setImageDrawable(getResources().getDrawable(R.drawable.chazhao));
        mHeaderRightImageButton.setVisibility(View.VISIBLE);
        this.mFriendListAdapter = new FriendListAdapter(activity, new ArrayList<User>());
        mDialogListView.setVisibility(View.GONE);
        String action = getIntent().getAction();            
        mDialogListAdapter = new DialogListAdapter(activity,new ArrayList<Message>());
        mDialogListView.setAdapter(mDialogListAdapter);
        
        // The footer is a ViewSwitcher with two children: the inflated container holding the more
        // button, and a progress bar.
        this.mListFooterViewSwitcher = new ViewSwitcher(this);
        this.mAskForMoreContainer = ((LinearLayout) LayoutInflater.from(this).inflate(R.layout.list_footer, null));
        this.mLoadingBar = View.inflate(this, R.layout.progress_bar, null);
        this.mListFooterViewSwitcher.addView(this.mAskForMoreContainer);
        this.mListFooterViewSwitcher.addView(this.mLoadingBar);
        // The footer is added before setAdapter, as older Android versions require for ListView
        // footers.
        this.mFriendListView.addFooterView(this.mListFooterViewSwitcher);
        this.mListFooterViewSwitcher.showPrevious();
        this.moreButton = ((Button) this.mAskForMoreContainer.findViewById(R.id.btnMore));
        mFriendListView.setAdapter(this.mFriendListAdapter);  
           
    }

    /**
     * Opens a chat with the tapped friend, using the same extras as a tapped conversation row.
     */
    private class ShortClick implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (mFriendListAdapter.isEmpty())
                return;
            // The footer is also a list row, at position getCount(). For example, with 10 friends
            // the footer sits at position 10 and is ignored here, because it does not hold a User.
            if(position < mFriendListAdapter.getCount())
            {
                Intent intent = new Intent(MessageActivity.this, ChattingActivity.class);
                User user = (User) parent.getAdapter().getItem(position);
                intent.putExtra("chatName", user.getNickname());
                intent.putExtra("chatFriendId", user.getUid());
                intent.putExtra("chatValidate", user.getValidate());
                intent.putExtra("chatFace", user.getFace());
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        }
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_message;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.chat_dialog_list;
    }    

}
