/*
 * Last registration step: takes a nickname, then sends it to a register request along with the
 * password, verification code and phone held in the shared RegisterBean. When registration
 * succeeds it turns on auto-login and chains a login request with the same nickname and password.
 * A successful login stores the credentials and the returned user, opens ChooseUserTypeActivity
 * and clears the shared bean. The header button and the back key both save the nickname into the
 * bean and start Register2Activity again.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.bean.AppConfig;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.RegisterBean;
import com.dalredex.bean.User;
import com.dalredex.dao.AppConfigDao;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.UserDao;
import com.dalredex.task.LoginTask;
import com.dalredex.task.RegisterTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.RegexUtil;
import com.dalredex.utils.TempBeanHolder;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

/**
 * 注册界面3，填写昵称
 */
public class Register3Activity extends BaseActivity implements View.OnClickListener {

	@ViewInject(id=R.id.etUserName)			EditText mNickNameEditText;
	@ViewInject(id=R.id.btnExperience)			Button	mExperienceBtn;
	
	/**
	 * Kept so the nested anonymous task subclasses, where this means the task, can still pass,
	 * start from and finish the activity.
	 */
	private Activity activity = null;
	
	private String phonenum;//手机号
	private String verifycode;//验证码
	private String password;//密码
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
		activity = this;
		super.onCreate(savedInstanceState);
	}
	
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgBtnHeaderLeft:
			Intent intent = new Intent(activity, Register2Activity.class);
			startActivity(intent);
			// The nickname is saved even though the screen is being left, so setupView restores it
			// when this step is reopened.
			TempBeanHolder.getRegisterBean().setUsername(mNickNameEditText.getText().toString());
			overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
			finish();
			break;
		case R.id.btnExperience:
			doTask();
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Step two was finished when this one opened, so back opens it again, as the header button
		// does.
		TempBeanHolder.getRegisterBean().setUsername(mNickNameEditText.getText().toString());
		startActivity(new Intent(activity, Register2Activity.class));
		super.onBackPressed();
	}
	
	private void doTask() {
		// 判断网络是否可用
		if (ConnectionUtils.isConnected()) {
			// 检查参数是否有效
			if (checkValue()) {
				// Only the username is read from this screen; the code and password come from the
				// shared bean, where Register2Activity stored them.
				HashMap<String, Object> params = new HashMap<String, Object>();
				params.put("username", mNickNameEditText.getText().toString());
				RegisterBean registerBean = TempBeanHolder.getRegisterBean();
				// Stored in the bean as well, so the bean matches the screen just as it does on
				// the back paths.
				registerBean.setUsername(mNickNameEditText.getText().toString());
				params.put("password", registerBean.getPassword());
				params.put("verifycode", registerBean.getVerifyCode());
				params.put("phone", registerBean.getPhone());
				new RegisterTask(this) {
					@Override
					protected void onSucceed(TaskResult<User> result) {
						super.onSucceed(result);
						// 注册成功
						String username = mNickNameEditText.getText().toString();
						String password = TempBeanHolder.getRegisterBean().getPassword();
						// 保存自动登录设置
						AppConfig config = AppConfigDao.getAppConfig();
						config.setAutoLogin(true);
						AppConfigDao.updateAppConfig(config);
						// 登录
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("username", username);
						params.put("password", password);
						// Login is tried only with a non-blank name and password; otherwise the
						// account stays registered and this screen stays open.
						if(StringUtils.isNotBlank(username)&& StringUtils.isNotBlank(password)){
							new LoginTask(activity) {
								protected void onSucceed(TaskResult<User> result) {
									super.onSucceed(result);
									LoginUser user = new LoginUser();
									user.setUsername(username);
									user.setPassword(password);
									// The typed credentials go to LoginUserDao, and the user
									// object returned by the login goes to UserDao.
									LoginUserDao.getInstance().insertUser(user);
									UserDao.getInstance().insertUser(result.getResult());
									Map<String, Object> params = new HashMap<String, Object>();
									params.put(DalreDexConstants.PARAM_USERNAME, username);
									params.put(DalreDexConstants.PARAM_PASSWORD, password);
									startActivity(new Intent(activity, ChooseUserTypeActivity.class));
									overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
									// The bean is cleared only after ChooseUserTypeActivity has
									// been started, which ends the shared registration state.
									TempBeanHolder.setRegisterBean(null);
									activity.finish();
								}
							}.execute(params);
						}
					}
				}.execute(params);
			}
		} else {
			Toast.makeText(this, R.string.network_invalid, Toast.LENGTH_LONG).show();
		}
	
	}
	
	@Override
	protected void setupView() {
		super.setupView();
		// Restores a nickname saved when the user left this step earlier.
		mNickNameEditText.setText(TempBeanHolder.getRegisterBean().getUsername());
	}
	
	private boolean checkValue() {
		// The rules run in order and the first failure shows its toast: empty, then the RegexUtil
		// character check, then a length of 4 to 20 inclusive. So a 3-character name that passes
		// the pattern gets the length message.
		String nickname = mNickNameEditText.getText().toString();
		if (StringUtils.isEmpty(nickname)) {
			Toast.makeText(activity, "请填写昵称", Toast.LENGTH_LONG).show();
		} else if (!RegexUtil.isNicknameValid(nickname)) {
			Toast.makeText(activity, "请使用中文、字母、下划线、数字作为昵称", Toast.LENGTH_LONG).show();
		} else if (nickname.length() < 4 || nickname.length() > 20) {
			Toast.makeText(activity, "请使用4-20位作为昵称", Toast.LENGTH_LONG).show();
		} else {
			return true;
		}
		return false;
	}
	
	protected void registerListeners() {
		super.registerListeners();
		mExperienceBtn.setOnClickListener(this);
		findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.title_register3;
	}

	@Override
	protected int getContentViewLayout() {
		return R.layout.register3;
	}

}
