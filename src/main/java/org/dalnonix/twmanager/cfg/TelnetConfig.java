/*
 * Holds the box address, telnet port and login exactly as given to the constructor; there are no
 * setters, so a changed setting means building a new instance.
 */
package org.dalnonix.twmanager.cfg;

public class TelnetConfig {
  private String stbIpAddress;
  private int port;
  private String userName;
  private String password;

  public TelnetConfig(String stbIpAddress, int port, String userName, String password) {
    this.stbIpAddress = stbIpAddress;
    this.port = port;
    this.userName = userName;
    this.password = password;
  }

  public int getPort() {
    return port;
  }

  public String getUserName() {
    return userName;
  }

  public String getPassword() {
    return password;
  }

  public String getStbIpAddress() {
    return stbIpAddress;
  }
}
