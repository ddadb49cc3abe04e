/*
 * Offers three ways out: apply for V certification, skip straight to the driver main screen, or go
 * back to choosing the user type. The header back button and the system back key both reopen
 * ChooseUserTypeActivity, so going back always lands on the type chooser rather than an earlier
 * screen.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalredex.R;

public class JoinAllianceActivity extends BaseActivity {
    private static final String TAG = JoinAllianceActivity.class.getSimpleName();
    private Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        activity = this;
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void setupView() {
        super.setupView();
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, ChooseUserTypeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btnJoinV).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This activity is not finished here, so leaving certification returns to this
                // choice.
                Intent intent = new Intent(activity, VCertificationActivity.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.btnJump).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing here takes this screen off the back stack, so pressing back from the
                // driver screen does not return to it.
                Intent intent = new Intent(activity, DriverMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        // Starts the chooser before super.onBackPressed finishes this activity, matching what the
        // header back button does.
        Intent intent = new Intent(activity, ChooseUserTypeActivity.class);
        startActivity(intent);
        super.onBackPressed();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.join_v;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.join_v;
    }
}
