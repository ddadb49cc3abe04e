/*
 * Lets the logged-in user set a new password. Both fields are checked locally: neither may be
 * empty, the password must be 6 to 15 characters, and the two must match. ChangePasswordTask then
 * sends the uid and session key from UserDao's login user, the old password from LoginUserDao's
 * stored user, and the new password. On success the app opens LoginActivity, closes
 * ClientConnection and finishes this screen. The header left button and Back both go to
 * SettingActivity, and the activity serves as the click listener for both header buttons.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.ChangePasswordTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class ChangePasswordActivity extends BaseActivity implements View.OnClickListener {

	@SuppressWarnings("unused")
	private static final String TAG = "ChangePasswordActivity";
	
	@ViewInject(id=R.id.etPassword)
	EditText mPasswordEditText;
	
	@ViewInject(id=R.id.etPasswordConfirmation)
	EditText mPasswordConfirmationEditText;
	
	@ViewInject(id=R.id.imgBtnHeaderRight)
	ImageButton mHeaderRightButton;
	
	private Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		activity = this;
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void registerListeners(){
		super.registerListeners();
		mHeaderRightButton.setOnClickListener(this);
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both header buttons share this handler and are told apart by view id.
		switch (v.getId()) {
		case R.id.imgBtnHeaderLeft:
			Intent intent = new Intent(activity, SettingActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
			break;
		case R.id.imgBtnHeaderRight:
			doTask();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		Intent intent = new Intent(activity, SettingActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
		super.onBackPressed();
	}
	
	private void doTask(){
		// Connectivity is checked before the fields, so when offline the user sees only the
		// network toast and no validation message.
		if (ConnectionUtils.isConnected()) {
			if (checkValue()) {
				Map<String, Object> params = new HashMap<String, Object>();
				// The uid and session key come from UserDao's login user, while the old password
				// comes from the user stored by LoginUserDao.
				User loginUser = UserDao.getInstance().getLoginUser();
				params.put("uid", loginUser.getUid());
				User localLoginUser = LoginUserDao.getInstance().getLoginUser();
				params.put("oldpwd", localLoginUser.getPassword());// old
				params.put("sessionkey", loginUser.getSessionKey());
				params.put("newpwd", mPasswordEditText.getText().toString());// new
				new ChangePasswordTask(activity) {
					@Override
					protected void onSucceed(TaskResult<String> result) {
						super.onSucceed(result);
						// On success the user is sent to the login screen, and the client
						// connection is closed before this screen finishes.
						Intent intent = new Intent(ChangePasswordActivity.this.activity, LoginActivity.class);
						ChangePasswordActivity.this.startActivity(intent);
						ChangePasswordActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
						ClientConnection.close();
						ChangePasswordActivity.this.finish();
					};
				}.execute(params);
			}
		} else {
			Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
		}
	}

	private boolean checkValue(){
		boolean isOK = false;
		String password = mPasswordEditText.getText().toString();
		String passwordConfirmation = mPasswordConfirmationEditText.getText().toString();
		// Checks run in order and only the first failure shows a toast. For example, "abc12" fails
		// the 6-15 length rule, while "abcdef" with "abcdeg" passes the length rule and fails the
		// match. isEmpty does not trim, so spaces count toward the length.
		if (StringUtils.isEmpty(password)) {
			Toast.makeText(activity, "请填写新密码", Toast.LENGTH_LONG).show();
		} else if (password.length() < 6 || password.length() > 15) {
			Toast.makeText(activity, "密码请填写6-15位数作为密码", Toast.LENGTH_LONG).show();
		} else if (StringUtils.isEmpty(passwordConfirmation)) {
			Toast.makeText(activity, "请确认密码", Toast.LENGTH_LONG).show();
		} else if (!password.equals(passwordConfirmation)) {
			Toast.makeText(activity, "两次密码输入不一致!", Toast.LENGTH_LONG).show();
		} else {
			isOK = true;
		}
		return isOK;
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		// The right header button is shown here and acts as the submit that calls doTask.
		mHeaderRightButton.setVisibility(View.VISIBLE);
		mHeaderRightButton.setImageResource(R.drawable.xiayibu);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_change_password;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.change_password;
	}
}
