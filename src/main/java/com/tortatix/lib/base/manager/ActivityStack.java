/*
 * Tracks activities in one public static list kept in the order they were added, so the last
 * element is treated as the top. The finishing methods take entries out of this list, and most of
 * them also call finish on them.
 */
package com.tortatix.lib.base.manager;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

public class ActivityStack {

    private ActivityStack() {
    }

    public static List<Activity> activityList = new LinkedList<>();

    public static void addActivity(Activity activity) {
        // Adding the same activity twice is ignored, so each one appears at most once.
        if (!activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    /**
     * 结束所有Activity
     */
    public static void finishActivity() {
        // Every tracked activity is finished, and only then is the list emptied.
        for (Activity activity : activityList) {
            activity.finish();
        }
        activityList.clear();
    }

    /**
     * Only removes the activity from the list; finish is not called here.
     */
    public static void finishSingleActivity(Activity activity) {
        if (activity != null) {
            if (activityList.contains(activity)) {
                activityList.remove(activity);
            }
        }
    }

    /**
     * 结束指定类的Activity及其之上的所有Activity
     */
    public static void finishActivityOfTopByClass(Class<?> token) {
        Activity correctActivity = null;
        // The loop keeps the last match, so if several instances of the class exist, the topmost
        // one is used. Example: for [A1, B, A2, C] and class A, A2 at index 2 is chosen, C and A2
        // are finished, and A1 and B stay.
        for (Activity activity : activityList) {
            if (activity.getClass().equals(token)) {
                correctActivity = activity;
            }
        }
        if (correctActivity == null) return;
        int correctActivityIndex = activityList.indexOf(correctActivity);
        if (correctActivityIndex == -1) return;
        int nSize = activityList.size() - 1;
        // Goes from the end downward so that removing items never shifts the indexes still to be
        // visited.
        for (int i = nSize; i >= correctActivityIndex; i--) {
            Activity activity = activityList.get(i);
            if (activity != null) {
                activityList.remove(activity);
                activity.finish();
            }
        }
    }

    public static Activity getTop() {
        if (activityList.size() > 0) {
            return activityList.get(activityList.size() - 1);
        }
        return null;
    }
}
