/*
 * Lets a user reset a password by phone: one button requests an SMS verification code, and the
 * other submits the phone, new password and code. Both actions first run a validation helper that
 * toasts the first failing field and returns false, so no request is sent until it passes.
 * Requesting a code disables its button for 60 seconds and shows a countdown on it each second;
 * the button is restored early if the request task reports an exception. A successful reset, the
 * header back button and the system back key each start LoginActivity and leave this screen.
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
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.ForgetPasswordTask;
import com.dalredex.task.GetVerifyCodeTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.RegexUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class ForgetPasswordActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "ForgetPasswordActivity";
    @ViewInject(id = R.id.etPassword)
    EditText  mPasswordEditText;
    @ViewInject(id = R.id.etPhone)
    EditText  mPhoneEditText;
    @ViewInject(id = R.id.btnSubmit)
    Button    mSubmitButton;
    @ViewInject(id = R.id.etVerificationCode)
    EditText  mVerificationCodeEditText;
    @ViewInject(id = R.id.btnVerifyCode)
    Button    mVerifyCodeButton;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so the field is already set if the base class runs this
        // class's overridden hooks during its own onCreate.
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_forget_password;
    }

    @Override
    protected void setupView() {
        super.setupView();
        // The right header button is hidden on this screen.
        findViewById(R.id.imgBtnHeaderRight).setVisibility(View.GONE);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
        mVerifyCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the phone number is validated here; the password and code are not needed to
                // request a code.
                if (checkValue()) {
                    mVerifyCodeButton.setEnabled(false);
                    // Runs 60000 ms in total with a 1000 ms tick. The label shows whole seconds by
                    // integer division, so 59999 ms remaining displays as 59.
                    final CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            mVerifyCodeButton.setText(String.format("%d秒后重新获取", millisUntilFinished / 1000));
                        }

                        @Override
                        public void onFinish() {
                            mVerifyCodeButton.setEnabled(true);
                            mVerifyCodeButton.setText("获取验证码");
                        }
                    };
                    countDownTimer.start();

                    final String phone = mPhoneEditText.getText().toString();
                    HashMap map = new HashMap<String, Object>();
                    map.put("sms_num", phone);
                    map.put("type", 2);
                    // When offline, only a toast is shown; the countdown started above keeps
                    // running, so the button stays disabled until it finishes.
                    if (ConnectionUtils.isConnected()) {
                        new GetVerifyCodeTask(activity) {
                            @Override
                            protected void onException(ErrorCode errorCode) {
                                // On failure the timer is cancelled and the button re-enabled at
                                // once, so the user can retry without waiting; super still handles
                                // the error itself.
                                mVerifyCodeButton.setEnabled(true);
                                countDownTimer.cancel();
                                mVerifyCodeButton.setText("获取验证码");
                                super.onException(errorCode);
                            }
                        }.execute(map);
                    } else {
                        Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        mSubmitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                   if (submitCheck()) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("sms_num", mPhoneEditText.getText().toString());
                    map.put("password", mPasswordEditText.getText().toString());
                    map.put("verifycode", mVerificationCodeEditText.getText().toString());
                    // Unlike the code request, this path makes no connectivity check before
                    // running the task.
                    new ForgetPasswordTask(activity) {
                        @Override
                        protected void onSucceed(TaskResult<Void> result) {
                            super.onSucceed(result);
                            // After super handles the success, the login screen opens and this one
                            // finishes, so back does not return here.
                            startActivity(new Intent(activity, LoginActivity.class));
                            finish();
                        }
                    }.execute(map);
                }
            }
        });

    }

    protected int getContentViewLayout() {
        return R.layout.forget_password;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnHeaderLeft:
                startActivity(new Intent(activity, LoginActivity.class));
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
    	// LoginActivity is started before super finishes this screen, so the back key leads to
    	// login whatever lies below in the stack.
    	startActivity(new Intent(activity, LoginActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    /**
     * Returns true only when the phone is non-empty and passes RegexUtil.isMobileNO; an empty
     * field gets its own message.
     */
    private boolean checkValue() {
        boolean result = false;
        String phoneNum = mPhoneEditText.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            Toast.makeText(activity, "请填写手机号码", Toast.LENGTH_LONG).show();
        } else if (!RegexUtil.isMobileNO(phoneNum)) {
            Toast.makeText(activity, "请填正确的手机号码", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Applies the same phone checks as checkValue, then requires a non-blank password and code.
     * Checks run in order and only the first failure is shown. The phone uses isEmpty, so an
     * all-space value passes that test and is left to the regex check.
     */
    private boolean submitCheck() {
        boolean result = false;
        String phoneNum = mPhoneEditText.getText().toString();
        if (StringUtils.isEmpty(phoneNum)) {
            Toast.makeText(activity, "请填写手机号码", Toast.LENGTH_LONG).show();
        } else if (!RegexUtil.isMobileNO(phoneNum)) {
            Toast.makeText(activity, "请填正确的手机号码", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isBlank(mPasswordEditText.getText().toString())) {
            Toast.makeText(activity, "请输入您的新密码", Toast.LENGTH_LONG).show();
        } else if (StringUtils.isBlank(mVerificationCodeEditText.getText().toString())) {
            Toast.makeText(activity, "请输入收到的验证码", Toast.LENGTH_LONG).show();
        } else {
            result = true;
        }
        return result;
    }

    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	LogUtil.i(TAG, "onDestroy");
    }
}
