/*
 * Reverse-geocodes a GeoPoint into at most one Android Address, using a Geocoder built from the
 * held Context and the device's default locale. The Context is kept from construction until
 * clearContext drops it, so a lookup made after that hands a null Context to the Geocoder.
 */
package app.mapsupport;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;

import geo.model.GeoPoint;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AddressLookup {
    private org.slf4j.Logger log = org.slf4j.LoggerFactory.getLogger(AddressLookup.class);
    private Context context;

    public AddressLookup(Context context) {
        this.context = context;
    }

    public void clearContext() {
        context = null;
    }

    public Address lookupAddress(GeoPoint geoPoint) {
        double latitude = geoPoint.getLatitude();
        double longitude = geoPoint.getLongitude();
        Address address = null;
        try {
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            // A null or empty result list and an IOException both leave the method returning null.
            if(addresses != null && addresses.size() > 0) {
                address = addresses.get(0);
            }
        } catch (IOException e) {
            log.error("Error fetching address for the coordinates "+geoPoint.toString()+" because of "+e.getMessage());
        }
        return address;
    }
}
