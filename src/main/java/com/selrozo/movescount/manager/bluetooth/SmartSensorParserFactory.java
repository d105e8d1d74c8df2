package com.selrozo.movescount.manager.bluetooth;

/**
 * get creates a new parser on every call.
 */
public enum SmartSensorParserFactory implements b.a.b_2<SmartSensorParser> {
  INSTANCE;

  @Override
  public final SmartSensorParser get() {
    return new SmartSensorParser();
  }

  public static b.a.b_2<SmartSensorParser> getInstance() {
    return INSTANCE;
  }
}
