/*
 * Tracks the app's activities in a static stack that pushActivity creates lazily. Other methods
 * read that same stack, so popActivity() and removeActivity need at least one push first, since
 * they use the stack without a null check. popActivity(Activity) both finishes and removes an
 * activity. The two bulk methods build on it.
 */
package com.dalredex.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.dalredex.app.DalreDexApplication;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

public class ActivitiesManager {
    /**
     * Static, so every caller shares one stack; it stays null until the first pushActivity.
     */
    private static Stack<Activity> activityStack;

    private static ActivitiesManager instance;

    private ActivitiesManager() {
    }

    public static ActivitiesManager getActivityManager() {
        if (instance == null) {
            instance = new ActivitiesManager();
        }
        return instance;
    }

    /**
     * Finishes the top activity without removing it from the stack.
     */
    public void popActivity() {
        // lastElement throws NoSuchElementException on an empty stack, so the null check does not
        // cover that case.
        Activity activity = activityStack.lastElement();
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * Removes the activity from the stack without finishing it.
     *
     * @param activity
     */
    public void removeActivity(Activity activity) {
        if (activityStack.contains(activity)) {
            activityStack.remove(activity);
        }
    }

    public void popActivity(Activity activity) {
        ActivityManager activityManager = (ActivityManager) DalreDexApplication.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(1);
        ActivityManager.RunningTaskInfo runningTaskInfo = runningTasks.get(0);
        ComponentName topActivity = runningTaskInfo.topActivity;
        try {
            // Null or untracked activities are ignored. Exceptions from finish or remove are
            // caught and logged, not rethrown.
            if (activity != null && activityStack.contains(activity)) {
                activity.finish();
                activityStack.remove(activity);
            }
            LogUtil.i("activityStack activityStack.size()-----53", "" + activityStack.size());
        } catch (Exception e) {
            LogUtil.e(ActivitiesManager.class.getSimpleName(), e.toString());
        }

    }

    public Activity currentActivity() {
        if (activityStack != null && activityStack.size() > 0) {
            return activityStack.lastElement();
        }
        return null;
    }

    public void pushActivity(Activity activity) {
        if (activityStack == null) {
            activityStack = new Stack<Activity>();
        }

        // Pushing an already tracked instance finishes it and moves it to the top, so the stack
        // never holds duplicates.
        if (activityStack.contains(activity)) {
            Activity trackedActivity = activityStack.get(activityStack.indexOf(activity));
            trackedActivity.finish();
            activityStack.remove(activity);
        }
        activityStack.add(activity);

        LogUtil.i("activityStack activityStack.size()", "" + activityStack.size());
    }

    public void popAllActivityExceptOne(Activity activity) {
        if (activityStack == null) {
            return;
        }
        // Iterating a copy lets popActivity remove entries without a
        // ConcurrentModificationException. The comparison is by reference, so only that exact
        // instance survives.
        for (Activity act : new ArrayList<Activity>(activityStack)) {
            if (act != activity)
                popActivity(act);
        }
    }

    public void popAllActivity() {
        // Each pass removes the current top, so the stack shrinks until currentActivity returns
        // null; a null stack ends the loop at once.
        for (; ; ) {
            Activity act = currentActivity();
            if (act == null) {
                break;
            }
            popActivity(act);
        }
    }
}
