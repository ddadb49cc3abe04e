/*
 * Test shadows for tab screens: three empty shadows let the real TabHost, TabSpec and TabActivity
 * code run, and Contents stands in for LocalActivityManager, keeping one activity per tab id.
 */
package com.dalredex;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.view.Window;
import android.widget.TabHost;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own TabHost and TabActivity shadows keep the tabs to themselves, and its
 * ActivityThread cannot start a tab's activity: these let the real TabHost run, and start each
 * tab's activity with Robolectric.
 */
public class RealTabs {

	@Implements(TabHost.class)
	public static class Host extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}

	@Implements(TabActivity.class)
	public static class Tabs extends ShadowActivityGroup {
	}

	@Implements(LocalActivityManager.class)
	public static class Contents {
		private final Map<String, Activity> activities = new HashMap<String, Activity>();
		private String current;

		@Implementation
		protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
			// A tab's activity is built and brought to resumed only once; starting the same id
			// again reuses it and ignores the new intent.
			if (!activities.containsKey(id)) {
				Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
				activities.put(id, Robolectric.buildActivity(type, intent).create().start().postCreate(null).resume().get());
			}
			current = id;
			return activities.get(id).getWindow();
		}

		@Implementation
		protected Activity getCurrentActivity() {
			// Null until a tab has been started; getActivity likewise gives null for an unknown
			// id.
			return activities.get(current);
		}

		@Implementation
		protected String getCurrentId() {
			return current;
		}

		@Implementation
		protected Activity getActivity(String id) {
			return activities.get(id);
		}
	}
}
