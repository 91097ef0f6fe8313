/*
 * One shared instance counts the application's started activities to tell when the whole app goes
 * to the background and comes back. onActivityStopped sets lockPending when the count falls to
 * zero. The next onActivityStarted that lifts it from zero takes the pending flag and, if the
 * gesture setting and a token are present, starts LockActivity over the returning screen. Nothing
 * is watched until start() has been called. reset() lets a caller drop the pending lock after the
 * user has passed or set a gesture.
 */
package com.obsavia.myf2.widget.gesturepassword;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.obsavia.myf2.application.SoftApplication;
import com.obsavia.myf2.framework.config.AppPreferences;

/**
 * Shows the gesture unlock screen when the app comes back to the foreground with the gesture lock
 * on and a user logged in. start() begins watching the activities (once per application);
 * reset() drops a pending lock, as after a correct pattern or a new login.
 */
public class GesturePasswordManager implements Application.ActivityLifecycleCallbacks {

    /**
     * Created lazily by the synchronized getInstance, so every caller shares one counter and one
     * pending flag.
     */
    private static GesturePasswordManager instance;

    /**
     * The application whose activities are watched.
     */
    private Application watched;
    /**
     * Activities between onStart and onStop; 0 means the app is in the background.
     */
    private int startedActivities;
    /**
     * Set when the last started activity stops, i.e. the app went to the background.
     */
    private boolean lockPending;

    public static synchronized GesturePasswordManager getInstance() {
        if (instance == null) {
            instance = new GesturePasswordManager();
        }
        return instance;
    }

    public void start() {
        // Registers only when the application instance is set and differs from the one already
        // watched, so repeated calls never add the callbacks twice.
        if (SoftApplication.instance != null && watched != SoftApplication.instance) {
            watched = SoftApplication.instance;
            watched.registerActivityLifecycleCallbacks(this);
            // The count restarts at zero even if a screen is already started; the >0 guard in
            // onActivityStopped keeps that first stop from driving it negative.
            startedActivities = 0;
            lockPending = false;
        }
    }

    public void reset() {
        lockPending = false;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Only the start that lifts the count from 0 to 1 is a return from the background; starts
        // while another screen is visible just add to the count.
        if (startedActivities++ == 0 && lockPending) {
            // The flag is taken even when no lock screen is shown, so a later switch between
            // screens cannot raise it.
            lockPending = false;
            AppPreferences preferences = AppPreferences.getInstance();
            // The lock screen is not started over itself or over the set screen, and not when the
            // gesture is off or no token is held.
            if (preferences.isGesture() && preferences.hasToken()
                    && !(activity instanceof LockActivity) && !(activity instanceof LockSetActivity)) {
                activity.startActivity(LockActivity.createIntent(activity));
            }
        }
    }

    /**
     * Screen rotation stops and restarts the activity, so without the isChangingConfigurations
     * check every rotation would arm the lock.
     */
    @Override
    public void onActivityStopped(Activity activity) {
        // Leaving the app by finishing its last screen is not a trip to the background.
        if (startedActivities > 0 && --startedActivities == 0 && !activity.isChangingConfigurations()
                && !activity.isFinishing()) {
            lockPending = true;
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
