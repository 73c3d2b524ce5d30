/*
 * Reads the GPS provider's last fix once, when constructed, and serves its latitude and longitude
 * from then on; no updates are requested, so a newer position needs a new GPSTracker.
 */
package cma.seminal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last position from the GPS provider; 0.0 when it has none. */
public class GPSTracker {
    private final boolean canGetLocation;
    private Location location;

    public GPSTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        canGetLocation = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (canGetLocation) {
            // Stays null when GPS is off or has no fix; both getters then give 0.0.
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return location == null ? 0.0 : location.getLatitude();
    }

    public double getLongitude() {
        return location == null ? 0.0 : location.getLongitude();
    }
}
