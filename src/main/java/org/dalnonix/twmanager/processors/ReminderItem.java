package org.dalnonix.twmanager.processors;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * One reminder record of ReminderProcessor.REMINDERS_FILE_SIZE bytes. It keeps a copy of the raw
 * record so that bytes not parsed here are written back unchanged.
 */
public class ReminderItem extends AbstractItem implements IProgramItem, Comparable<ReminderItem> {
	public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
	public static final DateFormat TIME_FORMAT = new SimpleDateFormat("HH:mm", Locale.getDefault());

	int sequenceNumber;
	int channelId;
	String name;
	String description;
	Date startDate;
	Date endDate;
	int lockStatus;
	private byte[] originalBlock;

	public ReminderItem(byte[] block) {
		originalBlock = Arrays.copyOf(block, block.length);
	}

	/**
	 * A new reminder on an empty record, from now (to the minute) to an hour later.
	 */
	public static ReminderItem create() {
		ReminderItem result = new ReminderItem(new byte[ReminderProcessor.REMINDERS_FILE_SIZE]);
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		result.startDate = calendar.getTime();
		calendar.add(Calendar.HOUR_OF_DAY, 1);
		result.endDate = calendar.getTime();
		result.name = "";
		result.description = "";
		return result;
	}

	public byte[] getOriginalBlock() {
		return originalBlock;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public int getChannelId() {
		return channelId;
	}

	public void setChannelId(int channelId) {
		this.channelId = channelId;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public void setSequenceNumber(int sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

	@Override
	public ChannelItem getChannel() {
		return ChannelProcessor.getInstance().findChannelById(channelId);
	}

	/**
	 * Empty when no channel of the list has this reminder's channel id.
	 */
	public String getChannelName() {
		ChannelItem channel = getChannel();
		return channel != null ? channel.getName() : "";
	}

	@Override
	public int compareTo(ReminderItem other) {
		return startDate.compareTo(other.startDate);
	}

	/**
	 * Moves the start the given minutes earlier and the end as much later, but never into another
	 * reminder of the list: the start stops at the end of an earlier one, the end at the start of
	 * a later one.
	 */
	public void makeOffset(int minutes, List<ReminderItem> reminders) {
		long offset = minutes * 60000L;
		long newStart = startDate.getTime() - offset;
		long newEnd = endDate.getTime() + offset;
		for (ReminderItem other : reminders) {
			if (other == this) {
				continue;
			}
			long otherStart = other.startDate.getTime();
			long otherEnd = other.endDate.getTime();
			if (otherEnd <= startDate.getTime() && otherEnd > newStart) {
				newStart = otherEnd;
			}
			if (otherStart >= endDate.getTime() && otherStart < newEnd) {
				newEnd = otherStart;
			}
		}
		startDate = new Date(newStart);
		endDate = new Date(newEnd);
	}

	/**
	 * True when another reminder of the list shares time with r; reminders that only touch do not
	 * overlap.
	 */
	public static boolean isOverlap(ReminderItem r, List<ReminderItem> reminders) {
		for (ReminderItem other : reminders) {
			if (other != r && other.startDate.before(r.endDate) && r.startDate.before(other.endDate)) {
				return true;
			}
		}
		return false;
	}
}
