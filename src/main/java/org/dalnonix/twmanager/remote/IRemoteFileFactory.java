/*
 * Creates remote file and directory handles either under a parent directory or from a path string,
 * and returns the root directory.
 */
package org.dalnonix.twmanager.remote;

public interface IRemoteFileFactory {
	IRemoteDirectory createRemoteDirectory(IRemoteDirectory parent, String dirName);
    IRemoteDirectory createRemoteDirectory(String dirPath);

    IRemoteFile createRemoteFile(IRemoteDirectory parent, String fileName);
    IRemoteFile createRemoteFile(String dirPath, String fileName);
    
    IRemoteDirectory getRootDir();
}
