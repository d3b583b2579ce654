/*
 * Reads and writes the set-top box channel list as fixed 46-byte records. The processor is a
 * singleton that caches the last list read or written. Reading first loads the core service
 * records and pairs each channel with the service record at the same index. Writing sorts channels
 * by number and uploads the channel file. The service processor then rewrites the service file in
 * the same order, so the pairing holds for the next read.
 */
package org.dalnonix.twmanager.processors;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.RemoteFileFactory;

public class ChannelProcessor extends InfoProcessor<ChannelItem> implements ISaveableProcessor<ChannelItem> {

	/**
	 * Record layout: channel number at byte 0, name from byte 13, type code at byte 45.
	 */
	private static final int CHANNEL_NAME_OFFSET = 13;
	private static final int CHANNEL_TYPE_OFFSET = 45;
	private static final int RECORD_SIZE = 46;
	private static final String INFO_DIR = "/root/rootfs_frequently_rw/flash_files/services";
	private static final String INFO_FILE = "ui_services.bin";
	private static volatile ChannelProcessor instance;
	
	private List<ChannelItem> channelItems;
	private int channelCount;
	private ChannelServiceProcessor serviceProcessor = new ChannelServiceProcessor();
	private List<ChannelServiceItem> serviceItems;
	
	private ChannelProcessor() {
	}
	
	/**
	 * Lazy singleton; the method is synchronized, so concurrent first calls create only one
	 * instance.
	 */
	public static synchronized ChannelProcessor getInstance() {
		if (instance == null) {
			instance = new ChannelProcessor();
		}
		return instance;
	}
	
	@Override
	protected ChannelItem readItemFromBlock(byte[] block) {
		byte number = block[0];
		ChannelItem result = new ChannelItem(block, serviceItems.get(channelCount));
		channelCount++;
		result.number = number;
		result.name = readString(block, CHANNEL_NAME_OFFSET);
		result.type = ChannelItem.ChannelType.fromId(block[CHANNEL_TYPE_OFFSET]);
		return result;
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
	protected List<String> getRemoteInfoFileNames() {
		return Collections.singletonList(INFO_FILE);
	}

	/**
	 * Starts from the untouched original record and then overlays only the number and name, so all
	 * other bytes are written back as read.
	 */
	protected void writeItemToBlock(ChannelItem srcItem, byte[] targetBlock, int targetOffset) {
		System.arraycopy(srcItem.getOriginalBlock(), 0, targetBlock, targetOffset, 
				srcItem.getOriginalBlock().length);
		targetBlock[targetOffset] = (byte) srcItem.getNumber();
		writeString(srcItem.name, targetBlock, targetOffset + CHANNEL_NAME_OFFSET, ChannelItem.MAX_NAME_LENGTH);
	}	

	@Override
	public boolean writeItems(List<ChannelItem> items, IProgressMonitor monitor) throws IOException, InterruptedException {
		// Twice the item count, because this method and serviceProcessor.writeItems each report
		// one unit per item.
		monitor.beginTask("Upload edited chanel list to Set Top Box", items.size() * 2);
		
		// Sorts the caller's list in place; the service file written below follows this same
		// order.
		Collections.sort(items, new Comparator<ChannelItem>() {
			@Override
			public int compare(ChannelItem o1, ChannelItem o2) {
				return o1.getNumber() - o2.getNumber();
			}
		});
		
		// The path is built by plain concatenation, so the configured folder must already end with
		// a separator.
		File file = new File(ConfigManager.getInstance().getTmpDownloadFolder()
				+ INFO_FILE);
		file.delete();
		IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), INFO_FILE);

		FileOutputStream tmpOutputStream = new FileOutputStream(file);
		
		int offset = 0;
		byte[] bytes = new byte[getRecordSize() * items.size()];
		try {
			for (ChannelItem item: items) {
				writeItemToBlock(item, bytes, offset);
				offset += getRecordSize();
				monitor.worked(1);
			}
			tmpOutputStream.write(bytes);
			tmpOutputStream.flush();
		} finally {
			tmpOutputStream.close();
		}
		remoteInfoFile.replaceFromTemp(file.getName());
		
		// Must run after the channel file is written and with the same sorted list; it keeps
		// service records at the same indexes as their channels.
		serviceProcessor.writeItems(items, monitor);
		
		monitor.done();
		this.channelItems = items;
		// Gives false on every successful write.
		return false;
	}
	
	@Override
	public List<ChannelItem> readItems(IProgressMonitor monitor) throws IOException,
			InterruptedException {
		// Service items are needed during parsing and are dropped in the finally block, so the
		// channel items alone keep references to them.
		serviceItems = serviceProcessor.readItems(monitor);
		this.channelCount = 0;
		try {
			channelItems = super.readItems(monitor);
			return channelItems;
		} finally {
			serviceItems = null;
		}
	}
	
	/**
	 * Lazily reads once; on failure it gives an empty list without caching it, so a later call
	 * tries again.
	 */
	public List<ChannelItem> getChannelItems() {
		if (channelItems == null) {
			try {
				channelItems = readItems(new NullProgressMonitor());
			} catch (Exception e) {
				return Collections.emptyList();
			}
		}
		return channelItems;
	}
	
	public ChannelItem findChannelById(int channelId) {
		for(ChannelItem item: getChannelItems()) {
			if (item.getChannelId() == channelId)
				return item;
		}
		return null;
	}

	public ChannelItem findChannelByName(String channelName) {
		if (channelName != null) {
			for(ChannelItem item: getChannelItems()) {
				if (channelName.equals(item.getName()))
					return item;
			}
		}
		return null;
	}
	
	/**
	 * Removes slashes, spaces and ampersands, lowercases the result, then turns any other
	 * non-alphanumeric character into an underscore, for example "Sky One/HD" gives "skyonehd" and
	 * "Canal+" gives "canal_".
	 */
	public static String getSimpleName(String channelName) {
		return channelName.replaceAll("/| |&", "").toLowerCase().replaceAll("[^a-z0-9]", "_");
	}
	
}
