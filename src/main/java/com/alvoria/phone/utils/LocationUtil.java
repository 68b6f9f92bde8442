/*
 * Turns a Location into a short place name and fetches a one-shot location from cached fixes.
 * requestLocation picks the GPS provider if it is enabled, otherwise the network provider. It then
 * checks location permission and tries that provider's last known location, then the other
 * provider's. The result is reported synchronously through LocationCallback. requestLocation
 * stores the LocationManager and a logging listener in static fields, which stopLocationUpdates
 * later reads and clears.
 */
package com.alvoria.phone.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    /**
     * Set by requestLocation and kept for stopLocationUpdates; a later requestLocation call
     * replaces both fields.
     */
    private static LocationManager locationManager;

    private static LocationListener locationListener;

    public static String getAddressFromLocation(Context context, Location location) {
        // A null location gives an empty string; otherwise Geocoder.getFromLocation blocks while
        // it resolves one address, and an IOException from it also ends in the empty string.
        if (location == null) return "";
        double latitude = location.getLatitude();
        double longitude = location.getLongitude();

        Geocoder geocoder = new Geocoder(context, Locale.getDefault());
        List<Address> addresses;
        try {
            addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && addresses.size() > 0) {
                Address address = addresses.get(0);
                String city = address.getAdminArea();
                String district = address.getLocality();
                // The admin area comes first, then the locality, with no separator: "Guangdong"
                // and "Shenzhen" give "GuangdongShenzhen".
                return city + district;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static void requestLocation(Context context, LocationCallback callback) {
        // 获取LocationManager实例
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        // 定义一个LocationListener
        locationListener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                LogUtils.logDebug("LocationUtil", "onLocationChanged: " + location);
                callback.onLocationChanged(location);
            }

            @Override
            public void onProviderDisabled(@NonNull String provider) {
                LogUtils.logDebug("LocationUtil", "onProviderDisabled: " + provider);
            }

            @Override
            public void onProviderEnabled(@NonNull String provider) {
                LogUtils.logDebug("LocationUtil", "onProviderEnabled: " + provider);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                LogUtils.logDebug("LocationUtil", "onStatusChanged: " + provider + ", status: " + status);
            }
        };

        String locationProvider = null;
        // Only enabled providers are listed; GPS wins over network, and if neither is enabled
        // locationProvider stays null and the method falls through to onLocationFailed.
        List<String> providers = locationManager.getProviders(true);

        if (providers.contains(LocationManager.GPS_PROVIDER)) {
            // 如果是GPS
            LogUtils.logDebug("LocationUtil", "is GPS");
            locationProvider = LocationManager.GPS_PROVIDER;
        } else if (providers.contains(LocationManager.NETWORK_PROVIDER)) {
            // 如果是Network
            LogUtils.logDebug("LocationUtil", "is network");
            locationProvider = LocationManager.NETWORK_PROVIDER;
        }

        if (null != locationProvider) {
            // Either fine or coarse permission is enough; the method fails here only when both are
            // missing.
            if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                    != PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                            != PackageManager.PERMISSION_GRANTED) {
                LogUtils.logWarn("LocationUtil", "位置权限被拒绝");
                callback.onLocationFailed();
                return;
            }

            // 尝试从指定的Location提供者获取最后一次已知的位置
            Location location = locationManager.getLastKnownLocation(locationProvider);

            if (location != null) {
                callback.onLocationChanged(location);
                return;
            }

            String gps = LocationManager.GPS_PROVIDER;
            String network = LocationManager.NETWORK_PROVIDER;
            // The second attempt swaps providers, trying network after GPS and GPS after network,
            // so a fix cached by either one is used.
            locationProvider = gps.equals(locationProvider) ? network : gps;

            location = locationManager.getLastKnownLocation(locationProvider);

            if (location != null) {
                callback.onLocationChanged(location);
                return;
            }
        }

        // Reached when no provider is enabled or neither provider has a cached fix.
        callback.onLocationFailed();
    }

    public static void stopLocationUpdates() {
        // Removes the stored listener and nulls it, so a second call does nothing until
        // requestLocation runs again; the manager reference is kept.
        if (locationManager != null && locationListener != null) {
            // 释放掉部分资源
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
        void onLocationFailed();
    }


}
