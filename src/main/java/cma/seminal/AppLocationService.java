package cma.seminal;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/** The device's last position from a given provider. */
public class AppLocationService {
    private final LocationManager locationManager;

    public AppLocationService(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The provider's last position, or null when it is off or has none. */
    public Location getLocation(String provider) {
        if (!locationManager.isProviderEnabled(provider)) {
            return null;
        }
        return locationManager.getLastKnownLocation(provider);
    }
}
