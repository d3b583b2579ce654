package org.dalnonix.twmanager.core;

import java.net.UnknownHostException;

import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.ftp.IFtpServerConfigFileHandler;
import org.dalnonix.twmanager.manager.ConnectionManager;

public class FtpServerManager extends ConnectionManager
{

	private volatile static FtpServerManager instance;

	public static FtpServerManager getInstance()
	{
		if (instance == null)
		{
			instance = new FtpServerManager();
		}
		return instance;
	}

	@Override
	public void start()
	{
	}

	@Override
	public void stop()
	{
	}

	public FtpConfig getConnectionInfo()
	{
		try {
			return ConfigManager.getInstance().getFtpServerConfig();
		} catch (UnknownHostException e)
		{
			throw new IllegalArgumentException(e);
		}
	}

	public void init(IFtpServerConfigFileHandler cfgFileHandler)
	{
	}

	public void setCopyUserHomeDir(String newHomeDir)
	{ 
	}

}
