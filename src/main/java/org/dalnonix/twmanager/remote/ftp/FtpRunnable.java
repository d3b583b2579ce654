/*
 * Wraps one unit of FTP work around a client that is opened lazily. execute() runs the work in the
 * calling thread and then disconnects any client it opened. run() instead stores the exception for
 * getException().
 */
package org.dalnonix.twmanager.remote.ftp;

import java.io.IOException;

import org.apache.commons.net.ftp.FTPClient;
import org.dalnonix.twmanager.ftp.FtpClientFactory;

public abstract class FtpRunnable implements Runnable {
	private InterruptedException exception;

	/**
	 * One per instance, created on the first getFtpClient() call.
	 */
	private FTPClient ftpClient;

	public final void run() {
		try {
			runInFtpClient();
		} catch (InterruptedException e) {
			exception = e;
		} 
	}
	
	protected FTPClient getFtpClient() throws InterruptedException {
		if (ftpClient == null) {	
			ftpClient = FtpClientFactory.createFtpClient();
		} 
		return ftpClient;
	}
	
	public abstract void runInFtpClient() throws InterruptedException;

	public InterruptedException getException() {
		return exception;
	}
	
	/**
	 * Synchronized on this instance only, so separate runnables can run at the same time.
	 */
	public synchronized void execute() throws InterruptedException {
		try {
			runInFtpClient();
		} finally {
			if (ftpClient != null) {
				try {
					ftpClient.disconnect();
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				}
			}
		}
	}
}
