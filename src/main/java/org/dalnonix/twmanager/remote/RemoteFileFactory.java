/*
 * Returns the remote file factory for the access mode currently set in the configuration. One
 * factory per mode is created on first use and then cached, so switching the configured mode
 * switches factories on the next call. MIXED uses the FTP factory, TELNET_ONLY the Telnet one, and
 * any other mode throws IllegalArgumentException. The method is synchronized so concurrent callers
 * cannot create two factories for the same mode.
 */
package org.dalnonix.twmanager.remote;

import java.util.HashMap;
import java.util.Map;

import org.dalnonix.twmanager.cfg.AccessMode;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.ftp.FtpRemoteFileFactory;
import org.dalnonix.twmanager.remote.telnet.TelnetRemoteFileFactory;

public class RemoteFileFactory {
	private RemoteFileFactory() {
	}
	private static Map<AccessMode, IRemoteFileFactory> instances = new HashMap<AccessMode, IRemoteFileFactory>();
	public static synchronized  IRemoteFileFactory getInstance() {
		AccessMode mode = ConfigManager.getInstance().getAccessMode();
		IRemoteFileFactory instance = instances.get(mode);
		if (instance == null) {
			switch (mode) {
			case MIXED:
				instance = new FtpRemoteFileFactory();
				break;
			case TELNET_ONLY:
				instance = new TelnetRemoteFileFactory();
				break;
			default:
				throw new IllegalArgumentException("Not supported AccessMode");
			}
			instances.put(mode, instance);
		}
		return instance;
	}
}
