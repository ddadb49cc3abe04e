/*
 * Collects and checks the phone number for the first registration step, prefilling it from the
 * RegisterBean held by TempBeanHolder. On continue, checkValue validates the input. If the device
 * is online and the number differs from the bean's, a GetVerifyCodeTask requests a code and, on
 * success, stores the number and opens Register2Activity. An unchanged number skips the request.
 * The header back button and system back both clear the bean and return to LoginActivity.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.RegisterBean;
import com.dalredex.task.GetVerifyCodeTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.RegexUtil;
import com.dalredex.utils.TempBeanHolder;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * 注册第1步
 */
public class Register1Activity extends BaseActivity implements View.OnClickListener {

	private Activity activity;

	@ViewInject(id = R.id.etPhone)
	EditText mPhoneEditText;

	@ViewInject(id = R.id.tvProtocol)
	TextView mProtocolTextView;

	@ViewInject(id = R.id.btnExperience)
	Button mExperienceBtn;

	@ViewInject(id = R.id.cbProtocol)
	CheckBox mCbProtocolCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void setupView() {
		super.setupView();
		// TempBeanHolder must hold a bean here, since its phone is read without a null check.
		RegisterBean registerBean = TempBeanHolder.getRegisterBean();
		mPhoneEditText.setText(registerBean.getPhone());
	}

	@Override
	protected void registerListeners() {
		super.registerListeners();
		mExperienceBtn.setOnClickListener(this);
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
		mProtocolTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(activity,
						RegisterProtocolActivity.class));
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnHeaderLeft:
			// Dropping the bean discards the registration in progress before leaving for login.
			TempBeanHolder.setRegisterBean(null);
			startActivity(new Intent(activity, LoginActivity.class));
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
			break;
		case R.id.btnExperience:
			if (checkValue()) {

				final String phone = mPhoneEditText.getText().toString();
				final RegisterBean registerBean = TempBeanHolder
						.getRegisterBean();

				Map<String, Object> params = new HashMap<String, Object>();
				params.put("sms_num", phone);
				// Request parameters: the number under sms_num and type 1.
				params.put("type", 1);
				if (ConnectionUtils.isConnected()) {
					// When the number equals the bean's stored one, no new code is requested and
					// Register2Activity opens directly; a bean with no phone always differs, so it
					// triggers a request.
					if (!phone.equals(registerBean.getPhone())) {
						new GetVerifyCodeTask(Register1Activity.this) {
							@Override
							protected void onSucceed(TaskResult<String> result) {
								super.onSucceed(result);
								Intent intent = new Intent();
								intent.setClass(Register1Activity.this,
										Register2Activity.class);
								// The number is stored only after a successful request, so a
								// failed one leaves the old value and the next tap requests a code
								// again.
								registerBean.setPhone(phone);
								startActivity(intent);
								overridePendingTransition(R.anim.zoom_enter,
										R.anim.zoom_exit);
								finish();
							}
						}.execute(params);
					} else {
						Intent intent = new Intent();
						intent.setClass(Register1Activity.this,
								Register2Activity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.zoom_enter,
								R.anim.zoom_exit);
						finish();
					}
				} else {
					// Offline, nothing is sent and the user stays on this step.
					Toast.makeText(activity, R.string.network_invalid,
							Toast.LENGTH_LONG).show();
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 检查输入值
	 */
	private boolean checkValue() {
		boolean result = false;
		String phone = mPhoneEditText.getText().toString();
		// Checks run in order: empty, then format, then the protocol box; the first failure shows
		// its toast and returns false. StringUtils.isEmpty lets a whitespace-only entry through to
		// the format check.
		if (StringUtils.isEmpty(phone)) {
			Toast.makeText(activity, "请填写手机号码", Toast.LENGTH_LONG).show();
		} else if (!RegexUtil.isMobileNO(phone)) {
			Toast.makeText(activity, "请填正确的手机号码", Toast.LENGTH_LONG).show();
		} else if (!mCbProtocolCheckBox.isChecked()) {
			Toast.makeText(activity, "请勾选用户注册协议", Toast.LENGTH_LONG).show();
		} else {
			result = true;
		}
		return result;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_register;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.register1;
	}

	@Override
	public void onBackPressed() {
		// Same cleanup and destination as the header back button, done before the inherited back
		// handling.
		TempBeanHolder.setRegisterBean(null);
		startActivity(new Intent(activity, LoginActivity.class));
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
}
