/*
 * Answers the app's preference and FTP user-file lookups on Android, fixing some values in code
 * and passing the rest to the STBDevice it wraps. The access mode is always MIXED, and the app's
 * FTP server always uses the default user, password and port. The box's Telnet and FTP ports fall
 * back to defaults when the device reports 0. Directory values are normalized to forward slashes
 * with a trailing slash.
 */
package org.dalnonix.twmanager.core;

import static org.dalnonix.twmanager.cfg.PreferenceConstants.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.dalnonix.twmanager.cfg.AccessMode;
import org.dalnonix.twmanager.cfg.IPreferenceHandler;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.ftp.IFtpServerConfigFileHandler;

public class AndroidConfigHandler implements IPreferenceHandler, IFtpServerConfigFileHandler { 
  private STBDevice stbDevice;
  
  public AndroidConfigHandler(STBDevice stbDevice) {
    this.stbDevice = stbDevice;
  }

  @Override
  public String getStringFromPref(String prefKey) {
    if (P_ACCESS_MODE.equals(prefKey)) {
      // Returns the constant name MIXED, which ConfigManager.getAccessMode parses back with
      // valueOf.
      return AccessMode.MIXED.toString();
    } else if (P_FTP_USER.equals(prefKey)) {
      return DEFAULT_FTP_USER;
    } else if (P_FTP_PASSWORD.equals(prefKey)) {
      return DEFAULT_FTP_PASSWORD;
    }
    return stbDevice.getStringFromPref(prefKey);
  }

  @Override
  public int getIntFromPref(String prefKey) {
    if (P_FTP_PORT.equals(prefKey)) {
      return DEFAULT_FTP_PORT;
    } else
    if (P_TELNET_PORT.equals(prefKey)) {
      int result = stbDevice.getIntFromPref(prefKey);
      // A value of 0 counts as unset and maps to 23; any other stored port is kept.
      if (result == 0) {
        result = DEFAULT_TELNET_PORT;
      }
      return result;
    } else
    if (P_FTP_CLIENT_CTRL_PORT.equals(prefKey)) {
      int result = stbDevice.getIntFromPref(prefKey);
      if (result == 0) {
        result = DEFAULT_FTP_CLIENT_CTRL_PORT;
      }
      return result;
    }
    return stbDevice.getIntFromPref(prefKey);
  }

  @Override
  public String getDirFromPref(String prefKey) {
    String result;
    if (P_TMP_DIR.equals(prefKey)) {
      // The temporary folder is the main activity's cache directory, so setMainActivity must have
      // run.
      result = ActivityManager.getInstance().getMainActivity().getCacheDir().toString();
    } else {
      result = getStringFromPref(prefKey);
    }
    // The regex matches a single backslash; a value like C:\dl becomes C:/dl/ once the slash below
    // is added.
    result = result.replaceAll("\\\\","/");
    if (!result.endsWith("/")) {
      result += "/";
    }
    return result;
  }

  @Override
  public File getUserConfigFile() {
    String tmpDir = getDirFromPref(P_TMP_DIR);
    // The user file lives in the cache folder under USER_CONFIG_FILE_NAME.
    return new File(tmpDir + USER_CONFIG_FILE_NAME);
  }

  @Override
  public Properties getDefaultUserConfigFile() throws IOException {
    // Defaults come from the bundled asset of the same name; the stream is closed even when
    // loading fails.
    InputStream is = ActivityManager.getInstance().getMainActivity().getAssets().open(USER_CONFIG_FILE_NAME);
    Properties result = new Properties();
    try {
      result.load(is);
    }finally {
      is.close();
    }
    return result;
  }
}
