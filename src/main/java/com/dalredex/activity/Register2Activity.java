/*
 * Second registration step: collects an SMS verification code and a password, keeping both in the
 * shared RegisterBean from TempBeanHolder so they survive moving between steps. setupView fills
 * the fields from that bean and starts a 60-second countdown that keeps the resend button
 * disabled. onClick and onBackPressed write the fields back before any screen change. Going back
 * starts Register1Activity again, while a valid password with a non-blank code opens
 * Register3Activity, and this screen is finished in both cases.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.RegisterBean;
import com.dalredex.task.GetVerifyCodeTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.TempBeanHolder;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class Register2Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id = R.id.etVerificationCode)
	EditText mVerifyCodeEditText ;
	
	@ViewInject(id = R.id.btnVerifyCode)
	Button mVerifyCodeBtn ;
	
	@ViewInject(id = R.id.btnExperience)
	Button mExperienceBtn ;
	
	@ViewInject(id = R.id.etPassword)
	EditText mPasswordEditText ;
	
	/**
	 * Holds this instance so the click handler and the anonymous task subclass can refer to the
	 * activity for toasts and intents.
	 */
	private Activity activity = null;
	
	private String phonenum = "";//手机号
	private String mVerificationCode;//验证码
	private CountDownTimer timer;
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		activity = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void registerListeners() {
		super.registerListeners();
		mExperienceBtn.setOnClickListener(this);
		mVerifyCodeBtn.setOnClickListener(this);
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
	}
	
	@Override
	protected void setupView() {
		// Only the timer's onFinish enables the button again, so a new code can be requested at
		// most once per countdown.
		mVerifyCodeBtn.setEnabled(false);
		RegisterBean bean = TempBeanHolder.getRegisterBean();
		mPasswordEditText.setText(bean.getPassword());
		mVerifyCodeEditText.setText(bean.getVerifyCode());
		// Counts down 60000 ms in 1000 ms ticks, and onTick shows whole seconds left: with 42500
		// ms remaining the label reads 42.
		timer = new CountDownTimer(60 * 1000, 1000) {
			public void onTick(long millisUntilFinished) {
				mVerifyCodeBtn.setText(String.format("%d秒后重新获取", millisUntilFinished / 1000));
			}

			public void onFinish() {
				mVerifyCodeBtn.setEnabled(true);
			}
		};
		
		timer.start();
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnHeaderLeft:
			// Saves the typed code and password into the shared bean first, so setupView can
			// restore them when this step is opened again.
			RegisterBean bean = TempBeanHolder.getRegisterBean();
			bean.setVerifyCode(mVerifyCodeEditText.getText().toString());
			bean.setPassword(mPasswordEditText.getText().toString());
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			Intent intent = new Intent(activity, Register1Activity.class);
			startActivity(intent);
			finish();
			break;
		case R.id.btnVerifyCode:
			Map<String, Object> params = new HashMap<String, Object>();
			// The phone number is read from the shared bean rather than from this screen.
			params.put("sms_num", TempBeanHolder.getRegisterBean().getPhone());
			params.put("type", 1);
			// Without a connection nothing is sent and the countdown is not restarted; only the
			// toast appears.
			if (ConnectionUtils.isConnected()) {// 获取验证码
				// A resend disables the button for a new countdown, as on opening.
				mVerifyCodeBtn.setEnabled(false);
				timer.start();
				new GetVerifyCodeTask(Register2Activity.this) {
					@Override
					protected void onSucceed(TaskResult<String> result) {
						super.onSucceed(result);
						// The code field is enabled only on success, after the superclass handling
						// has run.
						mVerifyCodeEditText.setEnabled(true);
					}
				}.execute(params);
			} else {// 无网络连接
				Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnExperience:
			doTask();
			break;
		}
	}
	
	private void doTask(){
		// 判断网络是否可用
		if (ConnectionUtils.isConnected()) {
			// The password is checked before the code, so a bad password is reported first and an
			// empty code only once the password passes.
			if (checkValue()) {
				String verifyCode = mVerifyCodeEditText.getText().toString();
				// isNotBlank also rejects a code made only of spaces.
				if (StringUtils.isNotBlank(verifyCode)) {
					Intent intent = new Intent();
					intent.setClass(this, Register3Activity.class);
					// The bean, not the intent, carries the code and password to the next step;
					// this screen is finished, so Register3Activity starts it again on back.
					RegisterBean registerBean = TempBeanHolder.getRegisterBean();
					registerBean.setVerifyCode(verifyCode);
					registerBean.setPassword(mPasswordEditText.getText().toString());
					startActivity(intent);
					overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
					finish();
				} else {
					Toast.makeText(this, R.string.verification_code_empty, Toast.LENGTH_LONG).show();
				}
			}
		} else {
			Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Shows a toast and returns false on the first failed rule; the length bounds are inclusive,
	 * so 6 and 15 characters pass while 5 or 16 fail.
	 */
	private boolean checkValue() {
		String password = mPasswordEditText.getText().toString();
		if (StringUtils.isEmpty(password)) {
			Toast.makeText(activity, "请填写密码", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 15) {
			Toast.makeText(activity, "密码请填写6-15位数作为密码", Toast.LENGTH_LONG).show();
		}

		else {
			return true;
		}
		return false;
	}
	
	@Override
	protected int getTitleResourceId() {
		return R.string.title_register2;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.register2;
	}
	
	@Override
	public void onBackPressed() {
		// Like the header button, this saves the fields and starts Register1Activity before
		// super.onBackPressed finishes this screen.
		RegisterBean bean = TempBeanHolder.getRegisterBean();
		bean.setVerifyCode(mVerifyCodeEditText.getText().toString());
		bean.setPassword(mPasswordEditText.getText().toString());
		Intent intent = new Intent(activity, Register1Activity.class);
		startActivity(intent);
		super.onBackPressed();
	}
}
