/*
 * Marker observer type that receives only smart sensor sightings.
 */
package com.selrozo.movescount.manager.bluetooth;

public interface SmartSensorObserver extends ScanObserver {
  // Empty body
}
