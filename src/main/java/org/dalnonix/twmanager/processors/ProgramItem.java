/*
 * Value object for one programme of a channel's EPG listing, with fields set once in the
 * constructor; ProgramProvider creates it at each programme end tag, and ProgramManager matches
 * series on its title and start date.
 */
package org.dalnonix.twmanager.processors;

import java.util.Date;

/**
 * One programme of the EPG listings of a channel.
 */
public class ProgramItem implements IProgramItem {
	private final ChannelItem channel;
	private final String title;
	private final String desc;
	private final Date startDate;
	private final Date endDate;

	public ProgramItem(ChannelItem channel, String title, String desc, Date startDate, Date endDate) {
		this.channel = channel;
		this.title = title;
		this.desc = desc;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getTitle() {
		return title;
	}

	public String getDesc() {
		return desc;
	}

	@Override
	public Date getStartDate() {
		return startDate;
	}

	@Override
	public Date getEndDate() {
		return endDate;
	}

	@Override
	public ChannelItem getChannel() {
		return channel;
	}

	/**
	 * A programme without a title.
	 */
	public boolean isEmpty() {
		// A null title counts as empty too, so callers need no separate null check.
		return title == null || title.isEmpty();
	}
}
