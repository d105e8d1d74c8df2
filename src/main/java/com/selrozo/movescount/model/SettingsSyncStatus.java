/*
 * Read-only holder of five Integer values for settings, routes, maps, POIs, and custom modes and
 * groups. Nothing in the class assigns them, so each getter returns null unless the field was
 * filled from outside.
 */
package com.selrozo.movescount.model;

public class SettingsSyncStatus {
  private Integer SettingsChanged;

  private Integer RoutesChanged;

  private Integer MapsChanged;

  private Integer POIsChanged;

  private Integer CustomModesAndGroupsChanged;

  public Integer getCustomModesAndGroupsChanged() {
    return CustomModesAndGroupsChanged;
  }

  public Integer getMapsChanged() {
    return MapsChanged;
  }

  public Integer getPOIsChanged() {
    return POIsChanged;
  }

  public Integer getRoutesChanged() {
    return RoutesChanged;
  }

  public Integer getSettingsChanged() {
    return SettingsChanged;
  }
}
