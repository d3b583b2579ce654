/*
 * Maps the generic factory calls onto the FTP classes: files by parent path or parent directory,
 * directories by parent and name or by a fixed path, and the root as an unnamed directory. Each
 * call returns a new object, so listing caches are never shared.
 */
package org.dalnonix.twmanager.remote.ftp;

import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.IRemoteFileFactory;

public class FtpRemoteFileFactory implements IRemoteFileFactory {
	public IRemoteFile createRemoteFile(String parentPath, String name) {
		return new FtpRemoteFile(parentPath, name);
	}

	public IRemoteFile createRemoteFile(IRemoteDirectory parentDir, String name) {
		return new FtpRemoteFile(parentDir, name);
	}

	public IRemoteDirectory createRemoteDirectory(IRemoteDirectory parent, String name) {
		return new FtpRemoteDirectory(parent, name);
	}

	@Override
	public IRemoteDirectory createRemoteDirectory(String path) {
		return new FtpRemoteDirectory(path);
	}

	@Override
	public IRemoteDirectory getRootDir() {
		return new FtpRemoteDirectory();
	}
}
