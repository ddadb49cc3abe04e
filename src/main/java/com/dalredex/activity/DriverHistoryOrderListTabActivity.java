/*
 * Builds a two-tab order screen on the framework's TabActivity, where each tab hosts its own
 * activity started from an Intent. onCreate inflates the layout, and createView then sets up the
 * TabHost and adds one tab per descriptor from getTabActivities, in list order:
 * DriverHistoryOrderListActivity becomes tab 0 and GiftListActivity tab 1. Label colours are
 * handled by hand, with the current tab's text in one colour and the others in another, driven by
 * listeners installed in onResume. The activity registers itself with ActivitiesManager on create,
 * removes itself on destroy, and reports lifecycle events to the analytics agent.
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

import org.apache.commons.lang.StringUtils;

public class DriverHistoryOrderListTabActivity extends TabActivity {

    private TabHost mTabHost;

    @SuppressWarnings("deprecation")
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// Paired with removeActivity in onDestroy, so the manager holds this activity for its
    	// whole lifetime.
    	ActivitiesManager.getActivityManager().pushActivity(this);
    	MobclickAgent.onError(this);
        // requestWindowFeature has to run before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.publish_route_tab);
        View view = findViewById(R.id.imgBtnHeaderLeft);
        view.setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.tvHeader);
        textView.setText(getString(R.string.order));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
                finish();
            }
        });
        createView();
        // This must come after createView, because mTabHost is null until setupTabHost runs. At
        // this point the current tab is the first one added, so tab 0's label gets the selected
        // colour.
        TextView tvText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text);
        tvText.setTextColor(getResources().getColor(R.color.black_light));
        // The "fromHandler" action opens on the second tab
        String action = getIntent().getAction();
        // Index 1 depends on the order in getTabActivities, which makes it GiftListActivity;
        // reordering that list changes which screen this selects.
        if(StringUtils.isNotBlank(action) && action.equals("fromHandler")) {
        	mTabHost.setCurrentTab(1);
        }
    }

    /**
     * For each descriptor, builds a fresh Intent aimed at its activity class and copies the
     * "fromHandler" action from this activity's own intent, so each child activity sees it too;
     * any other action is not forwarded.
     */
    private void createView() {
        setupTabHost();
        List<TabDescriptor> tabDescriptors = getTabActivities();

        for (TabDescriptor tabDescriptor : tabDescriptors) {
            final Intent intent = new Intent();
            String action = getIntent().getAction();
            if(StringUtils.isNotBlank(action) && action.equals("fromHandler")) {
            	intent.setAction("fromHandler");
            }
            // setClass returns the same Intent, so one call both sets the target and passes it on.
            // The localized label also serves as the tab's tag.
            setupTab(getString(tabDescriptor.getText()), intent.setClass(this, tabDescriptor.getActivityClass()));
        }
    }

    @Override
    public void onBackPressed() {
    	// Uses the same zoom transition as the header back button.
    	overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
    	super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // These listeners are reinstalled on every resume, replacing the earlier ones. Losing
        // focus greys the current label, and a tab change greys every label and marks the new
        // current one as selected.
        mTabHost.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                TextView tvText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text);
                tvText.setTextColor(getResources().getColor(R.color.black_transparent));
            }
        });
        mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Every tab view is one inflated by createTabView, so each contains a tab_text
                // TextView to recolour.
                for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
                    ((TextView) mTabHost.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tab_text))
                            .setTextColor(getResources().getColor(R.color.black_transparent));
                }
                TextView tvText = (TextView) mTabHost.getCurrentTabView().findViewById(R.id.tab_text);
                tvText.setTextColor(getResources().getColor(R.color.black_light));
            }
        });
    }

    private void setupTabHost() {
        // TabHost.setup must run before any addTab call, so createView calls this first.
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        mTabHost.setup();
    }
    
   

    private void setupTab(final String tag, final Intent intent) {
        final View tabview = createTabView(tag);
        mTabHost.addTab(mTabHost.newTabSpec(tag).setIndicator(tabview)
                .setContent(intent));
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }

    private View createTabView(final String text) {
        // Inflated with no parent, so each tab gets its own separate indicator view.
        final View view = LayoutInflater.from(this).inflate(R.layout.publish_route_tab_bg, null);
        final TextView tv = (TextView) view.findViewById(R.id.tab_text);
        tv.setText(text);
        return view;
    }

    /**
     * The order of this list fixes the tab indices that onCreate relies on.
     */
    public List<TabDescriptor> getTabActivities() {
        List<TabDescriptor> result = new ArrayList<TabDescriptor>();
        TabDescriptor pincheDescriptor = new TabDescriptor(DriverHistoryOrderListActivity.class,
                R.string.pincheOrder);
        TabDescriptor giftDescriptor = new TabDescriptor(GiftListActivity.class,
                R.string.gift);
        result.add(pincheDescriptor);
        result.add(giftDescriptor);
        return result;
    }
    
    @Override
    protected void onDestroy() {
    	ActivitiesManager.getActivityManager().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Pairs an activity class with a string resource id; text holds the resource id, not the label
     * text itself.
     */
    public static class TabDescriptor {
        private Class activityClass;
        private int text;

        public TabDescriptor(Class activityClass, int text) {
            super();
            this.activityClass = activityClass;
            this.text = text;
        }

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
