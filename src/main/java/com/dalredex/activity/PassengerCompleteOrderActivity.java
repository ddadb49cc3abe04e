/*
 * Runs the close-out screen for one ride: the ride arrives as a serialized intent extra, and its
 * status decides whether the complete and cancel buttons are enabled. Tag buttons build a
 * space-separated impression text alongside a star rating. Completing goes through a confirm
 * dialog before createPayTask sends the ride id, impression and score; on success a second dialog
 * offers either a share through the app-wide social controller or a plain exit. Cancelling opens a
 * full-width dialog whose two actions each run PostDefaultTask with a fixed reason text. After a
 * server call, the exit paths route by the launching intent's action and replace the held ride in
 * TempBeanHolder with an empty one.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.RideInfo;
import com.dalredex.task.CompleteOrderTask;
import com.dalredex.task.PostDefaultTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class PassengerCompleteOrderActivity extends BaseActivity {
	private static final String TAG = "PassengerCompleteOrderActivity";
	@ViewInject(id = R.id.tvTip)
	TextView mTipTextView;
	@ViewInject(id = R.id.btnComplete)
	Button mCompleteButton;

	/**
	 * Each of the eight tag buttons from here through mXiaoSaGeButton adds its own label to
	 * mImpressionEditText when clicked.
	 */
	@ViewInject(id = R.id.btnShenCai)
	Button mShenCaiButton;

	@ViewInject(id = R.id.btnShuai)
	Button mShuaiButton;

	@ViewInject(id = R.id.btnMiRen)
	Button mMiRenButton;

	@ViewInject(id = R.id.btnLiang)
	Button mLiangButton;

	@ViewInject(id = R.id.btnNvSheng)
	Button mNvShengButton;

	@ViewInject(id = R.id.btnBaQi)
	Button mBaQiButton;

	@ViewInject(id = R.id.btnDaFang)
	Button mDaFangButton;

	@ViewInject(id = R.id.btnXiaoSaGe)
	Button mXiaoSaGeButton;

	/**
	 * Its rating is sent as PARAM_SCORE when the ride is completed.
	 */
	@ViewInject(id = R.id.rbAssess)
	RatingBar mAssessRatingBar;

	/**
	 * Its text is sent unchanged as PARAM_IMPRESSION, so whatever the user types stays alongside
	 * the tags.
	 */
	@ViewInject(id = R.id.etImpression)
	EditText mImpressionEditText;

	@ViewInject(id = R.id.btnCancelOrder)
	Button mCancelOrderButton;

	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;

	/**
	 * Comes from the "rideInfo" extra and may be null; setupView and the cancel dialog check for
	 * that.
	 */
	private RideInfo rideInfo;
	/**
	 * Stored so that the anonymous listeners and tasks have a Context, since inside them `this`
	 * refers to the listener.
	 */
	private Activity activity;
	/** What a share registered with the app-wide controller; onDestroy takes it off again. */
	private SnsPostListener mSnsPostListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both fields are set before super.onCreate, because setupView and the listeners read
		// them.
		activity = PassengerCompleteOrderActivity.this;
		rideInfo = (RideInfo) getIntent().getSerializableExtra("rideInfo");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_complete_ride;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.passenger_complete_order;
	}

	@Override
	protected void setupView() {
		super.setupView();
		findViewById(R.id.imgBtnHeaderRight).setVisibility(View.GONE);
		// Starts the rating bar at progress 5 rather than empty, so an untouched bar still sends a
		// nonzero score.
		mAssessRatingBar.setProgress(5);
		if (rideInfo != null) {
			// The stored status is used as an ordinal of RideInfo.Status, so it must lie between 0
			// and the number of constants minus one; any other value throws
			// ArrayIndexOutOfBoundsException here.
			RideInfo.Status rideStatus = RideInfo.Status.values()[rideInfo.getStatus()];
			// Completion is only possible while the ride is in Execution; the other states disable
			// the button, and just two of them relabel it.
			if (rideStatus.equals(RideInfo.Status.Execution)) {
				mCompleteButton.setEnabled(true);
			} else {
				mCompleteButton.setEnabled(false);
				if (rideStatus.equals(RideInfo.Status.PassengerClosed)) {// 乘客点击确认按钮
					mCompleteButton.setText("已确认");
				} else if (rideStatus.equals(RideInfo.Status.PassengerDefault)) {
					mCompleteButton.setText("已取消");
				}
			}
			// The three closed or defaulted states block cancelling; every other state, Execution
			// included, leaves it enabled.
			if (rideStatus.equals(RideInfo.Status.PassengerClosed) || rideStatus.equals(RideInfo.Status.DriverClosed) || rideStatus.equals(RideInfo.Status.PassengerDefault)) {
				mCancelOrderButton.setEnabled(false);
			} else {
				mCancelOrderButton.setEnabled(true);
			}
		}

	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderLeftButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mCompleteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Completing takes two steps: this dialog asks for confirmation, and only its OK
				// button calls createPayTask.
				final AlertDialog dialog = new AlertDialog.Builder(activity).create();
				View payTipView = LinearLayout.inflate(activity, R.layout.pay_tip, null);
				dialog.setView(payTipView);
				TextView tvTip = (TextView) payTipView.findViewById(R.id.tvTip);
				Integer actualPay = rideInfo.getMoney();
				// For an online-paid ride the prompt names the amount from getMoney, for example
				// 15 gives a question about having paid 15 yuan; an offline-paid ride gets a
				// prompt without a sum.
				if (!rideInfo.isOfflinepay()) {
					tvTip.setText(String.format("您确认已拼车成功并且支付出%d元分摊费吗？", actualPay));
				} else {
					tvTip.setText("你确认已拼车成功吗？");
				}

				payTipView.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				payTipView.findViewById(R.id.btnOk).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						createPayTask();
						dialog.dismiss();
					}
				});
				// Touches outside the dialog do not close it, so the user has to pick one of its
				// two buttons.
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		});
		// A blank field is replaced by the tag. Otherwise the tag is appended after a single space
		// unless it is already a whole word of the field: with "a b", clicking tag "a" changes
		// nothing and clicking "c" gives "a b c". Each remaining tag listener repeats this rule
		// with its own button's label.
		mShenCaiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shenCai = mShenCaiButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					// The appended "|" is stripped again by checkIsExist, so the check sees
					// exactly the current text.
					boolean result = checkIsExist(shenCai, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mShenCaiButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(shenCai);
				}
			}
		});
		mShuaiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String shuai = mShuaiButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(shuai, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mShuaiButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(shuai);
				}
			}
		});
		mLiangButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String liang = mLiangButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(liang, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mLiangButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(liang);
				}
			}
		});
		mBaQiButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String baQi = mBaQiButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(baQi, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mBaQiButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(baQi);
				}
			}
		});
		mDaFangButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String daFang = mDaFangButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(daFang, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mDaFangButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(daFang);
				}
			}
		});
		mMiRenButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String miRen = mMiRenButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(miRen, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mMiRenButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(miRen);
				}
			}
		});
		mCancelOrderButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelOrder();
			}
		});
		mNvShengButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String nvSheng = mNvShengButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(nvSheng, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mNvShengButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(nvSheng);
				}
			}
		});
		mXiaoSaGeButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String xiaoSaGe = mXiaoSaGeButton.getText().toString();
				if (StringUtils.isNotBlank(mImpressionEditText.getText().toString())) {
					boolean result = checkIsExist(xiaoSaGe, mImpressionEditText.getText().toString().concat("|"));
					if (!result) {
						String beforeImpression = mImpressionEditText.getText().toString();
						mImpressionEditText.setText(beforeImpression.concat(" ").concat(mXiaoSaGeButton.getText().toString()));
					}
				} else {
					mImpressionEditText.setText(xiaoSaGe);
				}
			}
		});
	}

	/**
	 * Shows the cancel choices; both server actions send the ride id with a different fixed reason
	 * text, and neither dismisses the dialog itself.
	 */
	private void cancelOrder() {
		View cancelOrderDialogView = LayoutInflater.from(activity).inflate(R.layout.cancel_order_dialog_view, null);
		Builder builder = new AlertDialog.Builder(activity);
		final AlertDialog alertDialog = builder.create();
		// The window attributes are replaced before show(). The y offset is the screen height less
		// 10 pixels, for example 1910 on a 1920-pixel display, and the width matches the parent.
		final Window win = alertDialog.getWindow();
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		lp.y = dm.heightPixels - 10;
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;// 宽度
		win.setAttributes(lp);
		// Zero spacing on all four sides lets the inflated view fill the dialog.
		alertDialog.setView(cancelOrderDialogView, 0, 0, 0, 0);
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
		Button deleteButton = (Button) cancelOrderDialogView.findViewById(R.id.btnDelete);
		deleteButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rideInfo != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
					params.put(DalreDexConstants.PARAM_REASON, "投诉对方");
					// On success the task hands control to setJumpActivity, which leaves this
					// screen only for the launch actions it recognizes.
					PostDefaultTask postDefaultTask = new PostDefaultTask(activity) {

						@Override
						protected void onSucceed(TaskResult<Void> result) {
							super.onSucceed(result);
							setJumpActivity();
						}

					};
					postDefaultTask.execute(params);
				}
			}
		});
		Button appealButton = (Button) cancelOrderDialogView.findViewById(R.id.btnAppeal);
		appealButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (rideInfo != null) {
					HashMap<String, Object> params = new HashMap<String, Object>();
					params.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
					params.put(DalreDexConstants.PARAM_REASON, "协商取消");
					PostDefaultTask postDefaultTask = new PostDefaultTask(activity) {

						@Override
						protected void onSucceed(TaskResult<Void> result) {
							super.onSucceed(result);
							setJumpActivity();
						}

					};
					postDefaultTask.execute(params);
				}
			}
		});

		Button cancelButton = (Button) cancelOrderDialogView.findViewById(R.id.btnCancel);
		// Closes only the dialog; no request is sent.
		cancelButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				alertDialog.dismiss();
			}
		});

	}

	/**
	 * Routes away after a cancel based on the intent action the screen was started with. A blank
	 * action does nothing. Any non-blank action resets the held ride to an empty RideInfo, even
	 * one that matches none of the branches and therefore keeps this screen open.
	 */
	private void setJumpActivity() {
		String action = getIntent().getAction();
		if (StringUtils.isNotBlank(action)) {
			TempBeanHolder.setRideInfo(new RideInfo());
			if (action.equals("fromHandler")) {
				startActivity(new Intent(PassengerCompleteOrderActivity.this, PassengerMainActivity.class));
				finish();
			} else if (action.equals("fromHistory")) {
				startActivity(new Intent(PassengerCompleteOrderActivity.this, OrderListTabActivity.class));
				finish();
			} else if (action.equals("fromDriverOrderList")) {
				startActivity(new Intent(PassengerCompleteOrderActivity.this, DriverHistoryOrderListTabActivity.class));
				finish();
			} else if (action.equals("fromDriverStartOff")) {
				startActivity(new Intent(PassengerCompleteOrderActivity.this, DriverMainActivity.class));
				finish();
			} else if (action.equals("fromDriverHandler")) {
				startActivity(new Intent(PassengerCompleteOrderActivity.this, DriverMainActivity.class));
				finish();
			}
		}
	}

	/**
	 * Sends the completion request. rideInfo must be non-null here, because getRid is called
	 * without a check.
	 */
	private void createPayTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(DalreDexConstants.PARAM_API, 6009);
		params.put(DalreDexConstants.PARAM_ID, rideInfo.getRid());
		params.put(DalreDexConstants.PARAM_IMPRESSION, mImpressionEditText.getText().toString());
		// getRating returns a float, so half steps such as 4.5 reach the server as they are.
		params.put(DalreDexConstants.PARAM_SCORE, mAssessRatingBar.getRating());
		CompleteOrderTask completeOrderTask = new CompleteOrderTask(activity) {
			@Override
			protected void onSucceed(TaskResult<Void> result) {
				super.onSucceed(result);
				// After a successful completion both actions are disabled, so the ride cannot be
				// completed again or cancelled from this screen.
				mCompleteButton.setEnabled(false);
				mCancelOrderButton.setEnabled(false);
				final AlertDialog dialog = new AlertDialog.Builder(activity).create();
				View rideSuccessTipView = LinearLayout.inflate(activity, R.layout.ride_suc_tip, null);
				dialog.setView(rideSuccessTipView);
				// Sharing dismisses the success dialog, registers a post listener and opens the
				// share panel on whichever activity ActivitiesManager reports as current.
				rideSuccessTipView.findViewById(R.id.btnShare).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						UMSocialService controller = DalreDexApplication.getUMengController();
						String shareContent = "我已经安全到达目的地，拼车订单顺利完成，小伙伴们不用担心。下载微拼车app，或关注微信公众号\"微拼车\"，邂逅身边同路人，出行从此不再难！";
						// The text contains no format specifiers, so String.format returns it
						// unchanged.
						controller.setShareContent(String.format(shareContent));
						dialog.dismiss();
						// The listener is kept in mSnsPostListener because the controller is
						// shared across the app and onDestroy must be able to remove it.
						controller.registerListener(mSnsPostListener = new SnsPostListener() {
							@Override
							public void onStart() {
							}

							@Override
							public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
								String action = getIntent().getAction();
								if (StringUtils.isNotBlank(action)) {
									if (action.equals("fromHandler")) {
										startActivity(new Intent(activity, PassengerMainActivity.class));
										TempBeanHolder.setRideInfo(new RideInfo());
										overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
										finish();
									} else if (action.equals("fromHistory")) {
										Intent intent = new Intent(activity, OrderListTabActivity.class);
										// Only the share path tags the list intent with
										// "showHistory"; the cancel button below starts the list
										// without an action.
										intent.setAction("showHistory");
										TempBeanHolder.setRideInfo(new RideInfo());
										startActivity(intent);
										overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
										finish();
									}

								}
							}
						});
						controller.openShare(ActivitiesManager.getActivityManager().currentActivity(), false);
					}
				});
				// Skipping the share applies the same routing as a completed share, but it
				// dismisses the dialog first.
				rideSuccessTipView.findViewById(R.id.btnCancel).setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
						String action = getIntent().getAction();
						if (StringUtils.isNotBlank(action)) {
							if (action.equals("fromHandler")) {
								startActivity(new Intent(activity, PassengerMainActivity.class));
								TempBeanHolder.setRideInfo(new RideInfo());
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
								finish();
							} else if (action.equals("fromHistory")) {
								startActivity(new Intent(activity, OrderListTabActivity.class));
								TempBeanHolder.setRideInfo(new RideInfo());
								overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
								finish();
							}
						}
					}
				});
				dialog.setCanceledOnTouchOutside(false);
				dialog.show();
			}
		};
		completeOrderTask.execute(params);
	}

	/**
	 * Returns true when the tag text is one of the space-separated words of the impression. The
	 * whole tag must match one word.
	 */
	private boolean checkIsExist(String tag, String impression) {
		// the space-separated words of the impression become literal alternatives of the pattern
		String text = impression.substring(0, impression.length() - 1);
		// The -1 limit keeps empty words from doubled or trailing spaces. An empty alternative
		// matches only an empty tag, so such a gap blocks no tag.
		String[] words = text.split(" ", -1);
		StringBuilder stringBuild = new StringBuilder();
		stringBuild.append("(");
		for (int i = 0; i < words.length; i++) {
			if (i > 0) {
				stringBuild.append("|");
			}
			stringBuild.append(Pattern.quote(words[i]));
		}
		stringBuild.append(")");
		Pattern pattern = Pattern.compile(stringBuild.toString());
		Matcher matcher = pattern.matcher(tag);
		// Whole-word, not substring. The impression "a b" gives (\Qa\E|\Qb\E); the tag "a" counts as
		// already present, while the tag "ab" is appended.
		return matcher.matches();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The app-wide share controller keeps its listeners, so this screen's goes with it.
		DalreDexApplication.getUMengController().unregisterListener(mSnsPostListener);
		LogUtil.i(TAG, "onDestroy");
	}
}
