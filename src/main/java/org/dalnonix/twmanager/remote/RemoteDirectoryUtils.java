/*
 * Static helpers that work on a remote directory as a whole: recursive download, case-insensitive
 * child lookup, directory upload and deletion of all entries.
 */
package org.dalnonix.twmanager.remote;

import java.io.File;
import java.io.IOException;

import org.apache.ftpserver.ftplet.FtpException;
import org.eclipse.core.runtime.IProgressMonitor;

public final class RemoteDirectoryUtils {
	private RemoteDirectoryUtils() {
	}

	public static void downloadTo(IRemoteDirectory remoteDir, String targetDir, IProgressMonitor monitor) throws IOException, InterruptedException {
		// A local folder named after the remote directory is created under targetDir, and each
		// child downloads itself into it; cancellation is checked after each child and raises
		// InterruptedException, leaving already downloaded children in place.
		File tgtDir = new File(targetDir + "/" + remoteDir.getName());
		tgtDir.mkdir();
		String tgtDirPath = tgtDir.getAbsolutePath();
		if (!tgtDirPath.endsWith("/")) {
			tgtDirPath += "/";
		}
		monitor.beginTask("Downloading " + remoteDir.getName(), remoteDir.getChildren().size());
		for (IRemoteResource child: remoteDir.getChildren()) {
			child.downloadTo(monitor, tgtDirPath);
			if (monitor.isCanceled()) {
				throw new InterruptedException("Download aborted.");
			}
			monitor.worked(1);
		}
		monitor.done();
	}
	
	/**
	 * Returns the first child whose name matches ignoring case, or null when none matches or when
	 * listing is interrupted.
	 */
	public static IRemoteResource findChild(IRemoteDirectory remoteDir, String childName) {
		try {
			for (IRemoteResource resource: remoteDir.getChildren()) {
				if (resource.getName().equalsIgnoreCase(childName)) {
					return resource;
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return null;
	}

	public static void uploadDirectory(IRemoteDirectory targetDir, File directoryOnPc, IProgressMonitor monitor) throws InterruptedException, FtpException {
		targetDir.makeSubDir(directoryOnPc.getName());
		// The refresh makes the new subdirectory show up in the listing before findChild looks for
		// it; if it is missing or not a directory, InterruptedException is thrown.
		targetDir.refresh();
		if (monitor.isCanceled()) {
			throw new InterruptedException("Upload aborted");
		}
		IRemoteResource childRes = findChild(targetDir, directoryOnPc.getName());
		if (!(childRes instanceof IRemoteDirectory)) {
			throw new InterruptedException("Directory creation failed");
		}
		IRemoteDirectory childDir = (IRemoteDirectory)childRes;
		// Only the direct entries of the local directory are handed to upload; nothing here walks
		// deeper.
		for (File child: directoryOnPc.listFiles()) {
			childDir.upload(monitor, child.getAbsolutePath());
		}
	}

	public static void deleteAllFiles(IRemoteDirectory targetDir, IProgressMonitor monitor) throws InterruptedException {
		monitor.beginTask("Delete files in " + targetDir.getName(), targetDir.getChildren().size());
		// Counting down from the last index keeps each index valid whether or not the listing
		// shrinks as entries are deleted.
		for (int i = targetDir.getChildren().size() - 1; i >= 0; i--) {
			IRemoteResource remoteFile = targetDir.getChildren().get(i);
			remoteFile.delete();
			monitor.worked(1);
		}
		targetDir.refresh();
		monitor.done();
	}
}
