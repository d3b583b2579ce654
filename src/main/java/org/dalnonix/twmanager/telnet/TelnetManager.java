/*
 * Holds the single telnet session to the set-top box. start() connects and logs in,
 * sendAndWaitFor() runs one command and returns its output up to a wait marker, and stop() or
 * sendRestart() ends the session. The client field is the shared state: null means not connected,
 * which isConnected() and the factory's root lookup rely on. Most methods synchronize on the
 * manager, so only one command is in flight at a time.
 */
package org.dalnonix.twmanager.telnet;

import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.TelnetConfig;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.manager.ConnectionManager;
import org.dalnonix.twmanager.manager.ManagerStatus;

public class TelnetManager extends ConnectionManager {

	private static volatile TelnetManager instance; // singleton
	private volatile SimpleTelnetClient telnetClient;

	private TelnetManager() {

	}

	/**
	 * Returns the singleton instance, creating it on first use.
	 *
	 * @return the telnet manager
	 */
	public static synchronized TelnetManager getInstance() {
		if (instance == null) {
			instance = new TelnetManager();
		}
		return instance;
	}

	private synchronized void createTelnetClient() throws InterruptedException {
		// Drops any earlier session first, so repeated start() calls reconnect instead of keeping
		// two sessions.
		stop();
		TelnetConfig cfg = ConfigManager.getInstance().getTelnetConfiguration();
		telnetClient = new SimpleTelnetClient(cfg.getStbIpAddress(), cfg.getPort());
		try {
			telnetClient.connect();
		} catch (Exception e) {
			MessageHandler.getInstance().showError("Cannot conect to STB: " + e.getMessage());
			e.printStackTrace();
			// On a failed connect the client stays null and the status is not set to STARTED; the
			// error is shown and the method returns normally.
			telnetClient = null;
			return;
		}

		synchronized (telnetClient) {
			String result = telnetClient.waitFor("login:");
			System.out.println("Got " + result);
			telnetClient.send(cfg.getUserName());
			// The password prompt is awaited only when a password is configured; with an empty one
			// the login goes straight to the "#" prompt.
			if (!cfg.getPassword().isEmpty()) {
				telnetClient.waitFor("Password:");
				telnetClient.send(cfg.getPassword());
			}
			telnetClient.waitFor("#");
			// After login the shell moves one level up, the same step that cdRoot() ends with.
			telnetClient.send("cd ..");
			telnetClient.waitFor("#");

		}
		setStatus(ManagerStatus.STARTED);
	}

	public synchronized SimpleTelnetClient getTelnetClient() {
		return telnetClient;
	}

	@Override
	protected void finalize() throws Throwable {
		stop();
		super.finalize();
	}

	@Override
	public synchronized void stop() {
		if (telnetClient != null) {
			try {
				// Errors while sending logout are printed and ignored, so the client is still
				// dropped and the status set to STOPPED.
				telnetClient.send("logout");
			} catch (Exception e) {
				e.printStackTrace();
			}
			telnetClient = null;
		}
		setStatus(ManagerStatus.STOPPED);
	}

	@Override
	public synchronized void start() throws InterruptedException {
		createTelnetClient();
	}

	public boolean isConnected() {
		return getTelnetClient() != null;
	}

	public synchronized String sendAndWaitFor(String cmdToSend, String waitForStr) throws InterruptedException {
		// Needs a connected client; when getTelnetClient() returns null this call throws
		// NullPointerException.
		return getTelnetClient().sendAndWaitFor(cmdToSend, waitForStr);
	}

    public synchronized void sendRestart() {
        getTelnetClient().send("reboot");
        // Clearing the client before stop() makes stop() skip sending logout to the rebooting box,
        // so it only marks the status STOPPED.
        telnetClient = null;
        stop();
    }

}
