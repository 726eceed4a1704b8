/*
 * Keeps one process-wide record of live activities as weak references in the order they were
 * added, so the last entry is the newest. Callers report add and remove, plus the onStart, onStop,
 * onResume and onPause events. The start events drive a started-activity counter and the resume
 * events drive a separate top-activity reference. Queries skip entries whose activity has been
 * collected or is finishing. Most of them compare exact classes.
 */
package com.tordevio.core.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import com.tordevio.core.FobApp;
import com.tordevio.core.log.LogUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ActivityStack {
	/**
	 * Oldest first, newest last. Entries whose activity was collected stay here until remove()
	 * runs, and finishAllActivity() with no argument clears the list outright.
	 */
	public List<WeakReference<Activity>> mActivity = new ArrayList<>();

	/**
	 * Holder idiom: the JVM creates INSTANCE only when getInstance first loads this class, and
	 * class initialization makes that creation happen once.
	 */
	public static class ActivityStackSingle{
		public static final ActivityStack INSTANCE = new ActivityStack();
	}

	public static ActivityStack getInstance(){
		return ActivityStackSingle.INSTANCE;
	}

	/**
	 * Counts stale entries too, so this can be larger than the number of live activities.
	 */
	public int getActivityNum() {
		return mActivity.size();
	}
	
	/**
	 * Set by onResume and cleared by onPause; null while no activity is resumed.
	 */
	public WeakReference<Activity> mTopActivity;

    /**
     * Number of onStart calls minus onStop calls, never below zero. For example, two starts then
     * three stops give 1, 0, 0.
     */
    public int mStartActivityNum = 0;
	
	public int getStartActivityNum() {
        return mStartActivityNum;
    }
	
	/**
	 * Finishes each live, non-finishing activity that the matcher accepts. The references stay in
	 * the list until remove() prunes them.
	 */
	public void finishAllActivity(Matcher matcher) {
		LogUtils.i(this, "finishAllActivity");
		for (WeakReference<Activity> weakReference : mActivity) {
			if(isActivityValid(weakReference)){
				if (matcher.isMatch(weakReference.get())) {
					weakReference.get().finish();
				}		
			}
		}
	}
	
	/**
	 * Uses exact class equality, so an instance of a subclass of cls does not count.
	 */
	public boolean isActivityExist(Class cls){
		for (WeakReference<Activity> weakReference : mActivity) {
			if(isActivityValid(weakReference)){
				if(weakReference.get().getClass().equals(cls)){
					return true;
				}
			}
		}
		return false;
	}
	
	public int countOfActivity(Class cls){
		int num = 0;
		for (WeakReference<Activity> weakReference : mActivity) {
			if(isActivityValid(weakReference)){
				if(weakReference.get().getClass().equals(cls)){
					num ++;
				}
			}
		}
		return num;
	}

	/**
	 * Unlike the matcher overload, this also empties the list at once instead of waiting for
	 * remove() calls.
	 */
	public void finishAllActivity() {		
		for (WeakReference<Activity> weakReference : mActivity) {
			if(isActivityValid(weakReference)){
				weakReference.get().finish();
			}
		}
		mActivity.clear();
	}	
	
	/**
	 * Returns the oldest live match, or null.
	 */
	public Context getActivity(Class cls){
		for (WeakReference<Activity> weakReference : mActivity) {
			if(isActivityValid(weakReference)){
				if(weakReference.get().getClass().equals(cls)){
					return weakReference.get();
				}
			}
		}
		return null;
	}

	/**
	 * The index is a raw position in mActivity, with stale entries counted, so it lines up with
	 * getActivitys().
	 */
	public int getIndexOfActivityInStack(Class cls) {
		for (int i = 0; i < mActivity.size(); i ++) {
			WeakReference<Activity> reference = mActivity.get(i);
			if (isActivityValid(reference)){
				if (reference.get().getClass().equals(cls)){
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Prefers the resumed activity. Otherwise it takes the last list entry, even if that entry is
	 * finishing, and falls back to the application context only when that entry was collected.
	 * Example: nothing resumed, list [A, B] gives B; if B was collected it gives FobApp's context,
	 * not A.
	 */
	public Context getTopContext() {
		Context context = null;

		if (isActivityValid(mTopActivity)){
			context = mTopActivity.get();
		}else {
			if (mActivity.size() > 0) {
				context = mActivity.get(mActivity.size() - 1).get();
			}
			if (context == null) {
				context = FobApp.getContext();
			}
		}
		
		return context;
	}

	@Nullable
	public Activity getTopActivity(){
		// Unlike getTopContext, this does not check isFinishing and has no fallback.
		return mTopActivity == null ? null : mTopActivity.get();
	}

	/**
	 * Second-to-last entry by raw position, so the result is null if that activity was collected.
	 */
	public Activity getActivityUnderTop(){
	    if (getActivityNum() < 2){
	        return null;
        }

	    return mActivity.get(mActivity.size() - 2).get();
    }

	/**
	 * Re-adding an activity that is already listed moves it to the end instead of duplicating it.
	 * The removal inside the for-each is only workable because break leaves the loop at once.
	 */
	public void add(Activity activity){
		if (activity == null) {
			return;
		}		
		
		for (WeakReference<Activity> weakReference : mActivity) {
			Activity act = weakReference.get();
			if (act != null){
				if (act == activity) {
					mActivity.remove(weakReference);
					break;
				}
			}
		}
		
		mActivity.add(new WeakReference<>(activity));	
	}
	
	/**
	 * Also prunes every entry whose activity has been collected.
	 */
	public void remove(Activity activity){
		if (activity == null) {
			return;
		}
		for (Iterator<WeakReference<Activity>> iterator = mActivity.iterator(); iterator.hasNext(); ) {
			WeakReference<Activity> weakReference = iterator.next();
			Activity act = weakReference.get();
			if (act == null || act == activity) {				
				iterator.remove();
			}
		}		
	}

	public void onStart(){
        mStartActivityNum ++;
    }

    public void onStop(){
        if (mStartActivityNum > 0) {
            mStartActivityNum --;
        }
    }
	
	/**
	 * The newest resumed activity always replaces the previous top.
	 */
	public void onResume(Activity activity){
        mTopActivity = new WeakReference<Activity>(activity);
	}
	
	public void onPause(Activity activity){
       // Clears only when the pausing activity is the recorded top, so a pause from any other
       // activity leaves the current top in place.
       if (mTopActivity != null && mTopActivity.get() == activity){
           mTopActivity.clear();
           mTopActivity = null;
       }
	}

	/**
	 * Finishes completeActivity and every later entry the matcher accepts; earlier entries are
	 * untouched. Example: list [A, B, C, D] with completeActivity B and a matcher accepting all
	 * finishes B, C and D. If completeActivity is not in the list, nothing finishes.
	 */
	public void clearTop(Matcher matcher, Activity completeActivity) {
		if (matcher == null) return;

		boolean reachedComplete = false;

        for (int i = 0; i < mActivity.size(); i ++) {
            WeakReference<Activity> reference = mActivity.get(i);

            Activity activity = reference.get();
            if (activity != null){
                if (activity == completeActivity){
                    reachedComplete = true;
                }

                if (reachedComplete){
                    if (matcher.isMatch(activity)){
                        activity.finish();
                    }
                }
            }
        }
	}
	
	/**
	 * Returns the live list itself, so changes made by the caller alter the stack.
	 */
	public List<WeakReference<Activity>> getActivitys() {
		return mActivity;
	}	

	/**
	 * Compares class names with the result of getTopContext, so when that falls back to the
	 * application context, the application's class is what gets compared.
	 */
	public boolean isActivityTop(Class cls){
		Context ctx = getTopContext();
		if (ctx != null){
			String activityTopName = ctx.getClass().getName();
			LogUtils.i(this, "currentActivity name = " + activityTopName + ", cls.getName = " + cls.getName());
			return activityTopName.equals(cls.getName());
		}
		else{
			return false;
		}
	}
	
	/**
	 * Valid means not null, not collected and not finishing; being destroyed is not checked here.
	 */
	public final boolean isActivityValid(WeakReference<Activity> activity){

		return activity != null && activity.get() != null && !activity.get().isFinishing();
	}

	/**
	 * This overload also checks isDestroyed, which needs API 17, the reason for the annotation.
	 */
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean isActivityValid(Activity activity){

		return activity != null && !activity.isDestroyed() && !activity.isFinishing();
	}


	public static abstract class Matcher {
		public abstract boolean isMatch(Activity activity);
	}
}
