/*
 * Reads and writes the core services file. Its records are found by scanning for a two-zero-byte
 * marker rather than by a fixed record size. Writing concatenates the stored raw blocks in the
 * order of the given channels, then uploads a separate file that holds the record count. The
 * instance keeps scan state between readBlock calls, so each read starts by resetting it.
 */
package org.dalnonix.twmanager.processors;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.commons.lang.ArrayUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.RemoteFileFactory;

public class ChannelServiceProcessor extends InfoProcessor<ChannelServiceItem> {
	
	/**
	 * The channel id is read from this byte offset inside each split block.
	 */
	private static final int CHANNEL_ID_OFFSET = 4;
	/**
	 * Not used for splitting, because readBlock is overridden.
	 */
	private static final int RECORD_SIZE = 44;
	private static final String INFO_DIR = "/root/rootfs_frequently_rw/flash_files/services";
	private static final String INFO_FILE = "core_services.bin"; 
	private static final String RECORD_COUNT_INFO_FILE = "number_of_core_services.bin";
	
	// attempt: record size is 44, and there's a 16bit separator in there
	private static final List<Byte> SEPARATOR_PATTERN = new ArrayList<Byte>();
	static {
		SEPARATOR_PATTERN.add(Byte.valueOf((byte) 0));
		SEPARATOR_PATTERN.add(Byte.valueOf((byte) 0));
	}
	
	/**
	 * Bytes found at the end of one block that belong to the start of the next one.
	 */
	private byte[] remainder = new byte[0];
	/**
	 * Holds the first item of the latest read.
	 */
	private ChannelServiceItem rootItem = null;
	
	@Override
	public List<ChannelServiceItem> readItems(IProgressMonitor monitor)
			throws IOException, InterruptedException {
		// Clears state left by an earlier read, so a leftover remainder is not prepended to the
		// first block.
		rootItem = null;
		remainder = new byte[0];
		return super.readItems(monitor);
	}
	
	@Override
	protected ChannelServiceItem readItemFromBlock(byte[] block) {
		ChannelServiceItem result = new ChannelServiceItem(block);
		result.channelId = readInteger(block, CHANNEL_ID_OFFSET); 
		if (rootItem == null)
			rootItem = result;
		return result;
	}

	/**
	 * True when the last bytes equal the pattern, for example [..., 7, 0, 0] against [0, 0]; false
	 * when fewer bytes are available than the pattern length.
	 */
	private boolean endsWithSeparator(List<Byte> prevBytes) {
		if (prevBytes.size() >= SEPARATOR_PATTERN.size()) {
			for (int i = 0; i < SEPARATOR_PATTERN.size(); i++) {
				if (! prevBytes.get(prevBytes.size() - SEPARATOR_PATTERN.size() + i)
						.equals(SEPARATOR_PATTERN.get(i)))
					return false;
			}
			return true;
		}
		return false;
	}	
	
	/**
	 * Algorihm: read1 (data) + read2 (separator) + read3 (information for next record)
	 */
	@Override
	protected byte[] readBlock(InputStream is) throws IOException {
		// Reads byte by byte and keeps the last four bytes in prevBytes as a sliding window.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream(); 
		int readResult = 0;
		List<Byte> prevBytes = new ArrayList<Byte>(); 
		
		//put remainder data from previous read
		if (remainder.length > 0) {
			outStream.write(remainder);
		}
		
		// Counting starts from the carried bytes, so a marker is accepted only after more than 25
		// bytes, including the carried ones.
		int headerCount = remainder.length; //used to check the validity of separator (we have some header bytes)
		remainder = new byte[0];
		
		while (readResult != -1) {
			readResult = is.read();
			if (readResult == -1)
				break;
 
			byte currentByte = (byte) readResult;
			// At four bytes the window drops its oldest byte before it adds the current one.
			if (prevBytes.size() == 4) {
				Collections.rotate(prevBytes, -1);
				prevBytes.remove(prevBytes.size() - 1);
				prevBytes.add(currentByte);
			} else {
				prevBytes.add(currentByte);
			}
			
			outStream.write(currentByte);
			headerCount++;
			if (headerCount > 25 && endsWithSeparator(prevBytes)) {
				// The whole four-byte window, two bytes before the marker plus the marker itself,
				// becomes the start of the next block.
				remainder = ArrayUtils.toPrimitive(prevBytes.toArray(new Byte[0]));
				break;
			}
		}
		
		// Trims the carried bytes off this block; at end of stream the remainder is empty, so the
		// block keeps everything. Joining the blocks in read order gives back the exact bytes of
		// the file.
		return Arrays.copyOf(outStream.toByteArray(), outStream.size() - remainder.length);
	}

	
	@Override
	protected int getRecordSize() {
		return RECORD_SIZE;
	}

	@Override
	protected String getRemoteInfoDirPath() {
		return INFO_DIR;
	}

	@Override
	protected long getStartOffset() {
		return 0l;
	}
	
	@Override
	protected List<String> getRemoteInfoFileNames() throws InterruptedException {
		return Collections.singletonList(INFO_FILE);
	}

	/**
	 * Each channel must have a linked service item; its raw block is written in list order, adding
	 * the second half of the monitor's units.
	 */
	public void writeItems(List<ChannelItem> items, IProgressMonitor monitor)
			throws IOException, InterruptedException {
		File file = new File(ConfigManager.getInstance().getTmpDownloadFolder()
				+ INFO_FILE);
		file.delete();
		IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), INFO_FILE);

		FileOutputStream tmpOutputStream = new FileOutputStream(file);
		try {
			for (ChannelItem item: items) {
				tmpOutputStream.write(item.getChannelServiceItem().getOriginalBlock());
				monitor.worked(1);
			}
			tmpOutputStream.flush();
		} finally {
			tmpOutputStream.close();
		}
		remoteInfoFile.replaceFromTemp(file.getName());
		
		// Runs only after the services file has been replaced.
		writeItemCount(items.size()); //update count of records 
	}
	
	private void writeItemCount(int count) throws IOException, InterruptedException {
		File file = new File(ConfigManager.getInstance().getTmpDownloadFolder()
				+ RECORD_COUNT_INFO_FILE);
		file.delete();
		IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), RECORD_COUNT_INFO_FILE);

		FileOutputStream tmpOutputStream = new FileOutputStream(file);
		// Two-byte count, high byte first; for example, 300 is stored as 1, 44.
		byte[] countInfo = new byte[] { (byte) (count >> 8), (byte) count };
		try {
			tmpOutputStream.write(countInfo);
			tmpOutputStream.flush();
		} finally {
			tmpOutputStream.close();
		}
		remoteInfoFile.replaceFromTemp(file.getName());
	}

}
