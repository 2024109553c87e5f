package app.client.common.mobile.core.gps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import app.mapsupport.GeoUtil;

import org.mapsforge.core.model.LatLong;

/**
 * Follows the GPS provider of the LocationManager: reports its availability and each new fix to
 * the listener, and holds the tracking switch (whether the map follows the position).
 */
public class GpsController implements LocationListener {

    public interface Listener {
        void onLocationChanged(Location location);

        void onGpsStatusChanged(GpsStatus status);
    }

    private final LocationManager locationManager;
    private Activity activity;
    private Listener listener;
    private GpsStatus status = GpsStatus.UNAVAILABLE;
    private boolean trackingEnabled = false;
    private Location lastLocation;

    public GpsController(Activity activity, Listener listener) {
        this.activity = activity;
        this.listener = listener;
        this.locationManager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
    }

    private boolean hasPermission() {
        return activity != null && activity.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    private void report(GpsStatus reported) {
        if (listener != null) {
            listener.onGpsStatusChanged(reported);
        }
    }

    /**
     * Asks for GPS fixes; without the location permission the GPS stays unavailable.
     */
    public void start() {
        if (hasPermission()) {
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
            Location last = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (last != null) {
                lastLocation = last;
            }
        }
        refresh();
    }

    public void stop() {
        locationManager.removeUpdates(this);
    }

    public void release() {
        activity = null;
        listener = null;
    }

    /**
     * Reads the provider's state again and reports AVAILABLE or UNAVAILABLE when it changed.
     */
    public void refresh() {
        GpsStatus current = hasPermission() && locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                ? GpsStatus.AVAILABLE : GpsStatus.UNAVAILABLE;
        if (current != status) {
            status = current;
            report(current);
        }
    }

    /**
     * @return AVAILABLE or UNAVAILABLE
     */
    public GpsStatus getStatus() {
        return status;
    }

    public void enableTracking() {
        trackingEnabled = true;
        report(GpsStatus.TRACKING_ENABLED);
    }

    public void disableTracking() {
        trackingEnabled = false;
        report(GpsStatus.TRACKING_DISABLED);
    }

    public boolean isTrackingEnabled() {
        return trackingEnabled;
    }

    /**
     * @return the last GPS fix, or null if there is none yet
     */
    public LatLong getLastPosition() {
        return GeoUtil.fromLocation(lastLocation);
    }

    @Override
    public void onLocationChanged(Location location) {
        lastLocation = location;
        if (listener != null) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
        refresh();
    }

    @Override
    public void onProviderDisabled(String provider) {
        refresh();
    }
}
