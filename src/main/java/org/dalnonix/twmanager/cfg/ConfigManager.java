/*
 * Turns raw preference values into ready-made settings for the app's FTP server, the box's FTP
 * server and its Telnet service, plus folder paths and the access mode. A lazily created single
 * instance forwards every lookup to the IPreferenceHandler given in init, which must be called
 * before any getter.
 */
package org.dalnonix.twmanager.cfg;

import static org.dalnonix.twmanager.cfg.PreferenceConstants.*;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ConfigManager {
  private static ConfigManager instance;
  private IPreferenceHandler preferenceHandler;

  private ConfigManager() {}

  public static ConfigManager getInstance() {
    if (instance == null) {
      instance = new ConfigManager();
    }
    return instance;
  }

  public void init(IPreferenceHandler preferenceHandler) {
    this.preferenceHandler = preferenceHandler;
  }

  /**
   * The server address is this device's own local host address, while the port and credentials
   * come from preferences.
   */
  public FtpConfig getFtpServerConfig() throws UnknownHostException {
    return new FtpConfig(InetAddress.getLocalHost().getHostAddress(), getIntFromPref(P_FTP_PORT), getStringFromPref(P_FTP_USER),
        getStringFromPref(P_FTP_PASSWORD));
  }

  /**
   * Both the FTP client and the Telnet settings target the box address stored under
   * P_STB_IP_ADDRESS.
   */
  public FtpConfig getFtpClientConfig() throws UnknownHostException {
    return new FtpConfig(getStringFromPref(P_STB_IP_ADDRESS), getIntFromPref(P_FTP_CLIENT_CTRL_PORT), getStringFromPref(P_FTP_CLIENT_USER),
        getStringFromPref(P_FTP_CLIENT_PASSWORD));
  }

  public TelnetConfig getTelnetConfiguration() {
    return new TelnetConfig(getStringFromPref(P_STB_IP_ADDRESS), getIntFromPref(P_TELNET_PORT), getStringFromPref(P_TELNET_USER),
        getStringFromPref(P_TELNET_PASSWORD));
  }

  public String getTmpDownloadFolder() {
    return getDirFromPref(P_TMP_DIR);
  }

  public String getDownloadFolder() {
    return getDirFromPref(P_DOWNLOAD_DIR);
  }

  /**
   * valueOf needs a constant name such as MIXED and throws IllegalArgumentException for any other
   * string, including the display text.
   */
  public AccessMode getAccessMode() {
    return AccessMode.valueOf(getStringFromPref(P_ACCESS_MODE));
  }

  private String getStringFromPref(String prefKey) {
    return preferenceHandler.getStringFromPref(prefKey);
  }

  private int getIntFromPref(String prefKey) {
    return preferenceHandler.getIntFromPref(prefKey);
  }

  private String getDirFromPref(String prefKey) {
    return preferenceHandler.getDirFromPref(prefKey);
  }

}
