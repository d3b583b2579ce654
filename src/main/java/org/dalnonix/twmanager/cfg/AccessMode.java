/*
 * Lists two access modes, each paired with a readable label returned by getDisplayText.
 */
package org.dalnonix.twmanager.cfg;

public enum AccessMode {
  /**
   * ConfigManager parses stored modes with valueOf, so preferences must hold these constant names,
   * not the labels.
   */
  TELNET_ONLY("Telnet Only"), MIXED("Mixed (Telnet and FTP)");

  private final String displayText; 

  AccessMode(String displayText) {
    this.displayText = displayText;
  }

  public String getDisplayText() {
    return displayText;
  }
}
