/*
 * Collects a username and password and checks for a connection and non-empty input. It then stores
 * the credentials locally and runs a login task with a progress dialog. On success it clears the
 * saved user type and opens the user-type chooser. The last stored username is prefilled on start.
 * A static reference to the current instance serves the task callbacks. The activity registers
 * itself with ActivitiesManager on create and removes itself on destroy. Pressing back here pops
 * every tracked activity and ends the process.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.LoginUser;
import com.dalredex.bean.User;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.exception.ErrorCode;
import com.dalredex.task.LoginTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.ActivitiesManager;
import com.dalredex.utils.ConnectionUtils;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.SharedPreferencesUtil;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class LoginActivity extends FinalActivity implements View.OnClickListener
{
    private static final String TAG = "LoginActivity";
    @ViewInject(id = R.id.btnLogin)
    Button mLoginButton;
    @ViewInject(id = R.id.etUserName)
    EditText mUsernameEditText;
    @ViewInject(id = R.id.etPassword)
    EditText mPasswordEditText;
    @ViewInject(id = R.id.tvForgetPassword)
    TextView mForgetPasswordTextView;
    @ViewInject(id = R.id.tvRegister)
    TextView mRegisterTextView;
    @ViewInject(id = R.id.llLayoutUserName)
    LinearLayout mUserNameRelativeLayout;
    @ViewInject(id = R.id.llLayoutPassword)
    LinearLayout mPasswordRelativeLayout;

    /**
     * Set in onCreate to the newest instance; the task's success callback uses it as the context
     * for the toast and the next intent.
     */
    public static LoginActivity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        activity = this;
        // requestWindowFeature has to run before content is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);  //去掉标题
        super.onCreate(savedInstanceState);
        // Registering here lets onBackPressed's popAllActivity cover this screen too; onDestroy
        // removes it again.
        ActivitiesManager.getActivityManager().pushActivity(this);
        setContentView(getContentViewLayout());

        setupView();
        registerListeners();
    }

    /** 设置各种界面控件 */
    protected void setupView()
    {
        // Only the username is prefilled; the stored password is not put back into its field.
        LoginUser user = LoginUserDao.getInstance().getLoginUser();
        mUsernameEditText.setText(user.getUsername());
    }

    /** 设置事件监听 */
    protected void registerListeners()
    {
        mLoginButton.setOnClickListener(this);
        mRegisterTextView.setOnClickListener(this);

        mForgetPasswordTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(activity, ForgetPasswordActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Every return to this screen marks the app as connected and not logged in, resetting
        // state left from an earlier session.
        DalreDexApplication.setConnected(true);
        DalreDexApplication.setLogin(false);
    }

    protected int getContentViewLayout()
    {
        return R.layout.login;
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {

        case R.id.btnLogin:
            if (ConnectionUtils.isConnected())
            {
                HashMap<String, Object> params = new HashMap<String, Object>();
                final String userName = mUsernameEditText.getText().toString();
                final String password = mPasswordEditText.getText().toString();
                // Both fields must be non-empty; StringUtils.isEmpty treats null and "" as empty,
                // but a string of spaces passes.
                if (!StringUtils.isEmpty(userName) && !StringUtils.isEmpty(password))
                {
                    params.put("username", userName);
                    params.put("password", password);
                    // 保存用户密码
                    LoginUser user = new LoginUser();
                    user.setUsername(userName);
                    user.setPassword(password);
                    LoginUserDao.getInstance().insertUser(user);

                    new LoginTask(activity) {
                        @Override
                        protected void onException(ErrorCode code) {
                            super.onException(code);
                        }

                        @Override
                        protected boolean isShowProgressDialog() {
                            // The task shows a progress dialog with the logining text while the
                            // request runs.
                            return true;
                        }

                        @Override
                        protected String getProgressDialogMessage() {
                            return LoginActivity.this.getString(R.string.logining);
                        }

                        @Override
                        protected void onSucceed(TaskResult<User> userTaskResult) {
                            super.onSucceed(userTaskResult);
                            // Resets the saved user type to empty, so a type must be chosen again
                            // on the chooser opened next.
                            SharedPreferencesUtil.saveUserType(LoginActivity.activity, "");
                            Toast.makeText(LoginActivity.activity,
                                    LoginActivity.activity.getString(R.string.login_suc),
                                    Toast.LENGTH_LONG).show();
                            Intent intent = new Intent(LoginActivity.activity,
                                    ChooseUserTypeActivity.class);
                            LoginActivity.this.startActivity(intent);
                            LoginActivity.this.overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                            // Finishing takes the login screen off the back stack once login has
                            // succeeded.
                            LoginActivity.this.finish();
                        }

                    }.execute(params);
                }
                else
                {
                    Toast.makeText(activity, getString(R.string.username_password_null), Toast.LENGTH_LONG).show();
                }
            }
            else
            {
                // Without a connection, nothing is saved and no request is sent; only this toast
                // appears.
                Toast.makeText(activity, R.string.network_invalid, Toast.LENGTH_LONG).show();
            }
            break;
        case R.id.tvRegister:
            Intent intent = new Intent(this, Register1Activity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            break;
        default:
            break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // Closes every tracked activity and then exits the process, so backing out of login leaves
        // the app entirely.
        ActivitiesManager.getActivityManager().popAllActivity();
        System.exit(0);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy()
    {
        // Removes the static instance from the manager, undoing the push made in onCreate.
        ActivitiesManager.getActivityManager().removeActivity(activity);
        super.onDestroy();
        LogUtil.i(TAG, "onDestroy");
    }
}
