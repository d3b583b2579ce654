/*
 * Stands for one file on the FTP server and copies it between the server and a local folder,
 * either a given folder or the configured temporary download folder. The file is found through its
 * parent directory when it has one, and otherwise through a plain parent path string. Each
 * operation runs in its own FtpRunnable, on a connection that is opened for that call and closed
 * afterwards. Failures reach the caller as an InterruptedException that carries the original
 * message.
 */
package org.dalnonix.twmanager.remote.ftp;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteFile;

class FtpRemoteFile extends FtpRemoteResource implements IRemoteFile {
    protected static final int BUFFER_SIZE = 1024;
	/**
	 * Set only by the path-based constructor, and used only when the file has no parent directory.
	 */
	private String parentPath;

	public FtpRemoteFile(IRemoteDirectory parent, String name) {
		super(parent, name);
	}

	public FtpRemoteFile(String parentPath, String name) {
		super(name);
		this.parentPath = parentPath;
	}
	
	public void delete() throws InterruptedException {
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				try {
					getFtpClient().deleteFile(getPath());
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();					
	}

	private String getParentPath() {
		return getParent() == null ? parentPath : getParent().getPath();
	}

	/**
	 * Accepts only a bare name. It rejects null, empty, ".", ".." and any name containing '/' or
	 * '\\', so appending the name to targetDir adds no further path segments.
	 */
	private static boolean isPlainFileName(String name) {
		return name != null && !name.isEmpty() && !name.equals(".") && !name.equals("..")
				&& name.indexOf('/') < 0 && name.indexOf('\\') < 0;
	}
	
	/**
	 * Built by plain concatenation, so the configured folder must end with a separator; folder
	 * "/tmp/dl/" and name "a.txt" give "/tmp/dl/a.txt".
	 */
	public String getTmpFilePath() {
		return ConfigManager.getInstance().getTmpDownloadFolder() + getName();
	}
	
	public File getTmpFile() {
		return new File(getTmpFilePath());
	}


	public void downloadTo(IProgressMonitor monitor, final String targetDir) throws IOException, InterruptedException {
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				OutputStream outputStream = null;
				try {
					// With no parent path, the working directory is left as the new connection set
					// it.
					if (getParentPath() != null) {
						getFtpClient().changeWorkingDirectory(getParentPath());
					}
					if (!isPlainFileName(getName())) {
						throw new IOException("Invalid file name: " + getName());
					}
					// No separator is added to targetDir, so targetDir must end with one.
					outputStream = new BufferedOutputStream(new FileOutputStream(targetDir + getName()));
					if (!getFtpClient().retrieveFile(getName(), outputStream)) {
						StringBuffer sb = new StringBuffer();
						sb.append("Cannot download file: ");
						sb.append(getName());
						throw new IOException(sb.toString());
					}
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				} finally {
					try {
						if (outputStream != null) {
							outputStream.close();
						}
					} catch (IOException e) {
						// Because this is thrown from finally, it replaces any exception already
						// leaving the try block.
						throw new InterruptedException(e.getMessage());
					}
				}
			}			
		};
		runnable.execute();					
	}

	public void replaceFromTemp(final String fileNameInTemp) throws InterruptedException {
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				try {
					if (getParentPath() != null) {
						getFtpClient().changeWorkingDirectory(getParentPath());
					}
					// delete() runs in its own runnable and removes getPath() on the server before
					// the temp copy is stored.
					delete();
					try (FileInputStream inputStream = new FileInputStream(ConfigManager.getInstance().getTmpDownloadFolder() + fileNameInTemp)) {
						if (!getFtpClient().storeFile(getName(), inputStream)) {
							throw new IOException("Cannot upload file: " + getName());
						}
					}
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();					
	}

	public void downloadToTemp(IProgressMonitor monitor) throws InterruptedException {
		try {
			// The copy lands under getName() in the temp folder, which is the path
			// getTmpFilePath() returns.
			downloadTo(monitor, ConfigManager.getInstance().getTmpDownloadFolder());
		} catch (IOException e) {
			throw new InterruptedException(e.getMessage());
		}
	}
}
