package com.qualara.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

/**
 * Single shared instance. hasPermission is static and holds the outcome of the most recent
 * checkPermission call.
 */
public enum GeoLocator {
    
    instance;
    
    private static boolean hasPermission = false;

    public static boolean isPermitted() { return hasPermission; }

    // Written by the listener on the main looper, read from any thread.
    private volatile Location lastLocation = null;
    private volatile long lastFixTime = 0;
    // The request still waiting for its fix, if any; a new request replaces it.
    private LocationListener pendingListener = null;

    public static boolean checkPermission(Context context) {
        // Either location permission is enough. A null context clears the flag.
        if (context != null && (
            PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION") ||
            PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION"))) {
            hasPermission = true;
        } else {
            hasPermission = false;
        }
        return hasPermission;
    }

    public final Location getLastLocation() {
        return lastLocation;
    }
    
    /**
     * Asynchronous: this returns before any fix arrives. Until the first fix, getLastLocation
     * stays null, and after that it shows the previous fix.
     */
    public final void requestLocation(Context context) {
        
        if (!checkPermission(context)) {
            SdkLog.debug("You must add Coarse or Fine permissions to access Geo Location");
            return;
        }
        
        // a known location is reused for one minute; the check is repeated under the lock
       if (context != null && 
          (lastLocation == null || System.currentTimeMillis() > lastFixTime + 60000)) {
           synchronized(this) {
               // Another thread may have stored a fix while this one waited for the lock.
               if(lastLocation != null && System.currentTimeMillis() <= lastFixTime + 60000) {
                   lastFixTime = System.currentTimeMillis();
                   return;
               }

               LocationManager manager = null;
               String best = null;

               // Coarse is tried first. Fine is used only when no enabled coarse provider exists.
               // Cost-free providers only, and getBestProvider(…, true) skips disabled ones.
               if (PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_COARSE_LOCATION")) {
                   manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                   // first, check for a coarse location
                   if (null != manager) {
                       Criteria criteria = new Criteria();
                       criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                       criteria.setCostAllowed(false);
                       best = manager.getBestProvider(criteria, true);
                   }
               }
               if (null == best && PackageManager.PERMISSION_GRANTED == context.checkCallingOrSelfPermission("android.permission.ACCESS_FINE_LOCATION")) {
                   // next, check for a fine location
                   manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                   if (null != manager) {
                       Criteria criteria = new Criteria();
                       criteria.setAccuracy(Criteria.ACCURACY_FINE);
                       criteria.setCostAllowed(false);
                       best = manager.getBestProvider(criteria, true);
                   }
               }
               if (null == best) {
                   SdkLog.debug("No Geo Location Providers are available");
                   return;
               } else {
                   final LocationManager fmanager = manager;
                   // Zero time and distance ask for the next fix at once. The listener removes
                   // itself after the first update, so each call yields at most one fix, delivered
                   // on the main looper. A request still without a fix is removed first.
                   if (pendingListener != null) fmanager.removeUpdates(pendingListener);
                   fmanager.requestLocationUpdates(best, 0, 0, pendingListener = new LocationListener() {
                           @Override
                           public void onLocationChanged(Location location) {
                               lastLocation = location;
                               lastFixTime = System.currentTimeMillis();
                               fmanager.removeUpdates(this);
                               SdkLog.debug("Found Geo Location; Lat:" + lastLocation.getLatitude() + ", Long:" + lastLocation.getLongitude());
                           }
                           @Override
                           public void onProviderDisabled(String provider) {}
                           @Override
                           public void onProviderEnabled(String provider) {}
                           @Override
                           public void onStatusChanged(String provider, int status, 
                                                           Bundle extras) {}
                       }, context.getMainLooper());

               }
           }
       }
    }  
}
