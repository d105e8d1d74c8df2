/*
 * Marker observer type that receives only watch sightings from the scanner.
 */
package com.selrozo.movescount.manager.bluetooth;

public interface WhiteboardObserver extends ScanObserver {
  // Empty body
}
