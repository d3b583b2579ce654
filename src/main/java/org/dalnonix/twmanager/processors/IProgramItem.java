/*
 * A timed program entry tied to the channel it airs on.
 */
package org.dalnonix.twmanager.processors;

import java.util.Date;

public interface IProgramItem {
	
	Date getStartDate();
	Date getEndDate();
	ChannelItem getChannel();

}
