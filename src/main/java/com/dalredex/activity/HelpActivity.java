/*
 * Shows a help web page in a WebView, loaded during setupView with JavaScript and zoom enabled;
 * the header back button and the back key both close the screen with the shared zoom transition.
 */
package com.dalredex.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dalredex.R;

import net.tsz.afinal.annotation.view.ViewInject;

public class HelpActivity  extends BaseActivity {

    @ViewInject(id = R.id.wbHelp)
    WebView mWebView;

    private final static String TAG = HelpActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void setupView() {
        super.setupView();
        mWebView.loadUrl("http://app.example/templates/default/weixin/direction.html");
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setLoadsImagesAutomatically(true);
        mWebView.getSettings().setSupportZoom(true);
        // With setLoadWithOverviewMode below, the page lays out at its viewport width and opens
        // zoomed out to fit the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.requestFocus();
        mWebView.getSettings().setLoadWithOverviewMode(true);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        findViewById(R.id.imgBtnHeaderLeft).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The transition is overridden right after finish, so the zoom animation applies
                // to this activity's exit.
                finish();
                overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
            }
        });
    }

    @Override
    public void onBackPressed() {
        overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
        super.onBackPressed();
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.help;
    }

    @Override
    protected int getContentViewLayout() {
        return R.layout.help;
    }

}
