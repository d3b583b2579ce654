/*
 * Template for loading binary record files from the set-top box. For each file name the subclass
 * gives, readItems downloads the file to the local temp folder. It then streams the file through
 * process, which asks readBlock for raw blocks and the subclass's readItemFromBlock for an item
 * per block. Each item is tagged with the temp file it came from. Subclasses can change how blocks
 * are split by overriding readBlock, and where reading starts by overriding getStartOffset.
 */
package org.dalnonix.twmanager.processors;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.RemoteFileFactory;
import org.dalnonix.twmanager.telnet.TelnetManager;

public abstract class InfoProcessor<T extends AbstractItem> extends BinProcessor 
	implements IProcessor<T> {

	/**
	 * An empty block signals end of input to process.
	 */
	protected final static byte[] EMPTY_BLOCK = new byte[0];

	public List<T> process(InputStream is, File tmpFile) throws IOException {
		// The skip result is not checked, so fewer bytes than the offset may be skipped.
		is.skip(getStartOffset());
		List<T> result = new ArrayList<T>();
		int readResult = 1; 
		// Stops at the first empty block; every non-empty block becomes one item.
		while (readResult > 0) {
			byte[] block = readBlock(is);
			 
			readResult = block.length;
			if (readResult > 0) {
				T item = readItemFromBlock(block);
				item.setTempInfoFile(tmpFile);
				result.add(item);
			}
		}
		
		return result;
	}
	
	/**
	 * A short final read still returns a full-size block, with zero bytes after the data, and it
	 * is parsed as a record.
	 */
	protected byte[] readBlock(InputStream is) throws IOException {
		byte[] block = new byte[getRecordSize()];
		final int readResult = is.read(block, 0, getRecordSize());
		if (readResult <= 0)
			block = EMPTY_BLOCK;
		return block;
	}

	protected long getStartOffset() {
		return 0;
	}

	protected abstract T readItemFromBlock(byte[] block);

	protected abstract int getRecordSize();

	protected abstract String getRemoteInfoDirPath();

	protected IRemoteDirectory getRemoteInfoDirectory() {
		return RemoteFileFactory.getInstance().createRemoteDirectory(getRemoteInfoDirPath());
	}

	protected abstract List<String> getRemoteInfoFileNames() throws InterruptedException;
	
	@Override
	public List<T> readItems(IProgressMonitor monitor) throws IOException,
			InterruptedException {
		// Without a telnet connection it gives an empty list and downloads nothing.
		if (!TelnetManager.getInstance().isConnected())
			return Collections.emptyList();
		
		List<String> remoteFiles = getRemoteInfoFileNames();
		monitor.beginTask("Reading " + getRemoteInfoDirectory(), remoteFiles.size());
		List<T> result = new ArrayList<T>();
		for(String remoteInfoFileName: remoteFiles) {
			monitor.subTask(remoteInfoFileName);
			
			File file = new File(ConfigManager.getInstance().getTmpDownloadFolder()
					+ remoteInfoFileName);
			// Removes any stale copy before the download creates a fresh one.
			file.delete();
			IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), remoteInfoFileName);
	
			remoteInfoFile.downloadToTemp(monitor);
			FileInputStream remoteInfoStream = new FileInputStream(file);
			try {
				result.addAll(process(remoteInfoStream, file));
			} finally {
				remoteInfoStream.close();
			}
			monitor.worked(1);
			// Cancellation is checked only between files, so the file in progress is always fully
			// processed first.
			if (monitor.isCanceled()) {
				throw new InterruptedException("Operation aborted");
			}
		}
		monitor.done();
		return result;
	}
	
}
