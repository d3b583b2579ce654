/*
 * Shared base of the FTP file and directory types. It passes the name and parent to RemoteResource
 * and adds a way to move the working directory to the server root.
 */
package org.dalnonix.twmanager.remote.ftp;

import java.io.IOException;

import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.RemoteResource;

public abstract class FtpRemoteResource extends RemoteResource {
	public FtpRemoteResource(String name) {
		super(name);
	}

	public FtpRemoteResource(IRemoteDirectory parent, String name) {
		super(parent, name);
	}

	public void cdRoot() throws InterruptedException {
		FtpRunnable runnable = new FtpRunnable() {			
			// Runs on a connection opened for this call and disconnected when execute() finishes.
			public void runInFtpClient() throws InterruptedException {
				try {
					getFtpClient().changeWorkingDirectory("/");
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();					
	}
	
}
