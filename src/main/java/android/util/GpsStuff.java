package android.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Listens for location fixes from the network and GPS providers and hands each one on.
 */
public class GpsStuff implements LocationListener {

    private static final String TAG = "GpsStuff";
    private final LocationManager mLocationManager;
    private GpsChangeListener mListener;

    public interface GpsChangeListener {
        void gpsLocationChanged(double lat, double lng);
    }

    public GpsStuff(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setGpsChangeListener(GpsChangeListener listener) {
        mListener = listener;
    }

    /**
     * Starts listening on every enabled provider; a last known fix is handed on at once.
     */
    public void starLocListening() {
        for (String provider : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
            try {
                if (!mLocationManager.isProviderEnabled(provider)) {
                    continue;
                }
                mLocationManager.requestLocationUpdates(provider, 0, 0, this);
                Location last = mLocationManager.getLastKnownLocation(provider);
                if (last != null) {
                    onLocationChanged(last);
                    return;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                Logger.w(TAG, provider + " unavailable: " + e);
            }
        }
    }

    public void stopLocListening() {
        mLocationManager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        if (mListener != null) {
            mListener.gpsLocationChanged(location.getLatitude(), location.getLongitude());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
