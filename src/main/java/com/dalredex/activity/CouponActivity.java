/*
 * Shows a coupon screen whose table rows lead elsewhere. The ID-card row opens AuthActivity with
 * the action "CouponActivity", the share row opens a share panel with fixed promotional text, and
 * the header row opens the personal center. onCreate sets the layout before wiring the listeners,
 * because the injected row fields are filled only once the layout is set.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

import com.umeng.socialize.controller.UMSocialService;
import com.dalredex.R;
import com.dalredex.app.DalreDexApplication;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class CouponActivity extends FinalActivity {
    static final String TAG = "CouponActivity";

    private Activity activity;

    @ViewInject(id = R.id.trHeader)
    TableRow mHeaderTableRow;

    @ViewInject(id = R.id.tvHeader)
    TextView mHeaderTextView;

    @ViewInject(id = R.id.trRegister)
    TableRow mRegisterTableRow;

    @ViewInject(id = R.id.tvRegister)
    TextView mRegisterTextView;

    @ViewInject(id = R.id.trShare)
    TableRow mShareTableRow;

    @ViewInject(id = R.id.tvShare)
    TextView mShareTextView;

    @ViewInject(id = R.id.trIDCard)
    TableRow mIDCardTableRow;

    @ViewInject(id = R.id.tvIDCard)
    TextView mIDCardTextView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Stored for the anonymous listeners, which use it as the intent context and as the
        // activity hosting the share panel.
        activity = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon);
        setupView();
        registerListeners();
    }

    protected void registerListeners() {
        mIDCardTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, AuthActivity.class);
                // The action is the literal label "CouponActivity", which matches the text of this
                // class's TAG field without referring to it.
                intent.setAction("CouponActivity");
                startActivity(intent);
            }
        });

        mShareTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share text is set on the controller before openShare, so the panel opens
                // with that message, hosted by this activity.
                UMSocialService umController = DalreDexApplication.getUMengController();
                umController.setShareContent("随时随地拼个车，邂逅身边同路人。我已经加入了微拼族，你还在等什么？下载微拼车，轻松上班喽！http://www.carpool.example/");
                umController.openShare(CouponActivity.this.activity, false);
            }
        });

        mHeaderTableRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(activity, PersonalCenterActivity.class));
            }
        });
    }

    protected void setupView() {
    }
}
