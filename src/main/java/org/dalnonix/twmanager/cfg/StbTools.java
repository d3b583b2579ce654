/*
 * Checks whether the box answers on its Telnet port and drives a full box restart. restart sends
 * the reboot over Telnet, stops the local FTP server and polls isAccessible every three seconds.
 * It then waits 40 more seconds before starting the Telnet and FTP managers again, reporting
 * through the given progress monitor.
 */
package org.dalnonix.twmanager.cfg;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.telnet.TelnetManager;

public class StbTools {

  public static final String STB_USB_ROOT_PATH = "/mnt/sda1/";

  /**
   * Counts the box as reachable when a plain TCP connect to the configured Telnet host and port
   * succeeds; the socket is closed at once, and any failure yields false.
   */
  public static boolean isAccessible() {
    TelnetConfig cfg = ConfigManager.getInstance().getTelnetConfiguration();
    Socket socket = null;
    boolean result = false;
    try {
      // This constructor blocks until connected or refused, with no timeout set here.
      socket = new Socket(cfg.getStbIpAddress(), cfg.getPort());
      result = true;
    } catch (UnknownHostException e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      if (socket != null) {
        try {
          socket.close();
        } catch (IOException e) {
        }
      }
    }
    return result;
  }

  public static void restart(IProgressMonitor monitor) {
    monitor.beginTask("Restarting", IProgressMonitor.UNKNOWN);
    TelnetManager.getInstance().sendRestart();
    FtpServerManager.getInstance().stop();
    monitor.subTask("Waiting to Set Top Box");
    // An interrupt or a cancel returns at once, leaving both managers stopped.
    while (!StbTools.isAccessible()) {
      try {
        Thread.sleep(3000);
      } catch (InterruptedException e) {
        e.printStackTrace();
        return;
      }
      if (monitor.isCanceled()) {
        return;
      }
    }
    try {
      // A fixed pause after the port first answers, before reconnecting.
      Thread.sleep(40000);
      TelnetManager.getInstance().start();
      FtpServerManager.getInstance().start();
    } catch (Exception e) {
      e.printStackTrace();
      MessageHandler.getInstance().showError("Cannot reconnect: " + e.getMessage());
    }
    monitor.done();
  }
}
