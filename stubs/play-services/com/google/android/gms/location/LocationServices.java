/*
 * Stand-in for Google Play services, which works only by talking to the Play services app on a
 * device and cannot run here. It holds just the members that PermCheckActivity calls.
 */
package com.google.android.gms.location;

import android.app.Activity;

public class LocationServices {
    public static SettingsClient getSettingsClient(Activity activity) {
        return new SettingsClient(activity);
    }
}
