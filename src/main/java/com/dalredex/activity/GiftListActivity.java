/*
 * Shows two paged gift lists, all gifts and the user's own gifts, in two XListViews of which only
 * one is visible at a time, and lets a Driver user open a gift's detail popup and try to snag it.
 * The text of mChangeTextView is the shared switch: a tap toggles it, and onRefresh and onLoadMore
 * read it to pick the page counter, flag and loader for the visible list. createTask and
 * createMyTask ask GetGiftListTask for ten gifts per page and append them to their adapter,
 * clearing it first when a pull-to-refresh is pending. Tapping an item fetches its detail with
 * GetGiftTask, then holds a wake lock, disables the keyguard and adds a dimmed backdrop plus a
 * popup as system-alert windows; isShow records that an overlay is up. A snag through SnagGiftTask
 * replaces the popup with a result popup and reloads page 1 of the list it came from.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.PowerManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;
import com.dalredex.R;
import com.dalredex.adapter.GiftListAdapter;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.Gift;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.GetGiftListTask;
import com.dalredex.task.GetGiftTask;
import com.dalredex.task.SnagGiftTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * Both XListViews register this activity as their listener, so onRefresh and onLoadMore cannot
 * tell which view fired and go by the label text instead.
 */
public class GiftListActivity extends FinalActivity implements XListView.IXListViewListener {

    private static final String TAG = GiftListActivity.class.getSimpleName();

    /**
     * The all-gifts list, fed by createTask and paged by pageCount. It starts visible unless the
     * launching intent's action is fromHandler.
     */
    @ViewInject(id = R.id.lvAllGiftListView)
    XListView mListView;

    /**
     * The user's own gifts, fed by createMyTask with PARAM_MINE set to 1 and paged by
     * mMyPageCount.
     */
    @ViewInject(id = R.id.lvMyGiftListView)
    XListView mMyListView;

    /**
     * Shared by both lists. A loader shows it and hides its own list when that adapter is still
     * empty after appending a page.
     */
    @ViewInject(id = R.id.tvNoData)
    TextView mNoDataTextView;

    /**
     * Its text names the list that is hidden. 全部 means the my-gifts list is showing and 我的 means
     * the all-gifts list is showing, and every branch in this class compares against 全部.
     */
    @ViewInject(id = R.id.tvChange)
    TextView mChangeTextView;

    /**
     * Backing list handed to mAdapter in setupView. Rows are added and removed through the
     * adapter's append and clear, not through this field.
     */
    private List<Gift> giftList;

    private GiftListAdapter mAdapter;

    /**
     * Time string formatted with DF_MM_dd_HH, shown in mListView's refresh header and updated
     * after each successful refresh.
     */
    private String mRefreshTime = "";

    /**
     * Holds this activity so anonymous listeners and task subclasses can pass the outer activity,
     * where this would mean the inner class.
     */
    private Activity activity;

    /**
     * Set by onRefresh for the all list. The next successful createTask clears mAdapter before
     * appending, stops the refresh indicator and sets this back to false, so page 1 replaces the
     * old rows instead of adding to them.
     */
    private boolean isRefresh = false;

    /**
     * Set by onLoadMore and not cleared anywhere in this class, so once set, every later
     * successful createTask also calls stopLoadMore.
     */
    private boolean isLoadMore = false;

    /**
     * 1-based page number sent as PARAM_PAGE for the all-gifts list. It is reset to 1 on refresh,
     * when the list is switched to and after a snag attempt.
     */
    private int pageCount = 1;

    /**
     * Adapter over mMyGiftList for mMyListView. The my-list popup handlers clear it and notify it,
     * so it is never touched from the all-list handlers.
     */
    private GiftListAdapter mMyAdapter;

    private List<Gift> mMyGiftList;

    /**
     * Refresh header time for mMyListView, kept apart from mRefreshTime so each list shows its own
     * last refresh.
     */
    private String mMyRefreshTime = "";

    /**
     * isMyRefresh, isMyLoadMore and mMyPageCount play the same roles for the my list that
     * isRefresh, isLoadMore and pageCount play for the all list.
     */
    private boolean isMyRefresh = false;
    private boolean isMyLoadMore = false;
    private int mMyPageCount = 1;
    /**
     * WindowManager from the application context, set in onCreate. It adds and removes every
     * overlay window, so the same instance must remove the views it added.
     */
    private WindowManager wm;
    /**
     * True while a backdrop and popup or result overlay are on screen. onBackPressed does nothing
     * while it is true, and every close path sets it back to false.
     */
    private boolean isShow = false;
    /**
     * Set to false when the matching list is switched to in the label click handler.
     */
    private boolean isMyGetMore = false;
    private boolean isAllGetMore = false;

    /**
     * Intent action read in onCreate. The value fromHandler makes setupView open on the my-gifts
     * list.
     */
    private String action;
    private final int MY = 1;
    private final int ALL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // activity, wm and action are assigned before super.onCreate and setupView because
        // setupView reads action and passes activity to both adapters.
        activity = this;
        // The window service is taken from the application context, not from this activity, so
        // overlays added through it are not tied to this activity's window.
        wm = (WindowManager) DalreDexApplication.getContext().getApplicationContext().getSystemService("window");
        action = getIntent().getAction();
        super.onCreate(savedInstanceState);
        // Registers with ActivitiesManager; onDestroy removes the same reference again.
        ActivitiesManager.getActivityManager().pushActivity(this);
        setupView();
        registerListeners();
    }

    /**
     * Sets the layout and both lists' adapters, then starts the first load for whichever list the
     * intent selects. Only that list gets a request here; the other stays empty until it is
     * switched to or refreshed.
     */
    private void setupView() {
        // Must run first: every injected view field used below belongs to this layout.
        setContentView(getContentViewLayout());
        mChangeTextView.setVisibility(View.VISIBLE);
        // Pull-to-load is enabled on both lists; a loader hides the footer again once a page comes
        // back short.
        mListView.setPullLoadEnable(true);
        mListView.setXListViewListener(this);
        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
        mListView.setRefreshTime(mRefreshTime);

        // Starts with an empty list so the adapter exists before any page arrives; createTask
        // appends into it later.
        giftList = new ArrayList<Gift>();
        mAdapter = new GiftListAdapter(activity, giftList);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mMyListView.setPullLoadEnable(true);
        mMyListView.setXListViewListener(this);
        mMyRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
        mMyListView.setRefreshTime(mMyRefreshTime);

        mMyGiftList = new ArrayList<Gift>();
        mMyAdapter = new GiftListAdapter(activity, mMyGiftList);
        mMyListView.setAdapter(mMyAdapter);
        mMyAdapter.notifyDataSetChanged();

        // isNotBlank also guards against a null action. For example, an intent with no action goes
        // to the else branch and loads the all list.
        if (StringUtils.isNotBlank(action) && action.equals("fromHandler")) {
            // Label set to 全部 because the my list is shown, keeping the label naming the hidden
            // list as onRefresh expects.
            mChangeTextView.setText("全部");
            mMyListView.setVisibility(View.VISIBLE);
            mListView.setVisibility(View.GONE);
            createMyTask();
        } else {
            createTask();
        }
    }

    /**
     * Wires the label toggle and one item-click handler per list. Both item handlers build the
     * same popup flow and differ only in which adapter, page counter and loader the snag result
     * refreshes.
     */
    private void registerListeners() {
        mChangeTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The text before the tap decides the direction. 全部 means the my list was visible,
                // so the tap shows the all list.
                String oldText = mChangeTextView.getText().toString();
                // Clears the all-list adapter in both branches. The my-list adapter is cleared
                // only when switching to it.
                mAdapter.clear();
                if (oldText.equals("全部")) {
                    mChangeTextView.setText("我的");
                    mListView.setVisibility(View.VISIBLE);
                    mMyListView.setVisibility(View.GONE);
                    // Only the list being shown gets a fresh load, from page 1. The other list
                    // keeps its page number.
                    isAllGetMore = false;
                    pageCount = 1;
                    createTask();
                } else {
                    mChangeTextView.setText("全部");
                    mListView.setVisibility(View.GONE);
                    mMyListView.setVisibility(View.VISIBLE);
                    isMyGetMore = false;
                    mMyPageCount = 1;
                    mMyAdapter.clear();
                    createMyTask();
                }
            }
        });

        // Opens the detail popup for a tapped row of the all list.
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                HashMap<String, Object> giftMap = new HashMap<String, Object>();
                // The item comes from the adapter the list view reports, resolved by position. A
                // null item skips the detail request entirely.
                final Gift gift = (Gift) parent.getAdapter().getItem(position);
                if (null != gift) {
                    giftMap.put("gid", gift.getId());
                    // Detail fetch for the tapped gift. Only onSucceed is overridden, so a failed
                    // fetch shows no popup.
                    new GetGiftTask(activity) {
                        @Override
                        protected void onSucceed(TaskResult<Gift> result) {
                            super.onSucceed(result);
                            // A null detail result shows nothing. Everything below uses
                            // detailGift's fields, not the row's.
                            final Gift detailGift = result.getResult();
                            if (null != detailGift) {
                                if (null != gift) {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put(DalreDexConstants.PARAM_ID, detailGift.getId());

                                    // Only a stored user type of Driver gets the popup. Any other
                                    // type finishes the fetch with no visible effect.
                                    if (SharedPreferencesUtil.getUserType(DalreDexApplication.getContext()).equals(
                                                    "Driver")) {
                                        Context context = DalreDexApplication.getContext();
                                        PowerManager pm = (PowerManager) context.getSystemService("power");
                                        // Acquire a wake lock and disable the keyguard before
                                        // adding the overlays, so they go in while the device is
                                        // awake and unlocked. Both are given back where the popup
                                        // closes.
                                        PowerManager.WakeLock wl = pm.newWakeLock(0x3000001A, "Gank");
                                        wl.acquire();
                                        KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
                                        KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getClass().getName());
                                        kl.disableKeyguard();

                                        // Popup window: full width and as tall as its content.
                                        // FLAG_NOT_FOCUSABLE with FLAG_NOT_TOUCH_MODAL lets
                                        // touches outside the window reach windows behind it.
                                        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                                        wmParams.format = PixelFormat.RGBA_8888;
                                        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                        // Full-screen backdrop at 0.6 alpha with the same flags.
                                        // It is always added before the popup or result view, so
                                        // it sits beneath them.
                                        final WindowManager.LayoutParams emptyLayoutParams = new WindowManager.LayoutParams();
                                        emptyLayoutParams.format = PixelFormat.RGBA_8888;
                                        emptyLayoutParams.alpha = 0.6f;
                                        emptyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                        emptyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                        emptyLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        emptyLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                                        // All three views are inflated with a null parent, so the
                                        // parameters they get on screen come only from the addView
                                        // calls.
                                        final View mLayout = LayoutInflater.from(context).inflate(R.layout.gift_tip,
                                                        null);
                                        final View mEmpty = LayoutInflater.from(context).inflate(
                                                        R.layout.empty_tip_bg, null);
                                        final View mResultLayout = LayoutInflater.from(context).inflate(
                                                        R.layout.gift_result_tip_bg, null);
                                        View lLNoVTip = mLayout.findViewById(R.id.lLNoVTip);
                                        Button btnJoinV = (Button) mLayout.findViewById(R.id.btnJoinV);
                                        final Button btnOkButton = (Button) mLayout.findViewById(R.id.btnOk);

                                        TextView tvContent = (TextView) mLayout.findViewById(R.id.tvContent);
                                        ImageView imgClose = (ImageView) mLayout.findViewById(R.id.imgClose);
                                        View btnShare = mLayout.findViewById(R.id.btnShare);
                                        // Sharing from the popup opens the share panel, then
                                        // closes the overlay the same way the other close paths
                                        // do: remove popup and backdrop, clear isShow, release the
                                        // wake lock and re-enable the keyguard.
                                        btnShare.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMSocialService shareController = DalreDexApplication.getUMengController();
                                                shareController
                                                                .setShareContent("【节能缓堵 拼车同行】我在微拼车“万元礼包随心抢”活动中夺得超值大礼包一份，话费、油卡惊喜不断。不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！");
                                                shareController.openShare(activity, false);
                                                wm.removeView(mLayout);
                                                wm.removeView(mEmpty);
                                                isShow = false;
                                                wl.release();
                                                kl.reenableKeyguard();
                                            }
                                        });

                                        // Same share action from the result view. It removes
                                        // mResultLayout instead of mLayout because only the result
                                        // view is up at that point.
                                        Button resultShareButton = (Button) mResultLayout.findViewById(R.id.btnShare);
                                        resultShareButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMSocialService shareController = DalreDexApplication.getUMengController();
                                                shareController
                                                                .setShareContent("【节能缓堵 拼车同行】我在微拼车“万元礼包随心抢”活动中夺得超值大礼包一份，话费、油卡惊喜不断。不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！");
                                                shareController.openShare(activity, false);
                                                wm.removeView(mResultLayout);
                                                wm.removeView(mEmpty);
                                                isShow = false;
                                                wl.release();
                                                kl.reenableKeyguard();
                                            }
                                        });

                                        // A user whose getValidate is anything but 1 sees the join
                                        // tip and no OK button. For example, a value of 0 hides
                                        // btnOk and leaves btnJoinV as the way forward.
                                        if (UserDao.getInstance().getLoginUser().getValidate() != 1) {
                                            lLNoVTip.setVisibility(View.VISIBLE);
                                            btnOkButton.setVisibility(View.GONE);
                                        } else {
                                            lLNoVTip.setVisibility(View.GONE);
                                            btnOkButton.setVisibility(View.VISIBLE);
                                        }

                                        // A gift with no delay that already has an owner is shown
                                        // as taken and cannot be snagged.
                                        if (detailGift.getDelay() == 0 && StringUtils.isNotBlank(detailGift.getOwner())) {
                                            btnOkButton.setText("礼包已被抢");
                                            btnOkButton.setEnabled(false);
                                        }
                                        // Closes the overlay before leaving.
                                        // FLAG_ACTIVITY_NEW_TASK is needed because the activity is
                                        // started from the application context rather than from an
                                        // activity.
                                        btnJoinV.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                isShow = false;
                                                wm.removeView(mLayout);
                                                wm.removeView(mEmpty);
                                                wl.release();
                                                kl.reenableKeyguard();
                                                Intent intent = new Intent(DalreDexApplication.getContext(),
                                                                VCertificationActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                DalreDexApplication.getContext().startActivity(intent);
                                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                                            }
                                        });
                                        // Close icon on the popup. Any exception from removing the
                                        // views or restoring the locks is caught and logged under
                                        // the tag GenericTask.
                                        imgClose.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                isShow = false;
                                                try {
                                                    wm.removeView(mLayout);
                                                    wm.removeView(mEmpty);
                                                    wl.release();
                                                    kl.reenableKeyguard();
                                                } catch (Exception e) {
                                                    LogUtil.e("GenericTask", e.toString());
                                                }
                                            }
                                        });

                                        tvContent.setText(detailGift.getContent());
                                        // Sends the snag request, then takes the popup down right
                                        // away. The wake lock and keyguard stay as they are until
                                        // the result view is closed or shared.
                                        btnOkButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    HashMap<String, Object> giftMap = new HashMap<String, Object>();
                                                    giftMap.put("gid", detailGift.getId());
                                                    // Built with the application context. Its two
                                                    // callbacks both reset the all list and show
                                                    // mResultLayout, so the user always sees a result
                                                    // view.
                                                    new SnagGiftTask(DalreDexApplication.getContext()) {
                                                        @Override
                                                        protected void onException(ErrorCode code) {
                                                            super.onException(code);
                                                            // Both outcomes reload page 1 of the all-gifts list,
                                                            // so the gift's new owner state is fetched again.
                                                            pageCount = 1;
                                                            mAdapter.clear();
                                                            createTask();
                                                            // Only the failure path swaps the status image to
                                                            // xydlb_4; on success the result view keeps the
                                                            // image from its layout.
                                                            mResultLayout.findViewById(R.id.btnCheck).setVisibility(
                                                                            View.GONE);
                                                            ((ImageView) mResultLayout.findViewById(R.id.imgStatus))
                                                                            .setImageResource(R.drawable.xydlb_4);
                                                            isShow = true;
                                                            // Backdrop first, result view second, the same
                                                            // stacking order used for the popup.
                                                            wm.addView(mEmpty, emptyLayoutParams);
                                                            wm.addView(mResultLayout, wmParams);
                                                        }

                                                        @Override
                                                        protected void onSucceed(TaskResult<Void> result) {
                                                            super.onSucceed(result);

                                                            pageCount = 1;
                                                            mAdapter.clear();
                                                            createTask();
                                                            mResultLayout.findViewById(R.id.btnCheck).setVisibility(
                                                                            View.GONE);
                                                            isShow = true;
                                                            wm.addView(mEmpty, emptyLayoutParams);
                                                            wm.addView(mResultLayout, wmParams);
                                                        }
                                                    }.execute(giftMap);
                                                    // Runs as soon as execute returns. The result
                                                    // callbacks add mEmpty back together with
                                                    // mResultLayout.
                                                    isShow = false;
                                                    wm.removeView(mLayout);
                                                    wm.removeView(mEmpty);
                                                } catch (Exception e) {
                                                    LogUtil.e("GenericTask", e.toString());
                                                }

                                            }

                                        });
                                        // isShow is set before the views go up so back presses are
                                        // ignored from this point on.
                                        isShow = true;
                                        wm.addView(mEmpty, emptyLayoutParams);
                                        wm.addView(mLayout, wmParams);
                                        // btnCheck is hidden here as well as in each snag
                                        // callback, so it never appears on this result view.
                                        mResultLayout.findViewById(R.id.btnCheck).setVisibility(View.GONE);
                                        // Closing the result copies the owner from detailGift, the
                                        // detail fetched before the snag, onto the tapped row and
                                        // refreshes the all list. The overlay and locks are then
                                        // released.
                                        mResultLayout.findViewById(R.id.imgClose).setOnClickListener(
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                gift.setOwner(detailGift.getOwner());
                                                                mAdapter.notifyDataSetChanged();
                                                                isShow = false;
                                                                wm.removeView(mResultLayout);
                                                                wm.removeView(mEmpty);
                                                                wl.release();
                                                                kl.reenableKeyguard();
                                                            }
                                                        });

                                        // Delay is in seconds with one extra second added. For
                                        // example, a delay of 90 gives a 91000 ms timer with 1000
                                        // ms ticks, and onFinish re-enables the button.
                                        if (detailGift.getDelay() > 0) {
                                            CountDownTimer time = new CountDownTimer(
                                                            (detailGift.getDelay() + 1) * 1000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                    // Splits the remaining milliseconds into day, hour,
                                                    // minute and second. For example, 90061000 ms gives
                                                    // 1 day with 3661000 left, which is 1 hour, 1 minute
                                                    // and 1 second.
                                                    int day = (int) (millisUntilFinished / (1000 * 3600 * 24));
                                                    int hour = (int) ((millisUntilFinished % (1000 * 3600 * 24)) / (1000 * 3600));
                                                    int minute = (int) (((millisUntilFinished % (1000 * 3600 * 24)) % (1000 * 3600)) / (1000 * 60));
                                                    int second = (int) ((millisUntilFinished % (1000 * 60)) / 1000);
                                                    String result = "";
                                                    String format = "距离开抢还剩 <font color='red'><b>%s</b></font>";
                                                    // Leading zero units are dropped. With 91000 ms
                                                    // left, day and hour are 0 and minute is 1, so the
                                                    // text is 1分31秒.
                                                    if (day > 0) {
                                                        result = day + "天" + hour + "小时" + minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else if (hour > 0) {
                                                        result = hour + "小时" + minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else if (minute > 0) {
                                                        result = minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else {
                                                        result = second + "秒";
                                                    }
                                                    // Renders whichever string the chain chose,
                                                    // including the seconds-only case, which sets no
                                                    // text inside its branch.
                                                    btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    // Disabled on every tick, so the button stays
                                                    // unusable until onFinish.
                                                    btnOkButton.setEnabled(false);
                                                }

                                                // Fires after the last tick. It re-enables btnOk and
                                                // labels it 开抢, unless the user validation check
                                                // above has already hidden it.
                                                @Override
                                                public void onFinish() {
                                                    btnOkButton.setEnabled(true);
                                                    btnOkButton.setText("开抢");

                                                }
                                            };
                                            time.start();
                                        } else {
                                            // A delay of zero or less and a set owner marks the
                                            // gift as taken. With a blank owner, btnOk keeps its
                                            // layout text and stays enabled.
                                            if (StringUtils.isNotBlank(detailGift.getOwner())) {
                                                btnOkButton.setText("礼包已被抢");
                                                btnOkButton.setEnabled(false);
                                            }
                                        }

                                    }
                                }

                            }
                        }
                    }.execute(giftMap);
                }
            }
        });

        // Detail popup for the my list. The flow matches the all-list handler except that snag
        // results reload the my list through mMyPageCount and createMyTask, and the result close
        // notifies mMyAdapter.
        mMyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                HashMap<String, Object> giftMap = new HashMap<String, Object>();
                // As in the all-list handler, a null item from the list view's adapter skips the
                // request.
                final Gift gift = (Gift) parent.getAdapter().getItem(position);
                if (null != gift) {
                    giftMap.put("gid", gift.getId());
                    new GetGiftTask(activity) {
                        @Override
                        protected void onSucceed(TaskResult<Gift> result) {
                            super.onSucceed(result);
                            final Gift detailGift = result.getResult();
                            if (null != detailGift) {
                                if (null != gift) {
                                    HashMap<String, Object> params = new HashMap<String, Object>();
                                    params.put(DalreDexConstants.PARAM_ID, detailGift.getId());

                                    if (SharedPreferencesUtil.getUserType(DalreDexApplication.getContext()).equals(
                                                    "Driver")) {
                                        Context context = DalreDexApplication.getContext();
                                        PowerManager pm = (PowerManager) context.getSystemService("power");
                                        // Same wake-lock and keyguard handling as the all-list
                                        // handler. Each close path below releases and re-enables
                                        // them.
                                        PowerManager.WakeLock wl = pm.newWakeLock(0x3000001A, "Gank");
                                        wl.acquire();
                                        KeyguardManager km = (KeyguardManager) context.getSystemService("keyguard");
                                        KeyguardManager.KeyguardLock kl = km.newKeyguardLock(getClass().getName());
                                        kl.disableKeyguard();

                                        // Same window parameters as the all-list popup: full
                                        // width, content height, not focusable.
                                        final WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
                                        wmParams.format = PixelFormat.RGBA_8888;
                                        wmParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                        wmParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                        wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        wmParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

                                        final WindowManager.LayoutParams emptyLayoutParams = new WindowManager.LayoutParams();
                                        emptyLayoutParams.format = PixelFormat.RGBA_8888;
                                        emptyLayoutParams.alpha = 0.6f;
                                        emptyLayoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                                        emptyLayoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                                                        | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
                                        emptyLayoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
                                        emptyLayoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;

                                        // A fresh set of views is inflated on every tap, so each
                                        // popup's listeners capture only its own views, wake lock
                                        // and keyguard lock.
                                        final View mLayout = LayoutInflater.from(context).inflate(R.layout.gift_tip,
                                                        null);
                                        final View mEmpty = LayoutInflater.from(context).inflate(
                                                        R.layout.empty_tip_bg, null);
                                        final View mResultLayout = LayoutInflater.from(context).inflate(
                                                        R.layout.gift_result_tip_bg, null);
                                        View lLNoVTip = mLayout.findViewById(R.id.lLNoVTip);
                                        Button btnJoinV = (Button) mLayout.findViewById(R.id.btnJoinV);
                                        final Button btnOkButton = (Button) mLayout.findViewById(R.id.btnOk);
                                        TextView tvContent = (TextView) mLayout.findViewById(R.id.tvContent);
                                        ImageView imgClose = (ImageView) mLayout.findViewById(R.id.imgClose);
                                        View btnShare = mLayout.findViewById(R.id.btnShare);
                                        btnShare.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMSocialService shareController = DalreDexApplication.getUMengController();
                                                shareController
                                                                .setShareContent("【节能缓堵 拼车同行】我在微拼车“万元礼包随心抢”活动中夺得超值大礼包一份，话费、油卡惊喜不断。不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！");
                                                shareController.openShare(activity, false);
                                                wm.removeView(mLayout);
                                                wm.removeView(mEmpty);
                                                isShow = false;
                                                wl.release();
                                                kl.reenableKeyguard();
                                            }
                                        });

                                        Button resultShareButton = (Button) mResultLayout.findViewById(R.id.btnShare);
                                        resultShareButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                UMSocialService shareController = DalreDexApplication.getUMengController();
                                                shareController
                                                                .setShareContent("【节能缓堵 拼车同行】我在微拼车“万元礼包随心抢”活动中夺得超值大礼包一份，话费、油卡惊喜不断。不用羡慕，加入微拼车V车主联盟，分享空位分享爱，下一个幸运者就是你！");
                                                shareController.openShare(activity, false);
                                                wm.removeView(mResultLayout);
                                                wm.removeView(mEmpty);
                                                isShow = false;
                                                wl.release();
                                                kl.reenableKeyguard();
                                            }
                                        });

                                        // Same validation rule: a value other than 1 shows the
                                        // join tip in place of the OK button.
                                        if (UserDao.getInstance().getLoginUser().getValidate() != 1) {
                                            lLNoVTip.setVisibility(View.VISIBLE);
                                            btnOkButton.setVisibility(View.GONE);
                                        } else {
                                            lLNoVTip.setVisibility(View.GONE);
                                            btnOkButton.setVisibility(View.VISIBLE);
                                        }

                                        if (detailGift.getDelay() == 0 && StringUtils.isNotBlank(detailGift.getOwner())) {
                                            btnOkButton.setText("礼包已被抢");
                                            btnOkButton.setEnabled(false);
                                        }
                                        btnJoinV.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                isShow = false;
                                                wm.removeView(mLayout);
                                                wm.removeView(mEmpty);
                                                wl.release();
                                                kl.reenableKeyguard();
                                                Intent intent = new Intent(DalreDexApplication.getContext(),
                                                                VCertificationActivity.class);
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                                DalreDexApplication.getContext().startActivity(intent);
                                                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

                                            }
                                        });
                                        // Unlike the all-list close icon, this one has no
                                        // try/catch, so an exception from removeView reaches the
                                        // click dispatch.
                                        imgClose.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                isShow = false;
                                                wm.removeView(mLayout);
                                                wm.removeView(mEmpty);
                                                wl.release();
                                                kl.reenableKeyguard();

                                            }
                                        });

                                        tvContent.setText(detailGift.getContent());
                                        // Same order as the all list: send the snag, then remove
                                        // the popup. The my-list callbacks reset mMyPageCount and
                                        // clear mMyAdapter before createMyTask, so page 1 of the
                                        // user's gifts replaces the old rows.
                                        btnOkButton.setOnClickListener(new View.OnClickListener() {

                                            @Override
                                            public void onClick(View v) {
                                                try {
                                                    HashMap<String, Object> giftMap = new HashMap<String, Object>();
                                                    giftMap.put("gid", detailGift.getId());
                                                    new SnagGiftTask(DalreDexApplication.getContext()) {
                                                        @Override
                                                        protected void onException(ErrorCode code) {
                                                            super.onException(code);
                                                            mMyPageCount = 1;
                                                            mMyAdapter.clear();
                                                            createMyTask();
                                                            mResultLayout.findViewById(R.id.btnCheck).setVisibility(
                                                                            View.GONE);
                                                            ((ImageView) mResultLayout.findViewById(R.id.imgStatus))
                                                                            .setImageResource(R.drawable.xydlb_4);
                                                            // The result view goes up in both outcomes. Only
                                                            // onException sets the status image.
                                                            isShow = true;
                                                            wm.addView(mEmpty, emptyLayoutParams);
                                                            wm.addView(mResultLayout, wmParams);

                                                        }

                                                        @Override
                                                        protected void onSucceed(TaskResult<Void> result) {
                                                            super.onSucceed(result);
                                                            mMyPageCount = 1;

                                                            mMyAdapter.clear();
                                                            createMyTask();
                                                            mResultLayout.findViewById(R.id.btnCheck).setVisibility(
                                                                            View.GONE);
                                                            isShow = true;
                                                            wm.addView(mEmpty, emptyLayoutParams);
                                                            wm.addView(mResultLayout, wmParams);
                                                        }
                                                    }.execute(giftMap);
                                                    isShow = false;
                                                    wm.removeView(mLayout);
                                                    wm.removeView(mEmpty);

                                                } catch (Exception e) {
                                                    LogUtil.e("GenericTask", e.toString());
                                                }

                                            }

                                        });
                                        // Shows the popup over the backdrop. The countdown below
                                        // may still change btnOk after it is on screen.
                                        isShow = true;
                                        wm.addView(mEmpty, emptyLayoutParams);
                                        wm.addView(mLayout, wmParams);
                                        mResultLayout.findViewById(R.id.btnCheck).setVisibility(View.GONE);
                                        // Copies the pre-snag owner onto the tapped row and
                                        // notifies mMyAdapter, then releases the overlay and
                                        // locks.
                                        mResultLayout.findViewById(R.id.imgClose).setOnClickListener(
                                                        new View.OnClickListener() {

                                                            @Override
                                                            public void onClick(View v) {
                                                                gift.setOwner(detailGift.getOwner());
                                                                mMyAdapter.notifyDataSetChanged();
                                                                isShow = false;
                                                                wm.removeView(mResultLayout);
                                                                wm.removeView(mEmpty);
                                                                wl.release();
                                                                kl.reenableKeyguard();
                                                            }
                                                        });
                                        // Same countdown as the all list. For example, a delay of
                                        // 3600 gives 3601000 ms, so the first tick shows 1小时0分1秒.
                                        if (detailGift.getDelay() > 0) {
                                            CountDownTimer time = new CountDownTimer(
                                                            (detailGift.getDelay() + 1) * 1000, 1000) {
                                                @Override
                                                public void onTick(long millisUntilFinished) {

                                                    int day = (int) (millisUntilFinished / (1000 * 3600 * 24));
                                                    int hour = (int) ((millisUntilFinished % (1000 * 3600 * 24)) / (1000 * 3600));
                                                    int minute = (int) (((millisUntilFinished % (1000 * 3600 * 24)) % (1000 * 3600)) / (1000 * 60));
                                                    int second = (int) ((millisUntilFinished % (1000 * 60)) / 1000);
                                                    String result = "";
                                                    String format = "距离开抢还剩 <font color='red'><b>%s</b></font>";
                                                    if (day > 0) {
                                                        result = day + "天" + hour + "小时" + minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else if (hour > 0) {
                                                        result = hour + "小时" + minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else if (minute > 0) {
                                                        result = minute + "分" + second + "秒";
                                                        btnOkButton.setText(Html.fromHtml(String.format(format, result)));
                                                    } else {
                                                        result = second + "秒";

                                                    }
                                                    btnOkButton.setText(Html.fromHtml(String.format(format, result)));

                                                    btnOkButton.setEnabled(false);
                                                }

                                                @Override
                                                public void onFinish() {
                                                    btnOkButton.setEnabled(true);
                                                    btnOkButton.setText("开抢");

                                                }
                                            };
                                            time.start();
                                        } else {
                                            if (StringUtils.isNotBlank(detailGift.getOwner())) {
                                                btnOkButton.setText("礼包已被抢");
                                                btnOkButton.setEnabled(false);
                                            }
                                        }
                                    }
                                }

                            }
                        }
                    }.execute(giftMap);
                }
            }
        });
    }

    /**
     * While an overlay is up the press is swallowed. Otherwise it opens DriverMainActivity and
     * finishes this one; super.onBackPressed is never called.
     */
    @Override
    public void onBackPressed() {
        if (!isShow) {
            Intent intent = new Intent(DalreDexApplication.getContext(), DriverMainActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
        }
    }

    /**
     * Requests one page of the user's own gifts: PARAM_MINE 1, PARAM_COUNT 10 and PARAM_PAGE
     * mMyPageCount. With no connection it only shows a toast, so a pending refresh flag stays set
     * for the next successful load.
     */
    private void createMyTask() {

        if (ConnectionUtils.isConnected()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(DalreDexConstants.PARAM_MINE, 1);
            params.put(DalreDexConstants.PARAM_COUNT, 10);
            params.put(DalreDexConstants.PARAM_PAGE, mMyPageCount);
            new GetGiftListTask(activity) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }

                @Override
                protected void onSucceed(TaskResult<List<Gift>> result) {
                    super.onSucceed(result);
                    List<Gift> mList = result.getResult();
                    // A pending refresh clears the adapter before the append. For example, after
                    // three pages (30 rows), a refresh leaves just the 10 rows of page 1.
                    if (isMyRefresh) {
                        mMyRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
                        mMyListView.setRefreshTime(mMyRefreshTime);
                        mMyListView.stopRefresh();
                        mMyAdapter.clear();
                        isMyRefresh = false;

                    }
                    if (isMyLoadMore) {
                        mMyListView.stopLoadMore();
                    }

                    // The whole adapter list, not just this page, decides the empty state. An
                    // empty later page with earlier rows still present keeps the list visible.
                    mMyAdapter.append(mList);
                    if (mMyAdapter.getList().isEmpty()) {
                        mNoDataTextView.setVisibility(View.VISIBLE);
                        mMyListView.setVisibility(View.GONE);
                    } else {
                        mMyAdapter.notifyDataSetChanged();
                    }

                    // A page shorter than PARAM_COUNT is treated as the last one. For example, 7
                    // rows hides the load-more footer; nothing in this method shows it again.
                    if (mList.size() < 10) {
                        mMyListView.isHideFooter(true);
                    }

                }

            }.execute(params);
        } else {
            Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
        }

    }

    /**
     * Requests one page of all gifts with PARAM_MINE 0, PARAM_COUNT 10 and PARAM_PAGE pageCount.
     * The success handling follows the my-list loader step for step, using the all-list fields.
     */
    private void createTask() {
        if (ConnectionUtils.isConnected()) {
            HashMap<String, Object> params = new HashMap<String, Object>();
            params.put(DalreDexConstants.PARAM_MINE, 0);
            params.put(DalreDexConstants.PARAM_COUNT, 10);
            params.put(DalreDexConstants.PARAM_PAGE, pageCount);
            new GetGiftListTask(activity) {
                @Override
                protected boolean isShowProgressDialog() {
                    return false;
                }

                @Override
                protected void onSucceed(TaskResult<List<Gift>> result) {
                    super.onSucceed(result);
                    List<Gift> mList = result.getResult();
                    // Resets isRefresh once handled, so only the first success after onRefresh
                    // clears the adapter.
                    if (isRefresh) {
                        mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
                        mListView.setRefreshTime(mRefreshTime);
                        mListView.stopRefresh();
                        mAdapter.clear();
                        isRefresh = false;

                    }
                    if (isLoadMore) {
                        mListView.stopLoadMore();
                    }
                    mAdapter.append(mList);
                    if (mAdapter.getList().isEmpty()) {
                        mNoDataTextView.setVisibility(View.VISIBLE);
                        mListView.setVisibility(View.GONE);
                    } else {
                        mAdapter.notifyDataSetChanged();
                    }

                    // With 10 per page, any shorter page hides mListView's footer so no further
                    // load-more is offered.
                    if (mList.size() < 10) {
                        mListView.isHideFooter(true);
                    }

                }

            }.execute(params);
        } else {
            Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The switch label is hidden while the activity is paused and shown again in onResume.
        mChangeTextView.setVisibility(View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mChangeTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Layout used by setupView. It is protected, so a subclass can return a different layout that
     * has the same view ids.
     */
    protected int getContentViewLayout() {
        return R.layout.gift_list;
    }

    @Override
    protected void onDestroy() {
        // Matches pushActivity in onCreate. It removes the stored activity reference, which is
        // this same instance.
        ActivitiesManager.getActivityManager().removeActivity(activity);
        super.onDestroy();
    }

    @Override
    public void onRefresh() {

        // The label names the hidden list. For example, text 全部 means the my list is showing, so
        // its page counter is reset to 1 and createMyTask runs with isMyRefresh set.
        String text = mChangeTextView.getText().toString();
        if (text.equals("全部")) {
            isMyRefresh = true;
            mMyPageCount = 1;
            createMyTask();
        } else {
            isRefresh = true;
            pageCount = 1;
            createTask();
        }

    }

    @Override
    public void onLoadMore() {
        // Advances the visible list's page before fetching. For example, with pageCount at 1 the
        // all list asks for page 2, and isLoadMore makes the result stop the footer indicator.
        String text = mChangeTextView.getText().toString();
        if (text.equals("全部")) {
            isMyLoadMore = true;
            mMyPageCount += 1;
            createMyTask();
        } else {
            isLoadMore = true;
            pageCount += 1;
            createTask();
        }
    }

}
