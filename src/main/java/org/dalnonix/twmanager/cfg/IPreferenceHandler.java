/*
 * Source of raw preference values by key, which ConfigManager reads through.
 */
package org.dalnonix.twmanager.cfg;

public interface IPreferenceHandler {
  String getStringFromPref(String prefKey);

  int getIntFromPref(String prefKey);

  String getDirFromPref(String prefKey);
}
