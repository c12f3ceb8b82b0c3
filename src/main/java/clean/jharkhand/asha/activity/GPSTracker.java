/*
 * Looks up a position for the new-complaint form. isProviderAvailable must be called first: it
 * checks GPS and then network, caching the first last known location that is not null. The getters
 * read that cache and return 0 while it is empty.
 */
package clean.jharkhand.asha.activity;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Reads the last known position of an enabled GPS or network provider. Callers hold the location
 * permission before building it.
 */
public class GPSTracker {
    LocationManager locationManager;
    Location location;

    public GPSTracker(Context context, Activity activity) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean isProviderAvailable() {
        boolean available = false;
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                available = true;
                // Keeps the GPS fix when both providers have one, and a later call never refreshes
                // a cached location.
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
        // True when either provider is enabled, even if neither has a last known location.
        return available;
    }

    public double getLatitude() {
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }
}
