/*
 * Dagger factory singleton that returns a new SmartSensorParser on every get call; parseSerial
 * itself is static.
 */
package com.selrozo.movescount.manager.bluetooth;

public enum SmartSensorParserFactory implements dagger.internal.Factory<SmartSensorParser> {
  INSTANCE;

  @Override
  public final SmartSensorParser get() {
    return new SmartSensorParser();
  }

  public static dagger.internal.Factory<SmartSensorParser> getInstance() {
    return INSTANCE;
  }
}
