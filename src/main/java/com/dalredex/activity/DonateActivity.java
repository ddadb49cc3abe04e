/*
 * Shows the user's donated total and account balance, both passed in as string extras, and submits
 * a donation amount through DonateTask. Submission is refused with a toast when the balance string
 * is "0" or the amount field is blank. The header back button and the system back key both return
 * to AccountManagerActivity with a zoom transition.
 */
package com.dalredex.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.task.DonateTask;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class DonateActivity extends BaseActivity {
  private static final String TAG = "DonateActivity";
  private DonateActivity activity;
  private String money;

  @ViewInject(id = R.id.tvDonatedMoney)
  TextView mDonatedMoneyTextView;

  @ViewInject(id = R.id.etMoney)
  EditText mDonateMoney;

  @ViewInject(id = R.id.tvMoney)
  TextView mMoneyTextView;

  @ViewInject(id = R.id.btnSubmit)
  Button mSubmitButton;

  @ViewInject(id = R.id.imgBtnHeaderLeft)
  ImageButton mHeaderLeftButton;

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

    // Both extras are cast to String and compared with equals directly, so the intent must carry
    // them. Only the exact text "0" counts as no donation; "0.00" would be shown as a donated
    // total.
    String donate = (String) getIntent().getSerializableExtra("donate");
    // Kept in a field because the submit handler checks the balance again.
    money = (String) getIntent().getSerializableExtra("cash");
    if (!donate.equals("0")) {
      mDonatedMoneyTextView.setText(String.format("您已累积捐赠金额  %s元", donate));
    } else {
      mDonatedMoneyTextView.setText("您暂时还未捐赠");
    }
    mMoneyTextView.setText(money + "元");
  }

  @Override
  protected void registerListeners() {
    super.registerListeners();
    mHeaderLeftButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        startActivity(new Intent(activity, AccountManagerActivity.class)); overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        finish();
      }
    });

    mSubmitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The balance test is again an exact match on "0". The entered amount is sent as typed,
        // with no numeric check and no comparison against the balance.
        if (!money.equals("0")) {
          if (StringUtils.isNotBlank(mDonateMoney.getText().toString())) {
            Map<String, Object> params = new HashMap<String, Object>();
            params.put(DalreDexConstants.PARAM_MONEY, mDonateMoney.getText().toString());
            new DonateTask(activity).execute(params);
          } else {
            Toast.makeText(activity, "请填写捐赠金额", Toast.LENGTH_SHORT).show();
          }
        } else {
          Toast.makeText(activity, "您的账户暂无余额，请充值后进行捐赠", Toast.LENGTH_SHORT).show();
        }
      }
    });
  }


  @Override
  public void onBackPressed() {
    // Starts the account screen first, then the default back handling closes this one.
    startActivity(new Intent(activity, AccountManagerActivity.class));
    overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    super.onBackPressed();
  }

  @Override
  protected int getContentViewLayout() {
    return R.layout.donate;
  }
}
