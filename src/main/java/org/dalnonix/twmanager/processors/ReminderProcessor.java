/*
 * Converts reminder records to ReminderItem objects and back, and uploads a whole reminder list to
 * the device. Each reminder is its own 384-byte remote file named reminders<n>.bin, and these
 * overrides supply the record size, directory, file list and block decoding that the InfoProcessor
 * base works with. Writing replaces the directory's contents: every remote file there is deleted,
 * the items are sorted and renumbered from zero, each is encoded over its original bytes, and a
 * small version file holding the count is written last.
 */
package org.dalnonix.twmanager.processors;

import com.google.common.io.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.IRemoteResource;
import org.dalnonix.twmanager.remote.RemoteDirectoryUtils;
import org.dalnonix.twmanager.remote.RemoteFileFactory;

public class ReminderProcessor extends InfoProcessor<ReminderItem> implements ISaveableProcessor<ReminderItem> {

	/**
	 * Byte offsets of the fields inside one reminder record.
	 */
	private static final int CHANNEL_ID_OFFSET = 4;

	public static final int DESCRIPTION_OFFSET = 128;

	public static final int END_TIME_OFFSET = 12;
	public static final int END_TIME_OFFSET2 = 20;

	private static final String INFO_DIR = "/root/rootfs_frequently_rw/flash_files/reminders";
	private static final String INFO_FILE = "reminders";

	private static final int LOCK_STATUS_OFFSET = 24;

	public static final int NAME_OFFSET = 64;

	private static final int NEXT_SEQ_NUM_OFFSET = 6;
	/**
	 * Size of one reminder record, and so of each reminders<n>.bin file.
	 */
	public static final int REMINDERS_FILE_SIZE = 384;
	private static final int REMINDER_COUNT_OFFSET = 2;

	private static final int SEQUENCE_NUMBER_OFFSET = 0;

	public static final int START_TIME_OFFSET = 8;
	public static final int START_TIME_OFFSET2 = 16;

	private static final String VERSION_ID_FILE = "reminders_version_total_id.bin";
	/**
	 * The version file is 10 bytes: a fixed first byte, the reminder count at offset 2 and the
	 * next sequence number at offset 6.
	 */
	private static final int VERSION_ID_RECORD_SIZE = 10;

	@Override
	protected ReminderItem readItemFromBlock(byte[] block) {
		// The raw block is kept in the item so writeItemToBlock can reuse every byte this method
		// does not decode; start and end are read only from their first offsets.
		ReminderItem result = new ReminderItem(block);
		result.sequenceNumber = readInteger(block, SEQUENCE_NUMBER_OFFSET);
		result.channelId = readInteger(block, CHANNEL_ID_OFFSET);
		result.name = readString(block, NAME_OFFSET);
		result.description = readString(block, DESCRIPTION_OFFSET);
		result.startDate = new Date(readUTCdate(block, START_TIME_OFFSET));
		result.endDate = new Date(readUTCdate(block, END_TIME_OFFSET));
		result.lockStatus = readInteger(block, LOCK_STATUS_OFFSET);
		return result;
	}

	protected void writeItemToBlock(ReminderItem srcItem, byte[] targetBlock) {
		// Starting from a copy of the original block preserves unmodelled bytes; the original
		// block must be no longer than the target, which writeItems sizes to 384 bytes.
		System.arraycopy(srcItem.getOriginalBlock(), 0, targetBlock, 0, srcItem.getOriginalBlock().length);
		writeInteger(srcItem.sequenceNumber, targetBlock, SEQUENCE_NUMBER_OFFSET);
		writeString(srcItem.name, targetBlock, NAME_OFFSET, 63);
		writeString(srcItem.description, targetBlock, DESCRIPTION_OFFSET, 250);
		writeInteger(srcItem.channelId, targetBlock, CHANNEL_ID_OFFSET);
		writeInteger(srcItem.lockStatus, targetBlock, LOCK_STATUS_OFFSET);
		// Start and end are each written at two offsets so both copies agree after an edit.
		writeUTCdate(srcItem.getStartDate().getTime(), targetBlock, START_TIME_OFFSET);
		writeUTCdate(srcItem.getStartDate().getTime(), targetBlock, START_TIME_OFFSET2);
		writeUTCdate(srcItem.getEndDate().getTime(), targetBlock, END_TIME_OFFSET);
		writeUTCdate(srcItem.getEndDate().getTime(), targetBlock, END_TIME_OFFSET2);
	}

	@Override
	protected int getRecordSize() {
		return REMINDERS_FILE_SIZE;
	}

	@Override
	protected String getRemoteInfoDirPath() {
		return INFO_DIR;
	}

	@Override
	protected List<String> getRemoteInfoFileNames() throws InterruptedException {
		List<String> result = new ArrayList<String>();
		// Only files whose character right after the "reminders" prefix is a digit are kept, so
		// "reminders12.bin" is listed and "reminders_version_total_id.bin" is not.
		for (IRemoteResource rr : getRemoteInfoDirectory().getChildren()) {
			if (rr instanceof IRemoteFile) {
				IRemoteFile rf = (IRemoteFile) rr;
				if (Character.isDigit(rf.getName().charAt(INFO_FILE.length()))) {
					result.add(rf.getName());
				}
			}
		}
		// Sorting by the number between the prefix and the first dot puts "reminders2.bin" before
		// "reminders10.bin", which plain string order would reverse.
		Collections.sort(result, new Comparator<String>() {
			private int getFileNumber(String fileName) {
				int dotIndex = fileName.indexOf(".");
				return Integer.parseInt(fileName.substring(INFO_FILE.length(), dotIndex));
			}

			@Override
			public int compare(String o1, String o2) {
				int i1 = getFileNumber(o1);
				int i2 = getFileNumber(o2);
				return i1 - i2;
			}
		});
		return result;
	}

	@Override
	public boolean writeItems(List<ReminderItem> items, IProgressMonitor monitor) throws IOException, InterruptedException {
		boolean completed = true;
		// Every existing file in the directory, including the version file, is removed first, so
		// the list written here becomes the only content.
		RemoteDirectoryUtils.deleteAllFiles(getRemoteInfoDirectory(), new NullProgressMonitor());
		// Items are sorted by their natural order before numbering, so the file index and the
		// sequence number follow that order.
		monitor.beginTask("Upload reminders", items.size());
		Collections.sort(items);
		for (int i = 0; i < items.size(); i++) {
			ReminderItem item = items.get(i);
			String fname = INFO_FILE + Integer.toString(i) + ".bin";
			IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), fname);
			File file = remoteInfoFile.getTmpFile();
			file.delete();
			monitor.subTask(file.getName());
			// On cancel the method returns false; files already uploaded stay, and the version
			// file is not rewritten.
			if (monitor.isCanceled()) {
				completed = false;
				return completed;
			}
			// Sequence numbers are reset to the file index, e.g. three items become reminders0.bin
			// to reminders2.bin with sequence numbers 0, 1 and 2.
			item.setSequenceNumber(i);
			FileOutputStream tmpOutputStream = new FileOutputStream(file);
			byte[] bytes = new byte[getRecordSize()];
			writeItemToBlock(item, bytes);
			try {
				tmpOutputStream.write(bytes);
				tmpOutputStream.flush();
			} finally {
				tmpOutputStream.close();
			}
			// A local copy of each record is kept in remindersBackup under the temporary download
			// folder, replacing any earlier copy of the same name.
			File backupDir = new File(ConfigManager.getInstance().getTmpDownloadFolder() + "remindersBackup");
			backupDir.mkdir();
			File backupFile = new File(backupDir.getPath() + "/" + file.getName());
			backupFile.delete();
			Files.copy(file, backupFile);
			remoteInfoFile.replaceFromTemp(file.getName());
			monitor.worked(1);
		}
		// The count is also passed as the next sequence number, since numbering ran from 0 to size
		// minus 1; three items give count 3 and next number 3.
		writeVersionIdFile(items.size(), items.size());
		monitor.done();
		return completed;
	}

	private void writeVersionIdFile(int size, int maxSeqNumber) throws IOException, InterruptedException {
		IRemoteFile remoteInfoFile = RemoteFileFactory.getInstance().createRemoteFile(getRemoteInfoDirPath(), VERSION_ID_FILE);
		File file = new File(remoteInfoFile.getTmpFilePath());
		FileOutputStream tmpOutputStream = new FileOutputStream(file);
		byte[] bytes = new byte[VERSION_ID_RECORD_SIZE];
		bytes[0] = 0x08;
		// Only the low 8 bits of the count are stored, so 300 reminders would be recorded as 44.
		bytes[REMINDER_COUNT_OFFSET] = (byte) (size);
		writeInteger(maxSeqNumber, bytes, NEXT_SEQ_NUM_OFFSET);
		try {
			tmpOutputStream.write(bytes);
			tmpOutputStream.flush();
		} finally {
			tmpOutputStream.close();
		}
		remoteInfoFile.replaceFromTemp(file.getName());
	}
}
