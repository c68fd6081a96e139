/*
 * Finds a recent, accurate enough device location and hands it to a callback once.
 * obtainGoodLocation first tries the last fix cached by the passive provider. If that fails
 * isGoodLocation, it registers this object for passive updates, and onLocationChanged delivers the
 * first acceptable fix and then unregisters. cancelLocationRequest stops waiting early.
 */
package com.fenvozo.ui.map;

import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;

import com.fenvozo.utils.ALog;

import java.util.List;

public class LocationLogic  implements android.location.LocationListener {
  /**
   * Largest accepted accuracy radius in metres, so a fix reporting 300 is rejected.
   */
  private static final float MIN_ACCURACY = 250;
  private LocationManager lm;
  private LocationListener listener;

  public LocationLogic(LocationManager lm, LocationListener listener) {
    this.lm = lm;
    this.listener = listener;
  }

  public void obtainGoodLocation() {
    List<String> providers = lm.getAllProviders();
    ALog.d("providers " + providers);
    ALog.d("Location request");
    Location lastKnownLocation = lm.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
    ALog.d("Latest known location : " + lastKnownLocation);
    if (isGoodLocation(lastKnownLocation)) {
      ALog.d("Using latest known location");
      listener.onGoodLocation(lastKnownLocation);
    } else {
      // Asks for at most one passive update per second, with no distance threshold.
      lm.requestLocationUpdates(LocationManager.PASSIVE_PROVIDER, 1000, 0, this);
    }
  }

  public void cancelLocationRequest() {
    lm.removeUpdates(this);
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

  @Override
  public void onLocationChanged(Location location) {
    ALog.d("Got new location " + location);
    if (isGoodLocation(location)) {
      ALog.d("New location is satisfactory");
      listener.onGoodLocation(location);
      // Removing updates after delivery keeps the callback from firing again for later good fixes.
      cancelLocationRequest();
    }
  }

  private static final int TWO_MINUTES = 1000 * 60 * 2;

  private static boolean isGoodLocation(Location location) {
    if (location != null) {
      // Example: a fix stamped 90 s ago with accuracy 100 passes, while one 3 minutes old fails
      // whatever its accuracy. A null location never counts as good.
      boolean tooOld = System.currentTimeMillis() - location.getTime() > TWO_MINUTES;
      boolean notAccurate = location.getAccuracy() > MIN_ACCURACY;
      return !tooOld && !notAccurate;
    } else {
      return false;
    }
  }

  public interface LocationListener {
    void onGoodLocation(Location location);
  }
}
