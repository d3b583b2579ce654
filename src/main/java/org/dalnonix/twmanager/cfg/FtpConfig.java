/*
 * Holds an FTP server address, control port, user name and password, set once in the constructor
 * and only read afterwards; ConfigManager builds it from preferences.
 */
package org.dalnonix.twmanager.cfg;

public class FtpConfig {
  /**
   * Name of the second account FtpServerManager serves, whose home folder can be changed while the
   * server runs.
   */
  public static final String COPY_USER = "copyuser";

  private String serverIpAddress;
  private int ctrlPort;
  private String userName;
  private String password;

  public FtpConfig(String serverIpAddress, int ctrlPort, String userName, String password) {
    this.serverIpAddress = serverIpAddress;
    this.ctrlPort = ctrlPort;
    this.userName = userName;
    this.password = password;
  }

  public int getCtrlPort() {
    return ctrlPort;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getServerIpAddress() {
    return serverIpAddress;
  }
}
