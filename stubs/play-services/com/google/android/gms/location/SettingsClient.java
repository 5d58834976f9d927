/*
 * Stand-in for Google Play services, which works only by talking to the Play services app on a
 * device and cannot run here. It holds just the members that PermCheckActivity calls.
 */
package com.google.android.gms.location;

import android.app.Activity;
import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.tasks.Task;

public class SettingsClient {
    private final Activity mActivity;

    SettingsClient(Activity activity) {
        mActivity = activity;
    }

    /** Succeeds when the device's location is on; otherwise fails with a resolvable error. */
    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        if (manager.isLocationEnabled()) {
            return Task.forResult(new LocationSettingsResponse());
        }
        return Task.forException(new ResolvableApiException("Location settings are not satisfied"));
    }
}
