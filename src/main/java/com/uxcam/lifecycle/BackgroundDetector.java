/*
 * Tracks whether the app has gone to the background by listening to activity lifecycle callbacks,
 * and starts, pauses and stops a session to match. Each pause schedules a check two seconds later
 * on a Handler, and a resume cancels it, so the session stops only when no activity resumed within
 * that window. getInstance registers the single instance with the application once.
 */
package com.uxcam.lifecycle;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;

import com.uxcam.SessionHelper;
import com.uxcam.logging.Logger2;
import com.uxcam.video.screen.ActivityRegistry;

@TargetApi(14)
public class BackgroundDetector implements Application.ActivityLifecycleCallbacks {
    private static BackgroundDetector instance;
    /**
     * Created with the constructing thread's Looper, so getInstance must run on a thread that has
     * one, such as the main thread.
     */
    private Handler handler = new Handler();
    private Runnable pendingBackgroundCheck;
    public static final String TAG = BackgroundDetector.class.getName();
    private boolean resumed = false;
    /**
     * The check needs both flags: resumed marks that a resume happened since the last background
     * stop, paused that no activity is currently resumed.
     */
    private boolean paused = true;

    /**
     * Registration happens only on the first call; an application passed later is ignored.
     */
    public static BackgroundDetector getInstance(Application application) {
        if (instance == null) {
            instance = new BackgroundDetector();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityPaused(Activity activity) {
        SessionHelper.pause();
        this.paused = true;
        // Cancels any earlier timer so only the latest pause's check is pending.
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }
        // the app counts as backgrounded if no activity resumes within two seconds
        this.pendingBackgroundCheck = new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Example: a pause at 0 s with no resume runs this at 2 s with both flags true and
                // stops the session; resetting resumed keeps a later check from stopping it again
                // before another resume.
                if (BackgroundDetector.this.resumed && BackgroundDetector.this.paused) {
                    BackgroundDetector.this.resumed = false;
                    Logger2.log(BackgroundDetector.TAG, "went background");
                    SessionHelper.stop();
                }
            }
        };
        this.handler.postDelayed(this.pendingBackgroundCheck, 2000L);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityResumed(Activity activity) {
        this.paused = false;
        this.resumed = true;
        if (this.pendingBackgroundCheck != null) {
            this.handler.removeCallbacks(this.pendingBackgroundCheck);
        }
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStarted(Activity activity) {
        SessionHelper.start(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityStopped(Activity activity) {
        ActivityRegistry.activities.remove(activity);
    }

    @Override // android.app.Application.ActivityLifecycleCallbacks
    public void onActivityDestroyed(Activity activity) {
    }
}
