/*
 * Stand-in for Google Play services, which works only by talking to the Play services app on a
 * device and cannot run here. It holds just the members that PermCheckActivity calls.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
