/*
 * Collects a withdrawal amount, payment account and password and sends them through WithdrawTask.
 * The balance shown comes from the "cash" extra. The submit listener checks each input in a fixed
 * order, and only the first failed check is reported. Leaving the screen through the header button
 * or back key opens AccountManagerActivity.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.task.WithdrawTask;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class WithdrawActivity extends BaseActivity {
	
	private static final String TAG = "WithdrawActivity";
	@ViewInject(id = R.id.imgBtnHeaderLeft)
	ImageButton mHeaderLeftButton;

	@ViewInject(id = R.id.btnSubmit)
	Button mSubmitButton;

	@ViewInject(id = R.id.tvMoney)
	TextView mMoneyTextView;

	@ViewInject(id = R.id.etMoney)
	EditText mMoneyEditText;

	@ViewInject(id = R.id.etAlipayAccount)
	EditText mAlipayAccountEditText;

	@ViewInject(id = R.id.etPassword)
	EditText mPasswordEditText;

	private WithdrawActivity activity;

	private String money;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.donate;
	}

	@Override
	protected void setupView() {
		super.setupView();
		// The balance arrives as a String. If the extra is absent, money is null, the label reads
		// "null元" and the submit check throws.
		money = (String) getIntent().getSerializableExtra("cash");
		mMoneyTextView.setText(money + "元");
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mHeaderLeftButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				startActivity(new Intent(activity, AccountManagerActivity.class));
				overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
				finish();
			}
		});
		mSubmitButton.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Checks run in order: balance, amount, account, password. The first blank field
				// gets its toast, and the request is built only when all four pass. The balance
				// test compares text, so only exactly "0" stops here; the amount entered is never
				// compared with the balance.
				if (!money.equals("0")) {
					if (StringUtils.isNotBlank(mMoneyEditText.getText()
							.toString())) {
						if (StringUtils.isNotBlank(mAlipayAccountEditText
								.getText().toString())) {
							if (StringUtils.isNotBlank(mPasswordEditText
									.getText().toString())) {
								HashMap<String, Object> map = new HashMap<String, Object>();
								map.put(DalreDexConstants.PARAM_MONEY,
										mMoneyEditText.getText().toString());
								map.put(DalreDexConstants.PARAM_ALIPAYID,
										mAlipayAccountEditText.getText()
												.toString());
								map.put(DalreDexConstants.PARAM_PASSWORD,
										mPasswordEditText.getText().toString());

								// The request map holds the entered amount, account and password
								// under the DalreDexConstants keys. What happens after the request
								// is left to WithdrawTask.
								new WithdrawTask(activity).execute(map);
							} else {
								Toast.makeText(activity,
										"请填写账号密码", Toast.LENGTH_SHORT)
										.show();
							}
						} else {
							Toast.makeText(activity,
									"请填写支付宝账号", Toast.LENGTH_SHORT).show();
						}
					} else {
						Toast.makeText(activity, "请填写提现金额",
								Toast.LENGTH_SHORT).show();
					}
				} else {
					Toast.makeText(activity, "您的账户暂无余额",
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}	
	
	@Override
	public void onBackPressed() {
		// AccountManagerActivity is started before super.onBackPressed finishes this screen,
		// matching the header button's route.
		startActivity(new Intent(activity,
				AccountManagerActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
	
	@Override
	protected int getContentViewLayout() {
		return R.layout.withdraw;
	}
}
