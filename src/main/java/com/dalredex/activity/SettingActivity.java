/*
 * Settings hub whose rows each open another screen through onClick. The header back button and the
 * back key both return to the screen named by the launching intent's action. Logout clears the
 * remembered password, stops the heartbeat broadcasts and closes the socket. One row wipes all
 * stored messages after a confirmation dialog. The feedback row fetches one fixed user's profile
 * and opens a chat with them.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.bean.PersonalInformation;
import com.dalredex.broadcast.CheckHeartBeatReceiver;
import com.dalredex.broadcast.SendHeartBeatReceiver;
import com.dalredex.dao.ChatMessageDao;
import com.dalredex.dao.LoginUserDao;
import com.dalredex.dao.MessageDao;
import com.dalredex.dao.UserDao;
import com.dalredex.socket.ClientConnection;
import com.dalredex.task.GetPersonalCenterTask;
import com.dalredex.task.TaskResult;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
  static final String TAG = "SettingActivity";
  private Activity activity;

  @ViewInject(id = R.id.btnLogout)
  Button mLogoutButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    activity = this;
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void registerListeners() {
    super.registerListeners();
    // Every row below routes to onClick in this class; the logout button gets its own listener
    // instead.
    findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
    findViewById(R.id.trLayoutPersonalCenter).setOnClickListener(this);
    findViewById(R.id.trLayoutResetPwd).setOnClickListener(this);
    findViewById(R.id.trLayoutAbout).setOnClickListener(this);
    findViewById(R.id.trLayoutAccount).setOnClickListener(this);
    findViewById(R.id.trLayoutAccount).setOnClickListener(this);
    findViewById(R.id.trLayoutSettingAll).setOnClickListener(this);
    findViewById(R.id.trLayoutEmptyRecord).setOnClickListener(this);
    findViewById(R.id.trFeedback).setOnClickListener(this);
    findViewById(R.id.trHelp).setOnClickListener(this);
    findViewById(R.id.trLayoutFame).setOnClickListener(this);
    mLogoutButton.setOnClickListener(new View.OnClickListener() {

      // Logout first opens the login screen and finishes this one. It then forgets the remembered
      // password, cancels both the check and send heartbeat broadcasts, and closes the socket
      // connection.
      public void onClick(View v) {
        startActivity(new Intent(activity, LoginActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();
        // 删除记住的密码
        LoginUserDao.getInstance().deletePassword();
        // 取消心跳的广播服务
        Context context = DalreDexApplication.getContext();
        CheckHeartBeatReceiver.cancelCheckHeartBroadcast(context);
        SendHeartBeatReceiver.cancelSendHeartBeatBroadcast(context);
        // 关闭Socket连接
        ClientConnection.close();
      }
    });
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.imgBtnHeaderLeft:
        // The intent action names the screen that opened settings. It is compared with a literal
        // for the user-type chooser and with the TAG constants of the driver and passenger main
        // screens. A blank or unmatched action starts nothing, and this screen just finishes.
        String action = getIntent().getAction();
        if (StringUtils.isNotBlank(action)) {
          if (action.equals("ChooseUserTypeActivity")) {
            startActivity(new Intent(activity, ChooseUserTypeActivity.class));
          } else if (action.equals(DriverMainActivity.TAG)) {
            startActivity(new Intent(activity, DriverMainActivity.class));
          } else if (action.equals(PassengerMainActivity.TAG)) {
            startActivity(new Intent(activity, PassengerMainActivity.class));
          }
        }
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();
        break;
      case R.id.trLayoutPersonalCenter:
        Intent intent = new Intent(activity, PersonalCenterActivity.class);
        intent.setAction("SettingActivity");
        // Sends the signed-in user's own uid as uid2, with the action set to "SettingActivity".
        intent.putExtra("uid2", UserDao.getInstance().getLoginUser().getUid());
        startActivity(intent);
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trLayoutResetPwd:
        startActivity(new Intent(activity, ChangePasswordActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trLayoutFame:
        startActivity(new Intent(activity, RankingActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trLayoutAccount:
        startActivity(new Intent(activity, AccountManagerActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trLayoutSettingAll:
        startActivity(new Intent(activity, GenericSettingActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trLayoutEmptyRecord:
        // The dialog is declared final so both button listeners can dismiss it. setButton carries
        // the cancel action and setButton2 the confirm action.
        final AlertDialog alertDialog = new AlertDialog.Builder(activity)
            .create();
        alertDialog.setTitle("提示");
        alertDialog.setMessage("确定清空所有的聊天记录");

        alertDialog.setButton("取消", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            alertDialog.dismiss();
          }
        });
        alertDialog.setButton2("确定", new DialogInterface.OnClickListener() {

          @Override
          public void onClick(DialogInterface dialog, int which) {
            // 清空数据库所有与消息相关的数据
            MessageDao.getInstance().clearData();
            // Both the message store and the chat-message store are cleared, and this happens only
            // on confirm.
            ChatMessageDao.getInstance().clearData();
            alertDialog.dismiss();
          }
        });

        // Touching outside the dialog does not close it, so the choice comes from one of the two
        // buttons or from back.
        alertDialog.setCanceledOnTouchOutside(false);
        alertDialog.show();
        break;

      case R.id.trLayoutAbout:
        startActivity(new Intent(activity, AboutActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        break;
      case R.id.trFeedback:
        HashMap<String, Object> params = new HashMap<String, Object>();

        // 根据uid2获取PersonalInformation
        params.put("uid2", "1671");

        new GetPersonalCenterTask(activity) {
          protected void onSucceed(TaskResult<PersonalInformation> result) {
            super.onSucceed(result);
            // The chat screen gets the peer's nickname, face and validate values from the profile
            // just fetched.
            Intent intent = new Intent(SettingActivity.this.activity, ChattingActivity.class);
            PersonalInformation personalInformation = result.getResult();

            // 设置聊天好友信息
            intent.putExtra("chatName", personalInformation.getNickname());
            intent.putExtra("chatFriendId", 1671);
            intent.putExtra("chatFace", personalInformation.getFace());
            intent.putExtra("chatValidate", personalInformation.getValidate());

            intent.setAction("GenericTask");
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
          }
        }.execute(params);
        break;
      case R.id.trHelp:
        startActivity(new Intent(activity, HelpActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
      default:
        break;
    }
  }

  public void onBackPressed() {
    // Uses the same routing by intent action as the header back button, then lets the default back
    // handling finish this screen.
    String action = getIntent().getAction();
    if (StringUtils.isNotBlank(action)) {
      if (action.equals("ChooseUserTypeActivity")) {
        startActivity(new Intent(activity, ChooseUserTypeActivity.class));
      } else if (action.equals(DriverMainActivity.TAG)) {
        startActivity(new Intent(activity, DriverMainActivity.class));
      } else if (action.equals(PassengerMainActivity.TAG)) {
        startActivity(new Intent(activity, PassengerMainActivity.class));
      }
    }
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    super.onBackPressed();
  }

  @Override
  protected int getTitleResourceId() {
    return R.string.setting;
  }

  @Override
  protected int getContentViewLayout() {
    return R.layout.dalredex_setting;
  }
}
