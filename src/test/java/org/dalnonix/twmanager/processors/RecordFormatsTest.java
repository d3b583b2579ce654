/*
 * Checks the binary record helpers. BinProcessor reads and writes little-endian integers and
 * zero-terminated strings, ChannelServiceProcessor splits a stream into 44-byte service records,
 * and a ReminderProcessor write-then-read round trip keeps both the parsed fields and the bytes it
 * does not parse.
 */
package org.dalnonix.twmanager.processors;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Test;

public class RecordFormatsTest {

	@Test
	public void binIntegersAreLittleEndianAndStringsZeroTerminated() {
		BinProcessor bin = new BinProcessor();
		byte[] block = {1, 2, 0, 0, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, (byte) 0xFF, 'a', 'b', 0, 'c'};
		// Bytes 1, 2, 0, 0 read least significant first give 1 + 2 × 256 = 513.
		assertEquals(513, bin.readInteger(block, 0));
		// Four 0xFF bytes make a signed -1.
		assertEquals(-1, bin.readInteger(block, 4));
		assertEquals("ab", bin.readString(block, 8));
		// The string at offset 11 ends at the end of the array without any zero byte.
		assertEquals("c", bin.readString(block, 11));

		byte[] target = new byte[8];
		Arrays.fill(target, (byte) 'x');
		// The lowest byte is written first, so 0x01020304 lands as 4, 3, 2, 1.
		bin.writeInteger(0x01020304, target, 0);
		// The limit of 3 writes only "hel", with no terminator, so the last byte keeps its 'x'.
		bin.writeString("hello", target, 4, 3);
		assertArrayEquals(new byte[] {4, 3, 2, 1, 'h', 'e', 'l', 'x'}, target);
	}

	/**
	 * Builds a 44-byte record filled with 0x11. It has the given first byte, then bytes 1, 0, 0,
	 * and the channel id as a little-endian integer at offset 4.
	 */
	private static byte[] serviceRecord(int first, int channelId) {
		byte[] record = new byte[44];
		Arrays.fill(record, (byte) 0x11);
		record[0] = (byte) first;
		record[1] = 1;
		record[2] = 0;
		record[3] = 0;
		new BinProcessor().writeInteger(channelId, record, 4);
		// zeros inside the first 25 bytes do not end a record
		record[10] = 0;
		record[11] = 0;
		return record;
	}

	@Test
	public void coreServicesSplitAtTheNextRecordsZeroPair() throws Exception {
		byte[] a = serviceRecord(5, 1001);
		// 70000 needs more than 16 bits, so all four id bytes have to be read.
		byte[] b = serviceRecord(6, 70000);
		// Record a is followed directly by b in one 88-byte stream. The split must come from b's
		// own leading bytes, which include the zero pair at its offsets 2 and 3.
		byte[] both = Arrays.copyOf(a, 88);
		System.arraycopy(b, 0, both, 44, 44);

		List<ChannelServiceItem> items = new ChannelServiceProcessor().process(new ByteArrayInputStream(both), null);
		assertEquals(2, items.size());
		assertEquals(1001, items.get(0).getChannelId());
		assertEquals(70000, items.get(1).getChannelId());
		// Each item keeps exactly its 44 input bytes, so the split falls on the record boundary.
		assertArrayEquals(a, items.get(0).getOriginalBlock());
		assertArrayEquals(b, items.get(1).getOriginalBlock());
	}

	@Test
	public void reminderRecordRoundTripKeepsUnparsedBytes() {
		byte[] original = new byte[ReminderProcessor.REMINDERS_FILE_SIZE];
		// Byte 380 is one the item does not parse; it marks whether unparsed bytes survive the
		// round trip.
		original[300 + 80] = 42;
		ReminderItem item = new ReminderItem(original);
		item.setSequenceNumber(7);
		item.setChannelId(1002);
		item.setName("Film");
		item.setDescription("A film");
		// The end is one hour (3,600,000 ms) after the start.
		item.setStartDate(new Date(1800000000000L));
		item.setEndDate(new Date(1800003600000L));

		ReminderProcessor processor = new ReminderProcessor();
		// The target block starts all zero, so the 42 found at byte 380 afterwards can only come
		// from the item's original bytes.
		byte[] block = new byte[ReminderProcessor.REMINDERS_FILE_SIZE];
		processor.writeItemToBlock(item, block);
		ReminderItem read = processor.readItemFromBlock(block);

		assertEquals(7, read.sequenceNumber);
		assertEquals(1002, read.getChannelId());
		assertEquals("Film", read.getName());
		assertEquals("A film", read.description);
		assertEquals(item.getStartDate(), read.getStartDate());
		assertEquals(item.getEndDate(), read.getEndDate());
		// The second start and end offsets hold the same times in milliseconds.
		assertEquals(processor.readUTCdate(block, ReminderProcessor.START_TIME_OFFSET2), item.getStartDate().getTime());
		assertEquals(processor.readUTCdate(block, ReminderProcessor.END_TIME_OFFSET2), item.getEndDate().getTime());
		assertEquals(42, block[380]);
	}
}
