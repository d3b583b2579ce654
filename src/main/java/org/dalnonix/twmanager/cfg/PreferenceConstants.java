/*
 * Collects the preference keys, each equal to its own constant name, along with fallback values
 * for FTP and Telnet settings. The password default clears the sign bit of a random long and
 * writes it in base 36, giving up to 13 lowercase letters and digits with no minus sign.
 */
package org.dalnonix.twmanager.cfg;

import java.security.SecureRandom;

public class PreferenceConstants {

  public static final String P_FW_SRC_DIR = "P_FW_SRC_DIR";

  public static final String P_FW_TGT_FILE = "P_FW_TGT_FILE";

  public static final String P_FW_RECEIVER_ID = "P_FW_RECEIVER_ID";

  public static final String P_FW_VERSION = "P_FW_VERSION";

  public static final String P_FW_LANG_START_ADDRESS = "P_FW_LANG_START_ADDRESS";

  public static final String P_FW_LANG_END_ADDRESS = "P_FW_LANG_END_ADDRESS";

  public static final String P_STB_IP_ADDRESS = "P_STB_IP_ADDRESS";

  public static final String P_FTP_USER = "P_FTP_USER";

  public static final String P_FTP_PASSWORD = "P_FTP_PASSWORD";

  public static final String P_FTP_PORT = "P_FTP_PORT";

  public static final String P_FTP_CLIENT_USER = "P_FTP_CLIENT_USER";

  public static final String P_FTP_CLIENT_PASSWORD = "P_FTP_CLIENT_PASSWORD";

  public static final String P_FTP_CLIENT_CTRL_PORT = "P_FTP_CLIENT_CTRL_PORT";

  public static final String P_TELNET_USER = "P_TELNET_USER";

  public static final String P_TELNET_PASSWORD = "P_TELNET_PASSWORD";

  public static final String P_TELNET_PORT = "P_TELNET_PORT";

  public static final String P_TMP_DIR = "P_TMP_DIR";

  public static final String P_DOWNLOAD_DIR = "P_DOWNLOAD_DIR";

  public static final String P_ACCESS_MODE = "P_ACCESS_MODE";

  public static final String P_DEVICE_NAME = "P_DEVICE_NAME";

  /**
   * AndroidConfigHandler always answers P_FTP_USER with this name, and FtpServerManager points
   * this account at the temporary download folder.
   */
  public static final String DEFAULT_FTP_USER = "admin";

  /**
   * Drawn anew at each start, so no password in the code opens the app's FTP server; the box is
   * given it with each ftpget and ftpput.
   */
  public static final String DEFAULT_FTP_PASSWORD = Long.toString(new SecureRandom().nextLong() & Long.MAX_VALUE, 36);

  /**
   * AndroidConfigHandler always returns this as the app's FTP server port, whatever is stored.
   */
  public static final int DEFAULT_FTP_PORT = 2221;

  /**
   * Used when the stored port for the box's FTP server reads 0; 21 is the standard FTP control
   * port.
   */
  public static final int DEFAULT_FTP_CLIENT_CTRL_PORT = 21;

  /**
   * Likewise the fallback for a stored Telnet port of 0; 23 is the standard Telnet port.
   */
  public static final int DEFAULT_TELNET_PORT = 23;

  /**
   * Each password key above ends with this text.
   */
  public static final String PASSWORD_KEY_SUFFIX = "PASSWORD";

}
