/*
 * Shows the screen where a driver closes out a ride. It reads a RideInfo from the launching intent
 * and enables or disables the confirm and cancel buttons from the ride's status, and the driver
 * gives a rating and writes an impression. Tag buttons add their own text to the impression box
 * and skip a tag that checkIsExist reports as already present. Confirming posts the rating and
 * impression through CompleteOrderTask, and cancelling opens a dialog whose two reason buttons
 * post through PostDefaultTask. Each of these requests, on success, ends in setJumpActivity, which
 * picks the next screen from the intent action and closes this one.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dalredex.R;
import com.dalredex.bean.RideInfo;
import com.dalredex.bean.RideInfo.Status;
import com.dalredex.task.CompleteOrderTask;
import com.dalredex.task.GenericTask;
import com.dalredex.task.PostDefaultTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class DriverCompleteOrderActivity extends BaseActivity {
    private static final String TAG = "DriverCompleteOrderActivity";
    @ViewInject(id = R.id.btnCancelOrder)
    Button mCancelOrderButton;
    @ViewInject(id = R.id.btnShenCai)
    Button mShenCaiButton;
    @ViewInject(id = R.id.btnShuai)
    Button mShuaiButton;
    @ViewInject(id = R.id.btnLiang)
    Button mLiangButton;
    @ViewInject(id = R.id.btnBaQi)
    Button mBaQiButton;
    @ViewInject(id = R.id.btnDaFang)
    Button mDaFangButton;
    @ViewInject(id = R.id.btnMiRen)
    Button mMiRenButton;
    @ViewInject(id = R.id.btnOk)
    Button mOkButton;
    @ViewInject(id = R.id.tvTip)
    TextView mTipTextView;
    @ViewInject(id = R.id.etImpression)
    EditText mImpressionEditText;
    @ViewInject(id = R.id.rbAssess)
    RatingBar mAssessRatingBar;
    @ViewInject(id = R.id.imgBtnHeaderLeft)
    ImageButton mHeaderLeftButton;
    @ViewInject(id = R.id.btnNvSheng)
    Button mNvShengButton;
    @ViewInject(id = R.id.btnXiaoSaGe)
    Button mXiaoSaGeButton;
    /**
     * Ride being completed, taken from the "rideInfo" extra. When the extra is absent it is null:
     * setupView leaves the buttons in their layout state, and the confirm and reason buttons send
     * nothing.
     */
    private RideInfo rideInfo;
    /**
     * Holds this activity so that anonymous listeners, where this means the listener, can pass it
     * as the context for tasks, dialogs and intents.
     */
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so any setupView or registerListeners call
        // made during the base class's onCreate already sees the ride.
        activity = this;
        rideInfo = (RideInfo) getIntent().getSerializableExtra("rideInfo");
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_complete_ride;
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The rating bar starts from progress 5 instead of empty, and getRating later returns
        // whatever the driver leaves.
        mAssessRatingBar.setProgress(5);
        findViewById(R.id.imgBtnHeaderRight).setVisibility(View.GONE);
        if (rideInfo != null) {
            // getStatus is used as an index into the enum's declaration order, so it must lie
            // between 0 and the number of Status values minus one. Any other number throws
            // ArrayIndexOutOfBoundsException.
            Status status = RideInfo.Status.values()[rideInfo.getStatus()];
            // Confirm is clickable only after the passenger has closed the ride. For DriverClosed
            // it shows the already-confirmed label and stays disabled, and for any other status it
            // is disabled with the plain confirm label.
            if (status.equals(Status.PassengerClosed)) {
                mOkButton.setEnabled(true);
            } else {
                if (status.equals(Status.DriverClosed)) {
                    mOkButton.setText("已确认");
                }else{
                    mOkButton.setText("确认");
                }
                mOkButton.setEnabled(false);
            }
            // 取消订单不可用 status closed default
            if (status.equals(Status.PassengerClosed) || status.equals(Status.DriverClosed) || status.equals(Status.DriverDefault)) {
                mCancelOrderButton.setEnabled(false);
            } else {
                mCancelOrderButton.setEnabled(true);
            }
        }
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The request carries API code 6020, the ride id, the impression text exactly as typed and
        // the float rating. Nothing is sent when rideInfo is null, and only a successful reply
        // leads on to setJumpActivity.
        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rideInfo != null) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put(DalreDexConstants.PARAM_API, 6020);
                    param.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
                    param.put(DalreDexConstants.PARAM_IMPRESSION, mImpressionEditText.getText().toString());
                    param.put(DalreDexConstants.PARAM_SCORE, mAssessRatingBar.getRating());
                    new CompleteOrderTask(activity) {
                        protected void onSucceed(TaskResult<Void> result) {
                            setJumpActivity();
                        }
                    }.execute(param);
                }
            }
        });
        // Each of the eight tag buttons follows this same rule. If the box is blank (empty or
        // whitespace only), the tag replaces its text; otherwise the tag goes after one space
        // unless checkIsExist finds it. With the box holding "A B", tag "C" gives "A B C", and a
        // second press of "C" is skipped.
        mShenCaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mShenCaiButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    // The "|" is added only because checkIsExist drops the last character of its
                    // second argument. Without it, the last typed word would lose its final
                    // character before matching.
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mShenCaiButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mShuaiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mShuaiButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mShuaiButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mLiangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mLiangButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mLiangButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mBaQiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mBaQiButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mBaQiButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mDaFangButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mDaFangButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mDaFangButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mMiRenButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mMiRenButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mMiRenButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        // The dialog opened here can only be reached while setupView has left this button enabled
        // for the ride's status.
        mCancelOrderButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cancelOrder();
            }
        });
        mNvShengButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mNvShengButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mNvShengButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
        mXiaoSaGeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String s = mXiaoSaGeButton.getText().toString();
                if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
                    boolean isExist = checkIsExist(s, mImpressionEditText.getText().toString().concat("|"));
                    if (!isExist) {
                        String concatS = mImpressionEditText.getText().toString();
                        mImpressionEditText.setText(concatS.concat(" ").concat(mXiaoSaGeButton.getText().toString()));
                    }
                } else {
                    mImpressionEditText.setText(s);
                }
            }
        });
    }

    /**
     * @description: 设置何时跳转到哪个界面
     */
    private void setJumpActivity() {
        // A blank or null action starts no screen and skips the transition. A non-blank action
        // that matches none of the five branches also starts nothing, but the zoom animation is
        // still applied.
        String actionStr = getIntent().getAction();
        if (StringUtils.isNotBlank(actionStr)) {
            // The first two branches use the static GenericTask.activity as the Intent context,
            // and the other three use this activity.
            if (actionStr.equals("fromHandler")) {
                // 从乘客消息过来
                startActivity(new Intent(GenericTask.activity, PassengerMainActivity.class));
            } else if (actionStr.equals("fromHistory")) {
                // 从我的行程过来
                startActivity(new Intent(GenericTask.activity, OrderListTabActivity.class));
            } else if (actionStr.equals("fromDriverOrderList")) {
                // 从司机我的行程过来
                startActivity(new Intent(activity, DriverHistoryOrderListTabActivity.class));
            } else if (actionStr.equals("fromDriverStartOff")) {
                startActivity(new Intent(activity, DriverMainActivity.class));
            } else if (actionStr.equals("fromDriverHandler")) {
                startActivity(new Intent(activity, DriverMainActivity.class));
            }
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        }
        // Whatever the action, this screen is removed from ActivitiesManager's stack and finished.
        ActivitiesManager.getActivityManager().popActivity(activity);
        finish();
    }

    /**
     * @description: 检验评价标签是否已存在
     * @param tag 标签文字
     * @param s 已填写的评价加上结尾的 "|"
     * @return boolean
     */
    private boolean checkIsExist(String tag, String s) {
        // 以空格分隔的每个词作为字面量参与匹配
        StringBuilder builder = new StringBuilder("(");
        // Drops the trailing "|" and splits on single spaces with limit -1, which keeps the empty
        // words that doubled, leading or trailing spaces produce. An empty word becomes an empty
        // alternative in the pattern, and that alternative matches any tag.
        String[] words = s.substring(0, s.length() - 1).split(" ", -1);
        for (int i = 0; i < words.length; i++) {
            if (i > 0) {
                builder.append("|");
            }
            // Pattern.quote makes each word match literally, so characters such as "." or "("
            // typed in the box are not read as regex syntax.
            builder.append(Pattern.quote(words[i]));
        }
        String regex = builder.append(")").toString();

        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(tag);
        // find succeeds when any word occurs anywhere inside the tag, not only when a word equals
        // the tag. For example, the words "AB" and "C" build "(\QAB\E|\QC\E)", which finds a match
        // in the tag "XCY".
        return m.find();
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.driver_complete_order;
    }

    /**
     * Builds and shows the cancel dialog, then wires its three buttons. Two of them post a
     * cancellation with the ride id and a fixed reason string, and the third only dismisses the
     * dialog.
     */
    private void cancelOrder() {
        View cancelOrderDialogView = LayoutInflater.from(activity).inflate(R.layout.cancel_order_dialog_view, null);
        AlertDialog.Builder deleteOrderDialog = new AlertDialog.Builder(activity);
        AlertDialog dialog = deleteOrderDialog.create();
        Window win = dialog.getWindow();
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        DisplayMetrics outMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
        // The fresh LayoutParams puts y just above the bottom edge of the display; on a screen
        // 1920 pixels high, y becomes 1910.
        params.y = outMetrics.heightPixels - 10;
        params.width = android.view.WindowManager.LayoutParams.FILL_PARENT;
        win.setAttributes(params);
        dialog.setView(cancelOrderDialogView, 0, 0, 0, 0);
        // Outside touches do not close the dialog; btnCancel dismisses it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Button btnDelete = (Button) cancelOrderDialogView.findViewById(R.id.btnDelete);
        // The two reason buttons differ only in their reason text. Their map holds just the ride
        // id and reason, unlike the confirm request, which also carries API code 6020.
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rideInfo != null) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
                    param.put(DalreDexConstants.PARAM_REASON, "投诉对方");
                    new PostDefaultTask(activity) {
                        protected void onSucceed(com.dalredex.task.TaskResult<Void> result) {
                            // The base success handling runs first, then setJumpActivity finishes
                            // this screen.
                            super.onSucceed(result);
                            setJumpActivity();
                        }
                    }.execute(param);
                }
            }
        });
        Button btnAppeal = (Button) cancelOrderDialogView.findViewById(R.id.btnAppeal);
        btnAppeal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rideInfo != null) {
                    HashMap<String, Object> param = new HashMap<String, Object>();
                    param.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
                    param.put(DalreDexConstants.PARAM_REASON, "协商取消");
                    new PostDefaultTask(activity) {
                        protected void onSucceed(com.dalredex.task.TaskResult<Void> result) {
                            super.onSucceed(result);
                            setJumpActivity();
                        }
                    }.execute(param);
                }
            }
        });
        Button btnCancel = (Button) cancelOrderDialogView.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
