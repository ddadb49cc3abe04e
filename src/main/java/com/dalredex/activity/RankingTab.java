/*
 * Hosts three ranking screens as tabs and lets a horizontal swipe cycle through them. onCreate
 * registers the activity with the shared ActivitiesManager and builds the tabs, and onDestroy
 * unregisters it. Touch events that reach the activity go to a gesture detector. Its fling
 * callback calls showNext or showPre, which read the tab host's current index and move it with
 * wrap-around over indices 0 to 2.
 */
package com.dalredex.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.TabHost;

import com.dalredex.R;
import com.dalredex.utils.ActivitiesManager;

public class RankingTab extends TabActivity {
    private TabHost tabHost;
    private GestureDetector detector = new GestureDetector(new GestureDetector.SimpleOnGestureListener() {
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            // A drag of more than 80 pixels to the right, in raw screen coordinates, advances to
            // the next tab, and one of more than 80 to the left goes back; shorter flings fall
            // through to the default handler.
            if (e2.getRawX() - e1.getRawX() > 80) {
                showNext();
                result = true;
            } else if (e1.getRawX() - e2.getRawX() > 80) {
            	showPre();
                result = true;
            } else {
                result = super.onFling(e1, e2, velocityX, velocityY);
            }
            return result;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivitiesManager.getActivityManager().pushActivity(this);
        setContentView(R.layout.ranking_tab);
        this.init();
    }

    private void init() {
        tabHost = getTabHost();
        // Tabs are added in the order 1, 2, 3, giving them indices 0, 1 and 2, which showNext and
        // showPre rely on.
        TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("1");
        tabSpec1.setIndicator("1",getResources().getDrawable(R.drawable.black));
        Intent intent1 = new Intent(this, RankingActivity.class);
        tabSpec1.setContent(intent1);
        TabHost.TabSpec tabSpec2 = tabHost.newTabSpec("2");
        tabSpec2.setIndicator("2",getResources().getDrawable(R.drawable.black));
        Intent intent2 = new Intent(this, RankingWelfareActivity.class);
        tabSpec2.setContent(intent2);
        TabHost.TabSpec tabSpec3 = tabHost.newTabSpec("3");
        tabSpec3.setIndicator("3",getResources().getDrawable(R.drawable.black));
        Intent intent3 = new Intent(this, RankingAllActivity.class);
        tabSpec3.setContent(intent3);
        tabHost.addTab(tabSpec1);
        tabHost.addTab(tabSpec2);
        tabHost.addTab(tabSpec3);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector's return value is ignored, so swipe handling never stops the default touch
        // processing.
        detector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }
    /**
     * Current tab position, read from the tab host before each swipe, since a tap on a tab also
     * changes it.
     */
    int tabIndex = 0;
    protected void showNext() {
    	tabIndex = tabHost.getCurrentTab();
    	// Wraps after the last tab: from index 1 it goes to 2, and from 2 back to 0.
    	tabHost.setCurrentTab(tabIndex == 2? (tabIndex = 0) : ++tabIndex);
    	Log.i("kennet", tabIndex+"");
	}
    protected void showPre() {
    	tabIndex = tabHost.getCurrentTab();
    	// From index 0 it wraps to 2; otherwise it steps down by one, e.g. from 2 to 1.
    	tabHost.setCurrentTab(tabIndex == 0? (tabIndex = 2) : --tabIndex);
	}
    
    
	@Override
    protected void onDestroy() {
		// Matches the push in onCreate, so the manager no longer holds this activity.
		ActivitiesManager.getActivityManager().removeActivity(this);
		super.onDestroy();
	}
}
