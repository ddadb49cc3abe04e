/*
 * Shows three toggle settings (remember password, auto login and voice playback), loaded from
 * AppConfigDao in onCreate and written back on each change. Tapping a row flips its checkbox, and
 * each checkbox listener re-reads the config, sets one flag and saves it. Remember password and
 * auto login are linked: turning auto login on also turns remember password on, and turning
 * remember password off also turns auto login off. Leaving through the header button or the back
 * key opens SettingActivity.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.dalredex.R;
import com.dalredex.bean.AppConfig;
import com.dalredex.dao.AppConfigDao;

import net.tsz.afinal.annotation.view.ViewInject;

public class GenericSettingActivity extends BaseActivity implements View.OnClickListener {

    private static final String TAG = "GenericSettingActivity";
    @ViewInject(id = R.id.rlAutoLogin)
    RelativeLayout mAutoLoginRelativeLayout;
    @ViewInject(id = R.id.cbAutoLogin)
    CheckBox       mAutoLoginCheckBox;
    @ViewInject(id = R.id.cbPush)
    CheckBox        mPushCheckBox;
    @ViewInject(id = R.id.imgBtnHeaderRight)
    ImageButton     mHeaderRightButton;
    @ViewInject(id = R.id.rlPlayVoice)
    RelativeLayout  mPlayVoiceRelativeLayout;
    @ViewInject(id = R.id.cbVoice)
    CheckBox        mVoiceCheckBox;
    @ViewInject(id = R.id.rlPassword)
    RelativeLayout  mPasswordRelativeLayout;
    @ViewInject(id = R.id.cbRememberPassword)
    CheckBox  mRememberPasswordCheckBox;
    private Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        super.onCreate(savedInstanceState);
        AppConfig appConfig = AppConfigDao.getAppConfig();
        mVoiceCheckBox.setChecked(appConfig.isPlayVoice());
        mAutoLoginCheckBox.setChecked(appConfig.isAutoLogin());
        mRememberPasswordCheckBox.setChecked(appConfig.isRememberPwd());
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        mHeaderRightButton.setOnClickListener(this);
        // Flipping the box fires its OnCheckedChangeListener, so the change is saved there, not
        // here.
        mPasswordRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (mRememberPasswordCheckBox.isChecked()) {
            		mRememberPasswordCheckBox.setChecked(false);
            	} else {
            		mRememberPasswordCheckBox.setChecked(true);
            	}
            }
        });
        mAutoLoginRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (mAutoLoginCheckBox.isChecked()) {
            		mAutoLoginCheckBox.setChecked(false);
            	} else {
            		mAutoLoginCheckBox.setChecked(true);
            	}
            }
        });
        mPlayVoiceRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	if (mVoiceCheckBox.isChecked()) {
            		mVoiceCheckBox.setChecked(false);
            	} else {
            		mVoiceCheckBox.setChecked(true);
            	}
            }
        });
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(this);
        mRememberPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Reading a fresh config each time keeps flags saved by the other listeners when
				// this one is written.
				AppConfig appConfig = AppConfigDao.getAppConfig();
				appConfig.setRememberPwd(isChecked);
				AppConfigDao.updateAppConfig(appConfig);
				// setSelected changes only the selected drawable state, which is separate from the
				// checked state.
				mAutoLoginCheckBox.setSelected(isChecked);
				// Unchecking remember password unchecks auto login, whose listener then saves
				// autoLogin=false. If auto login is already unchecked, setChecked makes no change
				// and fires no listener, so the two listeners cannot loop.
				if (!isChecked) {
					mAutoLoginCheckBox.setChecked(false);
				}
			}
		});
        mAutoLoginCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig appConfig = AppConfigDao.getAppConfig();
				appConfig.setAutoLogin(isChecked);
				AppConfigDao.updateAppConfig(appConfig);
				mRememberPasswordCheckBox.setSelected(isChecked);
				// The mirror rule: checking auto login checks remember password and saves
				// rememberPwd=true. That listener then sees true and leaves auto login alone, so
				// the chain stops.
				if (isChecked) {
					mRememberPasswordCheckBox.setChecked(true);
				}
			}
		});
        mVoiceCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppConfig appConfig = AppConfigDao.getAppConfig();
				appConfig.setPlayVoice(isChecked);
				AppConfigDao.updateAppConfig(appConfig);
				// The voice box affects no other setting.
				mVoiceCheckBox.setSelected(isChecked);
			}
		});

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imgBtnHeaderLeft:
                // Opens SettingActivity explicitly rather than relying on the back stack.
                startActivity(new Intent(activity, SettingActivity.class));
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
    	// Starts SettingActivity before super finishes this screen, as the header button does.
    	startActivity(new Intent(activity, SettingActivity.class));
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    @Override
    protected void setupView() {
        super.setupView();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.title_generic_setting;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.generic_setting;
    }
}
