/*
 * Edits one text field of the signed-in user's profile. The launching intent's action picks both
 * the title and the field: nickname, signature or company. The header-right button sends the
 * entered text with the user's uid and session key through ModifyInformationTask. On success it
 * opens the personal center for that user and finishes. Back, from either the header or the key,
 * opens the personal center without waiting on the server.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalredex.R;
import com.dalredex.bean.User;
import com.dalredex.dao.UserDao;
import com.dalredex.task.ModifyInformationTask;
import com.dalredex.task.TaskResult;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

public class SignatureActivity extends BaseActivity implements
    View.OnClickListener {
  private static final String TAG = "SignatureActivity";

  private Activity activity;
  /**
   * Intent action that selects the edited field and the title: "nickname", "signature" or
   * "company".
   */
  private String action;

  @ViewInject(id = R.id.imgBtnHeaderRight)
  ImageButton mHeaderRightButton;
  @ViewInject(id = R.id.etSignature)
  EditText mSignatureEditText;
  @ViewInject(id = R.id.rgGender)
  RadioGroup mGenderRadioGroup;
  @ViewInject(id = R.id.rbMale)
  RadioButton mMaleRadioButton;
  @ViewInject(id = R.id.rbFemale)
  RadioButton mFemaleRadioButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // action and activity are assigned before super.onCreate, so they already hold values if the
    // base class calls getTitleResourceId or setupView during it.
    Intent intent = getIntent();
    action = intent.getAction();
    activity = this;
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void setupView() {
    super.setupView();
    mHeaderRightButton.setVisibility(View.VISIBLE);
    mHeaderRightButton.setImageResource(R.drawable.xiayibu);
  }

  @Override
  protected void registerListeners() {
    super.registerListeners();
    findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
    mHeaderRightButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Built before the switch with the login uid as uid2; only the save path starts it.
    final Intent intent = new Intent(activity, PersonalCenterActivity.class);
    intent.putExtra("uid2", UserDao.getInstance().getLoginUser().getUid());
    switch (v.getId()) {
      case R.id.imgBtnHeaderLeft:
        // The header back button opens the personal center without the uid2 extra, as
        // onBackPressed does.
        startActivity(new Intent(activity, PersonalCenterActivity.class));
        finish();
        break;

      case R.id.imgBtnHeaderRight:
        String text = mSignatureEditText.getText().toString();

        HashMap<String, Object> params = new HashMap<String, Object>();
        User loginUser = UserDao.getInstance().getLoginUser();
        params.put("uid", loginUser.getUid());
        params.put("sessionkey", loginUser.getSessionKey());
        // An action matching none of the three sends only uid and sessionkey.
        if (action.equals("nickname")) {
          params.put("nickname", text);
        }
        else if (action.equals("signature")) {
          params.put("signature", text);
        }
        else if (action.equals("company")) {
          params.put("company", text);
        }
        new ModifyInformationTask(activity) {
          @Override
          protected void onSucceed(TaskResult<Void> result) {
            super.onSucceed(result);

            // Returns to the personal center only after the server accepts the change.
            startActivity(intent);
            overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            finish();
          }
        }.execute(params);
        break;
      default:
        break;
    }
  }

  @Override
  protected int getTitleResourceId() {
    if (action.equals("signature")) {
      return R.string.title_signature;
    }
    else if (action.equals("nickname")) {
      return R.string.title_nick_name;
    }
    else {
      // Any action other than signature or nickname, company included, gets the company title.
      return R.string.title_company;
    }
  }

  @Override
  protected int getContentViewLayout() {
    return R.layout.signature;
  }

  @Override
  public void onBackPressed() {
    startActivity(new Intent(activity, PersonalCenterActivity.class));
    super.onBackPressed();
  }
}
