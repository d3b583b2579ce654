/*
 * Lists, caches, creates, uploads into and deletes directories on the FTP server. getChildren()
 * fills the children cache once from the server, and refresh() clears it so the next call lists
 * the directory again. Each server operation runs in its own FtpRunnable, which opens a connection
 * for that call and closes it when the call ends. Any failure reaches the caller as an
 * InterruptedException that keeps only the original message.
 */
package org.dalnonix.twmanager.remote.ftp;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.net.ftp.FTPFile;
import org.apache.ftpserver.ftplet.FtpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteResource;
import org.dalnonix.twmanager.remote.RemoteDirectoryUtils;

/**
 * Directory listings are cached in children until refresh() clears them.
 */
class FtpRemoteDirectory extends FtpRemoteResource implements IRemoteDirectory {
	/**
	 * Null until the first getChildren() succeeds, and null again after refresh(). Its entries
	 * name this directory as their parent.
	 */
	private List<IRemoteResource> children;
	
	private String fixedPath; // When set, used as the path instead of the parent-derived one
	
	/**
	 * Root constructor: empty name, no parent and no fixed path, so getPath() comes from the
	 * superclass.
	 */
	public FtpRemoteDirectory() {
		super("");
	}
	
	/**
	 * A directory known only by its path, as built by
	 * FtpRemoteFileFactory.createRemoteDirectory(String).
	 */
	public FtpRemoteDirectory(String fixedPath) {
		super("");
		this.fixedPath = fixedPath;
	}

	public FtpRemoteDirectory(IRemoteDirectory parent, String name) {
		super(parent, name);
	}
	
	public String getPath() {
		return fixedPath == null ? super.getPath() : fixedPath;
	}
	
	public void downloadTo(final IProgressMonitor monitor, final String targetDir) 
		throws IOException, InterruptedException {
		RemoteDirectoryUtils.downloadTo(this, targetDir, monitor);
	}

	@Override
	public List<IRemoteResource> getChildren() throws InterruptedException {
		// The server is listed only when no cached list exists; later calls return the cached list
		// without contacting the server.
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				try {
					if (children == null) {
						List<IRemoteResource> listed = new ArrayList<IRemoteResource>();
						cdRoot();
						FTPFile[] files = getFtpClient().listFiles(getPath()); 
						for (FTPFile ftpFile : files) {
							// Entries the server reports as neither directory nor file are not
							// added to the list.
							if (ftpFile.isDirectory()) {
								listed.add(new FtpRemoteDirectory(FtpRemoteDirectory.this, ftpFile.getName()));							
							}
							if (ftpFile.isFile()) {
								listed.add(new FtpRemoteFile(FtpRemoteDirectory.this, ftpFile.getName()));
							}
						}
						// Kept only once the whole listing is read, so a failed one is tried again.
						children = listed;
					}
				} catch (IOException e) {
					// The message of the IOException is kept, but its type and stack trace are
					// lost.
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();		
		// Read after execute() returns; if execute() threw, this line is never reached.
		return children;
	}
	
	public IRemoteResource findChild(String childName) {
		return RemoteDirectoryUtils.findChild(this, childName);
	}

	@Override
	public void makeSubDir(final String subDirName) throws InterruptedException {
		// The cached children are not cleared here, so refresh() is needed before getChildren()
		// shows the new directory.
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				try {
					// Joined with one slash, so "/a" and "/a/" with "b" both give "/a/b".
					getFtpClient().makeDirectory(getPath() + (getPath().endsWith("/") ? "" : "/") + subDirName);
				} catch (IOException e) {
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();		
	}

	@Override
	public void refresh() {
		children = null;
	}

	@Override
	public void upload(final IProgressMonitor monitor, final String srcFilePathOnPc) 
		throws InterruptedException, FtpException {
		
		// A local directory is handed to RemoteDirectoryUtils.uploadDirectory. A single file is
		// stored under its own name in this directory and replaces any file already there.
		FtpRunnable runnable = new FtpRunnable() {			
			public void runInFtpClient() throws InterruptedException {
				monitor.subTask(srcFilePathOnPc);
				File fileToUpload = new File(srcFilePathOnPc);
				try {
					if(fileToUpload.isDirectory()) {
						RemoteDirectoryUtils.uploadDirectory(FtpRemoteDirectory.this, fileToUpload, monitor);
					} else {
						if (monitor.isCanceled()) {
							throw new InterruptedException("Upload aborted");
						}
						// FTP takes names as they are; shell escapes would become part of them.
						if (!getFtpClient().changeWorkingDirectory(getPath())) {
							throw new IOException("Cannot change to directory: " + getPath());
						}
						// The result is ignored, so an upload of a name that is not on the server
						// still goes ahead.
						getFtpClient().deleteFile(fileToUpload.getName());	
						try (FileInputStream inputStream = new FileInputStream(fileToUpload)) {
							if (!getFtpClient().storeFile(fileToUpload.getName(), inputStream)) {
								throw new IOException("Cannot upload file: " + fileToUpload.getName());
							}
						}
					}
				} catch(Exception e) {
					// Every exception, including IOException and the cancel check's
					// InterruptedException, leaves as an InterruptedException with only its
					// message.
					throw new InterruptedException(e.getMessage());
				}
			}
		};			
		runnable.execute();		
	}
	
    public void delete() throws InterruptedException {
		FtpRunnable runnable = new FtpRunnable() {    
		    // Removes depth-first. It lists parentDir/currentDir, or parentDir alone when
		    // currentDir is empty, deletes that directory's files, recurses into its
		    // subdirectories and then removes the directory itself. For getPath() "/a" holding
		    // file x and subdirectory b with file y, it deletes /a/x and /a/b/y and removes /a/b
		    // before /a.
		    private void removeDirectory(String parentDir, String currentDir)
	        throws IOException, InterruptedException {
   
		        String dirToList = parentDir;
		        if (!currentDir.equals("")) {
		            dirToList += "/" + currentDir;
		        }
		
		        FTPFile[] subFiles = getFtpClient().listFiles(dirToList);
		        
		        // A null listing skips this directory: nothing is removed and no error is raised.
		        if (subFiles != null) {
		            for (FTPFile aFile : subFiles) {
		                String currentFileName = aFile.getName();
		                if (currentFileName.equals(".") || currentFileName.equals("..")) {
		                    // skip parent directory and the directory itself
		                    continue;
		                }
		                String filePath = parentDir + "/" + currentDir + "/" + currentFileName;
		                if (currentDir.equals("")) {
		                    filePath = parentDir + "/" + currentFileName;
		                }
		
		                if (aFile.isDirectory()) {
		                    // remove the sub directory
		                    removeDirectory(dirToList, currentFileName);
		                } else {
		                    // delete the file
		                    boolean deleted = getFtpClient().deleteFile(filePath);
		                    if (deleted) {
		                        System.out.println("DELETED the file: " + filePath);
		                    } else {
		                        throw new IOException("CANNOT delete the file: " + filePath);
		                    }
		                }
		            }
		
		            // Reached only after every entry has been deleted or removed, so the directory
		            // is empty when its removal is requested.
		            boolean removed = getFtpClient().removeDirectory(dirToList);
		            if (removed) {
		                System.out.println("REMOVED the directory: " + dirToList);
		            } else {
		                throw new IOException("CANNOT remove the directory: " + dirToList);
		            }  
		        }
		    }
			
			public void runInFtpClient() throws InterruptedException {
				try {
					// A file or directory that the server refuses to delete ends the delete with an
					// IOException, which reaches the caller.
					removeDirectory(getPath(), "");
				} catch (IOException e) {
					e.printStackTrace();
					throw new InterruptedException(e.getMessage());
				}
			}			
		};
		runnable.execute();		
    }	
}
