/*
 * Lets the user recommend the app to a phone number or share it. After the layout is set,
 * registerListeners wires two controls. The recommend button validates the entered number and
 * sends it through a RecommendTask. The share area sets the share text on the application's social
 * controller and opens its share panel.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.socialize.controller.UMSocialService;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;
import com.dalredex.task.RecommendTask;
import com.dalredex.task.TaskResult;
import com.dalredex.utils.RegexUtil;

import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.apache.commons.lang.StringUtils;

public class RecommendActivity extends FinalActivity {
    static final String TAG = "RecommendActivity";
    private Activity activity;

    @ViewInject(id = R.id.etPhone)
    EditText mPhoneEditText;

    @ViewInject(id = R.id.btnRecommend)
    Button mRecommendButton;

    @ViewInject(id = R.id.lLShare)
    LinearLayout mShareButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept so the anonymous listeners and the task can reach this activity as their context.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.recommend);
        // Runs after setContentView because the listeners are attached to the annotated view
        // fields.
        registerListeners();
    }

    protected void registerListeners() {
        mRecommendButton.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                Map<String, Object> params = new HashMap<String, Object>();
                String phone = mPhoneEditText.getText().toString();
                // The number must be non-blank and pass RegexUtil.isMobileNO; otherwise no request
                // is sent and an error toast is shown instead.
                if(StringUtils.isNotBlank(phone) && RegexUtil.isMobileNO(phone)){
                    params.put("phone", phone);
                    new RecommendTask(activity){
                        protected void onSucceed(TaskResult<Void> result) {
                            // The base success handling runs first, then a success toast is shown.
                            super.onSucceed(result);
                            Toast.makeText(activity,
                                    "推荐成功",
                                    Toast.LENGTH_LONG).show();
                        }
                    }.execute(params);
                }else{
                    Toast.makeText(activity,
                            "请输入正确的手机号码",
                            Toast.LENGTH_LONG).show();
                    
                }
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                UMSocialService socialService = DalreDexApplication
                        .getUMengController();
                // The share text is set again on the shared controller on every tap, just before
                // the panel opens.
                socialService.setShareContent("随时随地拼个车，邂逅身边同路人。我已经加入了微拼族，你还在等什么？下载微拼车，轻松上班喽！http://www.carpool-app.example/");
                socialService.openShare(activity,false);

            }
        });

    }
}
