/*
 * A remote file handled through a local temporary copy: downloadToTemp fills it, and
 * replaceFromTemp overwrites the remote file from a file in that temp folder.
 */
package org.dalnonix.twmanager.remote;

import java.io.File;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IRemoteFile extends IRemoteResource {
	void downloadToTemp(IProgressMonitor monitor) throws InterruptedException;

	IRemoteDirectory getParent();

	File getTmpFile();

	String getTmpFilePath();

	void replaceFromTemp(String fileNameInTmpFolder) throws InterruptedException;
}
