/*
 * Hosts two route screens, long-term and one-time, as tabs of a TabActivity under a header titled
 * with myRoute. Each tab runs its own activity, started by an Intent set as the tab content.
 * onCreate registers the instance with ActivitiesManager and the static activityList, builds the
 * tabs in the order given by getTabActivities, then turns the current tab's text black. onResume
 * installs listeners that recolor the tab labels, and onResume and onPause report to the Umeng
 * analytics agent. onDestroy removes the instance from both lists.
 */
package com.dalredex.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dalredex.R;
import com.dalredex.utils.ActivitiesManager;

import java.util.ArrayList;
import java.util.List;

public class PublishRouteTabActivity extends TabActivity {
    /**
     * Every instance adds itself in onCreate and removes itself in onDestroy. The list is static
     * and public, so other classes can reach these tab screens.
     */
    public final static List<Activity> activityList = new ArrayList<Activity>();

    private TabHost mTabHost;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hands this context to the Umeng analytics agent's error reporting.
        MobclickAgent.onError(this);
        ActivitiesManager.getActivityManager().pushActivity(this);
        // Requesting the window feature has to come before setContentView; Android rejects it once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_route_tab);
        View backView = findViewById(R.id.imgBtnHeaderLeft); //返回键
        backView.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.tvHeader); //标题
        title.setText(getString(R.string.myRoute));
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The header back button only finishes this screen, unlike screens here that
                // reopen a main screen first.
                finish();
            }
        });
        activityList.add(this);
        // The tabs must exist before the next statement reads the current tab view, which is the
        // first tab, to turn its label black.
        createView();
        ((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text)).setTextColor(getResources().getColor(R.color.black));

    }

    /**
     * The TabHost must be set up before any tab is added. Tabs appear in the same order as the
     * descriptor list.
     */
    private void createView() {
        setupTabHost();
        List<TabDescriptor> descriptors = getTabActivities();
        for (TabDescriptor td : descriptors) {
            // The label text also serves as the tab tag.
            setupTab(getString(td.getText()), new Intent().setClass(this, td.getActivityClass()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // Registered on every resume, replacing the previous listeners. A focus change dims the
        // current tab text; a tab change dims every tab text and turns the current one black.
        mTabHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                ((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text)).setTextColor(getResources().getColor(R.color.black_transparent));
            }
        });
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                    ((TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_text))
                            .setTextColor(getResources().getColor(R.color.black_transparent));
                }
                ((TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text)).setTextColor(getResources().getColor(R.color.black));
            }
        });
    }

    private void setupTabHost() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // Because the host was found with findViewById, TabHost.setup is needed before addTab can
        // work.
        mTabHost.setup();

    }

    private void setupTab(final String tag, final Intent intent) {

        View tabview = createTabView(tag);
        // Uses the inflated custom view as the indicator, so the recoloring code can find its
        // tab_text view.
        TabHost.TabSpec tabSpec = mTabHost.newTabSpec(tag).setIndicator(tabview).setContent(intent);
        mTabHost.addTab(tabSpec);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        activityList.remove(this);
        ActivitiesManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * View 视图
     */
    private View createTabView(final String text) {
        // Inflated with no parent, so each tab gets a fresh indicator view.
        View view = LayoutInflater.from(this).inflate(R.layout.publish_route_tab_bg, null);
        TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(text);
        return view;
    }

    /**
     * Long-term comes first, so it is the tab selected when the screen opens.
     */
    public List<TabDescriptor> getTabActivities() {
        List<TabDescriptor> list = new ArrayList<TabDescriptor>();
        TabDescriptor tabDescriptor1 = new TabDescriptor(LongTermRouteActivity.class, R.string.longTerm);
        TabDescriptor tabDescriptor2 = new TabDescriptor(OnceRouteActivity.class, R.string.once);
        list.add(tabDescriptor1);
        list.add(tabDescriptor2);
        return list;
    }


    /**
     * Pairs the activity a tab launches with the string resource id of its label.
     */
    public static class TabDescriptor {
        public TabDescriptor(Class activityClass, int text) {
            this.activityClass = activityClass;
            this.text = text;
        }

        private Class activityClass;
        private int text;


        public Class<Activity> getActivityClass() {
            return activityClass;
        }

        public void setActivityClass(Class<Activity> activityClass) {
            this.activityClass = activityClass;
        }

        public int getText() {
            return text;
        }

        public void setText(int text) {
            this.text = text;
        }


    }
}
