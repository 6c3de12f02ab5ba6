/*
 * Registers a LocationListener with the platform LocationManager at one of three update rates
 * picked by LocationMode, and can remove it again. requestLocationUpdates reads the network
 * provider's last known fix and clears the listener's earlier registrations before subscribing at
 * the chosen rate. stopLocationUpdates undoes the subscription. Every method is static and looks
 * up the LocationManager from the given Context. The request and last-fix calls need location
 * permission, or the platform throws SecurityException.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

public class LocationHelper {

    /**
     * Set on each request call; null before the first call or when the network provider has no fix
     * yet.
     */
    private static Location lastLocation = null;

    public static void requestLocationUpdates(Context context,
                                              LocationMode mode,
                                              LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        lastLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

        /*
        Remove existing location updates for this listener before requesting new ones
        */
        locationManager.removeUpdates(locationListener);

        // A null mode or MODE_NORMAL_MODE reaches the else branch, which uses only the network and
        // passive providers at 1800000 ms (30 minutes) and 200 metres.
        if (mode == LocationMode.MODE_VERY_FREQUENT) {

            requestVeryFrequentUpdates(locationManager, locationListener);

        } else if(mode == LocationMode.MODE_FREQUENT) {

            requestFrequentUpdates(locationManager, locationListener);

        } else {

            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                    1800000, 200, locationListener);

            locationManager.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER,
                    1800000, 200, locationListener);
        }
    }

    /**
     * True if either the GPS or the network provider is switched on; the passive provider is not
     * counted.
     */
    public static boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) ||
                locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private static void requestVeryFrequentUpdates(LocationManager locationManager,
                                                   LocationListener listener) {
        // Registers on every provider the device reports, enabled or not, at 10 s and 20 m.
        for (String provider : locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 10000, 20, listener);
        }
    }

    private static void requestFrequentUpdates(LocationManager locationManager,
                                               LocationListener listener) {
        // Same as the very frequent mode but at 60 s and 200 m.
        for (String provider: locationManager.getAllProviders()) {
            locationManager.requestLocationUpdates(provider, 60000, 200, listener);
        }
    }

    public static void stopLocationUpdates(Context context, LocationListener locationListener) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationManager.removeUpdates(locationListener);
    }


}
