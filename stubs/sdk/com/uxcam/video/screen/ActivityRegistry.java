// Stand-in for UXCam's registry of the activities in the running session.
package com.uxcam.video.screen;

import android.app.Activity;

import java.util.Collection;
import java.util.LinkedHashSet;

public class ActivityRegistry {
    /** Added to by SessionHelper.start, removed from by BackgroundDetector when an activity stops. */
    public static final Collection<Activity> activities = new LinkedHashSet<>();
}
