// Stand-in for the ironSource mediation SDK (not on Maven Central): lifecycle hooks, nothing to do here.
package com.ironsource.mediationsdk;

import android.app.Activity;

/**
 * Both hooks are empty here; ironSource's SDK uses these calls to follow the activity lifecycle.
 */
public class IronSource {
    public static void onResume(Activity activity) {}

    public static void onPause(Activity activity) {}
}
