/*
 * Shows the logged-in user's account: balance and voucher amounts fetched from the server, an
 * income-and-expenditure list loaded ten rows per page, and a charge form that pays through
 * Alipay's mobile secure payer. onCreate stores the activity and the intent action before the base
 * class runs, then starts the balance fetch. The detail tab and the list's pull gestures set
 * pageCount and the isRefresh or isLoadMore flag before createTask runs, and its callbacks read
 * and clear them. A successful charge runs the balance fetch again, the cash and donate values
 * from the last balance reply go to the donate and withdraw screens, and the intent action picks
 * the screen that back returns to.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.adapter.IncomeDetailListAdapter;
import com.dalredex.bean.IncomeExpensesDetail;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.ChargeFromAlipayTask;
import com.dalredex.task.GenericTask;
import com.dalredex.task.GetAccountBalanceTask;
import com.dalredex.task.GetIncomeExpenditureTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.MobileSecurePayHelper;
import com.dalredex.utils.MobileSecurePayer;
import com.dalredex.utils.DalreDexConstants;
import com.dalredex.widget.XListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 账户管理
 */
public class AccountManagerActivity extends BaseActivity implements XListView.IXListViewListener {
	private static final String TAG = AccountManagerActivity.class.getSimpleName();

	@ViewInject(id = R.id.tvUserName)
	TextView mUserNameTextView;
	@ViewInject(id = R.id.rgTab)
	RadioGroup mTabRadioGroup;
	@ViewInject(id = R.id.tvBalance)
	TextView mBalanceTextView;
	@ViewInject(id = R.id.tvVouchers)
	TextView mVouchersTextView;
	@ViewInject(id = R.id.btnDonate)
	Button mDonateButton;
	@ViewInject(id = R.id.btnWithdraw)
	Button mWithdrawButton;
	@ViewInject(id = R.id.btnCoupon)
	Button mCouponButton;
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;
	@ViewInject(id = R.id.rbChargeChannel)
	RadioButton mChargeChannelRadioButton;
	@ViewInject(id = R.id.rbDetail)
	RadioButton mDetailRadioButton;
	@ViewInject(id = R.id.lLCharge)
	LinearLayout mChargeLayout;
	@ViewInject(id = R.id.lLDetail)
	LinearLayout mDetailLayout;
	@ViewInject(id = R.id.lLAlipay)
	LinearLayout mAlipayLayout;
	@ViewInject(id = R.id.rgAlipayWay)
	RadioGroup mChargeWayRadioGroup;
	@ViewInject(id = R.id.lLWap)
	LinearLayout mWapLayout;
	@ViewInject(id = R.id.rbWap)
	RadioButton mWapRadioButton;
	@ViewInject(id = R.id.rbFast)
	RadioButton mFastRadioButton;
	@ViewInject(id = R.id.lvIncomeExpenditure)
	XListView mIncomeExpenditureListView;
	@ViewInject(id = R.id.btnCharge)
	Button mChargeButton;
	@ViewInject(id = R.id.etMoney)
	EditText mMoneyEditText;
	@ViewInject(id = R.id.tvNoData)
	TextView mNoDataTextView;
	private Activity activity;
	/**
	 * These hold the "public" and "cash" values of the last balance reply. They stay empty strings
	 * until that reply arrives, and those empty strings are then what the donate and withdraw
	 * screens receive.
	 */
	private String donate = "";
	private String cash = "";
	/**
	 * Intent action read in onCreate. It may be null, which StringUtils.isNotBlank treats as
	 * blank, so back then leads to SettingActivity.
	 */
	private String action = "";

	private IncomeDetailListAdapter maListAdapter;

	/**
	 * 1-based page of the detail list that createTask requests: onRefresh resets it to 1,
	 * onLoadMore advances it, and a failed load-more steps it back.
	 */
	private int pageCount = 1;
	private String mRefreshTime = "";
	/** 是否刷新 */
	private boolean isRefresh = false;
	/** 是否加载更多 */
	private boolean isLoadMore = false;

	@Override
	protected int getTitleResourceId() {
		return R.string.account_manager;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.account_manager;
	}

	@Override
	protected void setupView() {
		super.setupView();
		// Enables the load-more footer and routes pull and load-more gestures to onRefresh and
		// onLoadMore below.
		mIncomeExpenditureListView.setPullLoadEnable(true);
		mIncomeExpenditureListView.setXListViewListener(this);
		mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
		mIncomeExpenditureListView.setRefreshTime(mRefreshTime);

		User loginUser = UserDao.getInstance().getLoginUser();
		if (loginUser != null) {
			mUserNameTextView.setText(loginUser.getNickname());
		}
		// The list starts empty; rows arrive through createTask, which in this class runs only
		// from onRefresh and onLoadMore.
		maListAdapter = new IncomeDetailListAdapter(activity, new ArrayList<IncomeExpensesDetail>());
		mIncomeExpenditureListView.setAdapter(maListAdapter);
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		// 从支付宝充值
		mChargeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Nothing happens on click unless detectMobile_sp returns true; the amount check
				// and the charge request come only after it.
				MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
				boolean isMobile_spExist = mspHelper.detectMobile_sp();
				if (isMobile_spExist) {
					HashMap<String, Object> hashMap = new HashMap<String, Object>();
					String value = mMoneyEditText.getText().toString();
					// The amount goes to the server as the raw text typed; only a blank or
					// whitespace-only field is refused here.
					if (StringUtils.isNotBlank(value)) {
						hashMap.put(DalreDexConstants.PARAM_MONEY, value);

						new ChargeFromAlipayTask(activity) {

							@Override
							protected void onSucceed(TaskResult<String> taskResult) {
								super.onSucceed(taskResult);
								// The server reply carries an order string under "orderstring",
								// which is passed to the payer together with the handler below;
								// the handler reads the outcome text from msg.obj.
								MobileSecurePayer msp = new MobileSecurePayer();
								Handler handler = new Handler() {
									@Override
									public void handleMessage(Message msg) {
										try {

											// 交易状态码的前缀
											String tradeStatus = "resultStatus={";
											String ret = (String) msg.obj;
											Log.e("GenericTask", ret);
											// Only messages whose what is 1 are parsed; others go
											// straight on to the base handleMessage.
											switch (msg.what) {
											case 1:
												try {
													// 从返回信息中抽取交易状态码
													int imemoStart = ret.indexOf("resultStatus=");
													// The start index skips the whole prefix including
													// the opening brace, and the end index stops before
													// the closing brace, so a reply shaped like
													// resultStatus={X};memo=... yields just X. If either
													// marker is missing, the indices are wrong and
													// substring throws, which the catch below absorbs.
													imemoStart += tradeStatus.length();
													int imemoEnd = ret.indexOf("};memo=");
													tradeStatus = ret.substring(imemoStart, imemoEnd);
													// 9000-订单支付成功
													if (tradeStatus.equals("9000")) {
														// 重新获取账户余额
														createGetAccountBalanceTask();
													}
												} catch (Exception e1) {
													e1.printStackTrace();
												}
												break;
											}
											super.handleMessage(msg);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								};
								String result = taskResult.getResult();
								// A reply that is not JSON or lacks "orderstring" ends in the
								// catch below with no payment started.
								try {
									JSONObject json = new JSONObject(result);
									msp.pay(json.getString("orderstring"), handler, 1,
											GenericTask.activity);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}.execute(hashMap);
					} else {
						Toast.makeText(activity, "请输入充值金额", Toast.LENGTH_LONG).show();
					}
				}
			}
		});

		// 捐赠
		mDonateButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Hands over the donate and cash strings from the last balance reply, then
				// finishes this screen, so it is built afresh if opened again.
				Intent intent = new Intent(activity, DonateActivity.class);
				intent.putExtra("donate", donate);
				intent.putExtra("cash", cash);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				AccountManagerActivity.this.finish();
			}
		});

		// 返回
		mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Same choice as onBackPressed: only the action "PersonalCenterActivity" leads
				// back there, and any other or absent action goes to SettingActivity.
				if (StringUtils.isNotBlank(action) && action.equals("PersonalCenterActivity")) {
					startActivity(new Intent(activity, PersonalCenterActivity.class));
				} else {
					startActivity(new Intent(activity, SettingActivity.class));
				}
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				AccountManagerActivity.this.finish();
			}
		});

		// 提现
		mWithdrawButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the cash value is passed; like donate, it is an empty string if the balance
				// reply has not arrived yet.
				Intent intent = new Intent(activity, WithdrawActivity.class);
				intent.putExtra("cash", cash);
				startActivity(intent);
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				AccountManagerActivity.this.finish();
			}
		});

		// 优惠券
		mCouponButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 跳转到优惠券界面
				Intent intent = new Intent(activity, RecommendTabActivity.class);
				intent.setAction("CouponActivity");
				startActivity(intent);
			}
		});

		// 充值从支付宝渠道选择
		mChargeWayRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each channel shows its own layout and hides the other one; the checked button is
				// drawn white and the unchecked one in the translucent black.
				switch (checkedId) {
				case R.id.rbWap:
					mWapLayout.setVisibility(View.VISIBLE);
					mAlipayLayout.setVisibility(View.GONE);
					mWapRadioButton.setTextColor(getResources().getColor(R.color.white));
					mFastRadioButton.setTextColor(getResources().getColor(R.color.black_transparent));
					break;
				case R.id.rbFast:
					mWapLayout.setVisibility(View.GONE);
					mAlipayLayout.setVisibility(View.VISIBLE);
					mWapRadioButton.setTextColor(getResources().getColor(R.color.black_transparent));
					mFastRadioButton.setTextColor(getResources().getColor(R.color.white));
					break;
				}
			}
		});

		// 收益明细及充值从渠道选择
		mTabRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rbDetail:
					mChargeLayout.setVisibility(View.GONE);
					mDetailLayout.setVisibility(View.VISIBLE);
					mChargeChannelRadioButton.setTextColor(getResources().getColor(R.color.dark_gray));
					mDetailRadioButton.setTextColor(getResources().getColor(R.color.black));
					// Each check of this tab reloads page 1, which replaces the rows shown.
					onRefresh();
					break;
				// The charge tab only swaps layouts and colours; it loads nothing.
				case R.id.rbChargeChannel:
					mChargeLayout.setVisibility(View.VISIBLE);
					mDetailLayout.setVisibility(View.GONE);
					mChargeChannelRadioButton.setTextColor(getResources().getColor(R.color.black));
					mDetailRadioButton.setTextColor(getResources().getColor(R.color.dark_gray));
					break;
				}
			}
		});
	}

	/**
	 * Requests page pageCount with ten rows per page. The callbacks read isRefresh and isLoadMore
	 * to decide whether to clear the list first, and they reset each flag once it is handled.
	 */
	private void createTask() {
		HashMap<String, Object> params = new HashMap<String, Object>();
		params.put(DalreDexConstants.PARAM_PAGE, pageCount);
		params.put(DalreDexConstants.PARAM_COUNT, 10);

		new GetIncomeExpenditureTask(activity) {
			@Override
			protected void onSucceed(TaskResult<List<IncomeExpensesDetail>> result) {
				super.onSucceed(result);

				// A refresh replaces the rows: the adapter is cleared before the new page is
				// appended, and the refresh time label is updated. Example: after pages 1 to 3 are
				// loaded, a pull asks for page 1 again and shows only its rows.
				if (isRefresh) {
					mRefreshTime = DalreDexConstants.DF_MM_dd_HH.format(new Date());
					mIncomeExpenditureListView.setRefreshTime(mRefreshTime);
					mIncomeExpenditureListView.stopRefresh();
					maListAdapter.clear();
					isRefresh = false;
				}
				// A load-more keeps the existing rows, so only the footer indicator needs stopping
				// before the new page is appended.
				if (isLoadMore) {
					mIncomeExpenditureListView.stopLoadMore();
					isLoadMore = false;
				}
				maListAdapter.append(result.getResult());
				maListAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onException(ErrorCode errorCode) {
				super.onException(errorCode);
				stopLoading();
			}

		}.execute(params);
	}

	/**
	 * Ends a refresh or load-more that failed. A failed load-more takes back its page, so the next
	 * one asks for the same page again.
	 */
	private void stopLoading() {
		// Example: on page 2, onLoadMore moves to 3; if that fails, pageCount returns to 2, so the
		// next load-more asks for page 3 again. A refresh needs no rewind because it has already
		// set the page to 1.
		if (isLoadMore) {
			pageCount--;
		}
		mIncomeExpenditureListView.stopRefresh();
		mIncomeExpenditureListView.stopLoadMore();
		isRefresh = false;
		isLoadMore = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both assignments come before super.onCreate, so anything the base class runs during
		// creation already sees activity and action set.
		activity = this;
		action = getIntent().getAction();
		super.onCreate(savedInstanceState);
		// The balance fetch runs once per creation; after that, in this class, only a 9000 payment
		// result runs it again.
		createGetAccountBalanceTask();
	}

	private void createGetAccountBalanceTask() {
		// The request takes no parameters. optString gives an empty string for a missing key, so
		// an absent cash or voucher shows as the 元 suffix alone.
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		new GetAccountBalanceTask(activity) {
			@Override
			protected void onSucceed(TaskResult<String> result) {
				super.onSucceed(result);
				try {
					JSONObject json = new JSONObject(result.getResult());
					// cash and donate are kept in fields for the donate and withdraw screens;
					// voucher is only displayed.
					cash = json.optString("cash");
					String voucher = json.optString("voucher");
					donate = json.optString("public");
					mBalanceTextView.setText(cash.concat("元"));
					mVouchersTextView.setText(voucher.concat("元"));
				} catch (JSONException e) {
					LogUtil.e("GenericTask", e.toString());
				}
			}
		}.execute(hashMap);
	}

	@Override
	public void onBackPressed() {
		// The chosen screen is started before super.onBackPressed finishes this one.
		if (StringUtils.isNotBlank(action) && action.equals("PersonalCenterActivity")) {
			startActivity(new Intent(activity, PersonalCenterActivity.class));
		} else {
			startActivity(new Intent(activity, SettingActivity.class));
		}
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);

		super.onBackPressed();
	}

	@Override
	public void onRefresh() {
		// Page and flag are set before createTask, because its callbacks read them.
		pageCount = 1;
		isRefresh = true;
		createTask();
	}

	@Override
	public void onLoadMore() {
		// The page advances before the request; stopLoading takes the step back if the request
		// fails.
		pageCount++;
		isLoadMore = true;
		createTask();
	}
}
