/*
 * Runs the embedded Apache FtpServer that the box connects to, as a lazily created single
 * instance. start rebuilds the server from a properties user file. It sets the admin account's
 * home to the temporary download folder and the copy account's home to the last folder given to
 * setCopyUserHomeDir, and gives both the password from ConfigManager. init must supply the file
 * handler before start. start, stop and setCopyUserHomeDir share the instance lock, so a home
 * change cannot interleave with a rebuild.
 */
package org.dalnonix.twmanager.core;

import static org.dalnonix.twmanager.cfg.PreferenceConstants.DEFAULT_FTP_USER;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.UnknownHostException;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.ftp.IFtpServerConfigFileHandler;
import org.dalnonix.twmanager.manager.ConnectionManager;
import org.dalnonix.twmanager.manager.ManagerStatus;

public class FtpServerManager extends ConnectionManager
{

	private volatile static FtpServerManager instance;

	private IFtpServerConfigFileHandler cfgFileHandler;
	private FtpServer server;
	private UserManager userManager;
	private String copyUserHomeDir;

	public static FtpServerManager getInstance()
	{
		if (instance == null)
		{
			instance = new FtpServerManager();
		}
		return instance;
	}

	/**
	 * Starts the server for the box, restarting it when it runs. The users come from the user
	 * config file, written from the defaults on first use, and take the configured password.
	 */
	@Override
	public synchronized void start()
	{
		// Stopping first lets start double as a restart and drops the previous user manager.
		stop();
		try
		{
			File userConfigFile = cfgFileHandler.getUserConfigFile();
			// Only a missing file is seeded from the defaults; an existing one is kept with its
			// edits.
			if (!userConfigFile.exists())
			{
				OutputStream out = new FileOutputStream(userConfigFile);
				try
				{
					cfgFileHandler.getDefaultUserConfigFile().store(out, null);
				}
				finally
				{
					out.close();
				}
			}
			PropertiesUserManagerFactory userManagerFactory = new PropertiesUserManagerFactory();
			userManagerFactory.setFile(userConfigFile);
			// Passwords are compared as plain text, matching the clear value updateUser sets.
			userManagerFactory.setPasswordEncryptor(new ClearTextPasswordEncryptor());
			userManager = userManagerFactory.createUserManager();
			// The box's ftpput lands in the folder that downloadToTemp waits on.
			updateUser(DEFAULT_FTP_USER, ConfigManager.getInstance().getTmpDownloadFolder());
			// A null copyUserHomeDir, as before any setCopyUserHomeDir call, keeps the home from
			// the file.
			updateUser(FtpConfig.COPY_USER, copyUserHomeDir);

			ListenerFactory listenerFactory = new ListenerFactory();
			// Through AndroidConfigHandler this port is always DEFAULT_FTP_PORT.
			listenerFactory.setPort(getConnectionInfo().getCtrlPort());
			FtpServerFactory serverFactory = new FtpServerFactory();
			serverFactory.setUserManager(userManager);
			serverFactory.addListener("default", listenerFactory.createListener());
			server = serverFactory.createServer();
			server.start();
			// The status becomes STARTED only after server.start returns; a failure leaves the
			// STOPPED status set by stop.
			setStatus(ManagerStatus.STARTED);
		}
		catch (Exception e)
		{
			// Any failure, including a missing init, an unreadable file or a busy port, ends here
			// as an error message rather than an exception.
			e.printStackTrace();
			MessageHandler.getInstance().showError("Cannot start FTP server: " + e.getMessage());
		}
	}

	@Override
	public synchronized void stop()
	{
		if (server != null)
		{
			server.stop();
			server = null;
			userManager = null;
		}
		// STOPPED is set even when no server was running.
		setStatus(ManagerStatus.STOPPED);
	}

	public FtpConfig getConnectionInfo()
	{
		try {
			return ConfigManager.getInstance().getFtpServerConfig();
		} catch (UnknownHostException e)
		{
			// Rethrown unchecked so callers need no throws clause; inside start it is caught like
			// any other failure.
			throw new IllegalArgumentException(e);
		}
	}

	public void init(IFtpServerConfigFileHandler cfgFileHandler)
	{
		this.cfgFileHandler = cfgFileHandler;
	}

	public synchronized void setCopyUserHomeDir(String newHomeDir) throws FtpException
	{ 
		// The folder is stored first so the next start applies it too, then pushed to the running
		// server if there is one.
		copyUserHomeDir = newHomeDir;
		updateUser(FtpConfig.COPY_USER, newHomeDir);
	}

	/**
	 * Gives the user that home and the configured password on the running server; a null home
	 * keeps the configured one.
	 */
	private void updateUser(String userName, String homeDir) throws FtpException
	{
		// Before start, or after stop, userManager is null and only the stored field changes.
		if (userManager != null)
		{
			BaseUser user = (BaseUser) userManager.getUserByName(userName);
			if (homeDir != null)
			{
				user.setHomeDirectory(homeDir);
			}
			// The password is reapplied each time so the saved user matches the current configured
			// password, which the Android handler draws anew for each process.
			user.setPassword(getConnectionInfo().getPassword());
			userManager.save(user);
		}
	}

}
