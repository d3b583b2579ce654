/*
 * A remote directory that can list and look up its children, create subdirectories, upload a local
 * file and return its parent. RemoteDirectoryUtils calls refresh after creating or deleting
 * entries so later listings include those changes.
 */
package org.dalnonix.twmanager.remote;

import java.util.List;

import org.apache.ftpserver.ftplet.FtpException;
import org.eclipse.core.runtime.IProgressMonitor;

public interface IRemoteDirectory extends IRemoteResource {
	IRemoteResource findChild(String childPath);

	List<IRemoteResource> getChildren() throws InterruptedException;

	IRemoteDirectory getParent();

	void makeSubDir(String dirName) throws InterruptedException;

	void refresh();

	void upload(IProgressMonitor monitor, String file) throws InterruptedException, FtpException;
}
