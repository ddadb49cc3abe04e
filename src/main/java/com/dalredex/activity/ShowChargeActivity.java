/*
 * Confirms and pays a ride-fee top-up through the Alipay secure-pay component. The amount comes
 * from the launching intent. Pressing charge asks the server for an order string, hands it to
 * MobileSecurePayer, and receives the payer's reply in a Handler. Only a success status from that
 * reply triggers a balance request, which shows the new balance and closes the screen.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalredex.R;
import com.dalredex.task.ChargeFromAlipayTask;
import com.dalredex.task.GenericTask;
import com.dalredex.task.GetAccountBalanceTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.LogUtil;
import com.dalredex.utils.MobileSecurePayHelper;
import com.dalredex.utils.MobileSecurePayer;
import com.dalredex.utils.DalreDexConstants;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowChargeActivity extends FinalActivity {

  private Activity activity;

  @ViewInject(id = R.id.tvMoney)
  TextView mMoneyTipTextView;
  @ViewInject(id = R.id.btnCancel)
  Button mCancelButton;
  @ViewInject(id = R.id.btnCharge)
  Button mChargeButton;
  @ViewInject(id = R.id.rlCharge)
  RelativeLayout mChargeRelativeLayout;

  /**
   * Amount in whole yuan from the "money" extra. It is 0 when the extra is absent, and then the
   * charge button sends nothing.
   */
  private int money;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.show_charge);
    activity = this;
    money = getIntent().getIntExtra("money", 0);
    setupView();
    registerListener();
  }

  private void setupView() {
    mMoneyTipTextView.setText(String.format("充值%d元搭车费", money));
  }

  private void registerListener() {

    mCancelButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        finish();
      }

    });

    // 支付宝手机支付
    mChargeButton.setOnClickListener(new View.OnClickListener() {
      public void onClick(View v) {
        // 首先试探手机中是否安装了支付宝"快捷支付"安全支付控件
        MobileSecurePayHelper mspHelper = new MobileSecurePayHelper(activity);
        // The charge request goes out only when detectMobile_sp reports the component present and
        // money is positive.
        boolean isMobile_spExist = mspHelper.detectMobile_sp();
        if (isMobile_spExist) {
          HashMap<String, Object> http = new HashMap<String, Object>();
          if (money > 0) {
            http.put(DalreDexConstants.PARAM_MONEY, money);
            new ChargeFromAlipayTask(activity) {
              @Override
              protected void onSucceed(
                  TaskResult<String> taskResult) {
                super.onSucceed(taskResult);

                MobileSecurePayer msp = new MobileSecurePayer();
                // Receives the payer's result string. A msg.what of 1 matches the request code
                // passed to msp.pay below.
                Handler mHandler = new Handler() {
                  @Override
                  public void handleMessage(Message msg) {
                    try {
                      String strRet = (String) msg.obj;
                      Log.e("GenericTask", strRet);
                      switch (msg.what) {
                        case 1: {
                          try {
                            String tradeStatus = "resultStatus={";
                            // Takes the text between "resultStatus={" and "};memo=". For
                            // "resultStatus={9000};memo=..." the start skips the 14-character
                            // prefix and the status is "9000". If "};memo=" is absent, the end is
                            // -1 and substring throws, which the catch below swallows.
                            int imemoStart = strRet.indexOf("resultStatus=");
                            imemoStart += tradeStatus.length();
                            int imemoEnd = strRet.indexOf("};memo=");
                            tradeStatus = strRet.substring(imemoStart, imemoEnd);
                            // 支付成功
                            if (tradeStatus.equals("9000")) {
                              // Only status "9000" leads to the balance check; any other status
                              // leaves this screen open.
                              createGetAccountBalanceTask();
                            }
                          }
                          catch (Exception e) {
                            e.printStackTrace();
                          }
                          break;
                        }

                        default:
                          break;
                      }
                      super.handleMessage(msg);
                    }
                    catch (Exception e) {
                      e.printStackTrace();
                    }
                  }
                };

                String result = taskResult.getResult();
                String info = null;
                try {
                  // The server reply is JSON, and its "orderstring" field is passed unchanged to
                  // the payer together with the handler above.
                  JSONObject jsonObject = new JSONObject(result);
                  info = jsonObject.getString("orderstring");
                  msp.pay(info, mHandler, 1, GenericTask.activity);
                }
                catch (JSONException e) {
                  e.printStackTrace();
                }
              }
            }.execute(http);
          }
        }
      }
    });
  }

  private void createGetAccountBalanceTask() {
    HashMap<String, Object> http = new HashMap<String, Object>();
    new GetAccountBalanceTask(activity) {
      @Override
      protected void onSucceed(
          TaskResult<String> taskResult) {
        super.onSucceed(taskResult);
        try {
          JSONObject jsonObject = new JSONObject(taskResult.getResult());
          // optString gives an empty string when "cash" is absent, so the toast still appears and
          // the screen still closes.
          String cash = jsonObject.optString("cash");
          Toast.makeText(ShowChargeActivity.this.activity, String.format("充值成功，账户余额%s元", cash), Toast.LENGTH_LONG).show();
          finish();
        }
        catch (JSONException e) {
          LogUtil.e("GenericTask", e.toString());
        }
      }
    }.execute(http);
  }
}
