/*
 * Keeps one shared list of reminders and finds the reminder, if any, that covers a given program
 * item.
 */
package org.dalnonix.twmanager.processors;

import java.util.ArrayList;

public class ReminderManager extends ArrayList<ReminderItem> {
	private static final long serialVersionUID = 2027621804509384338L;
	
	public static ReminderManager INSTANCE = new ReminderManager();
	
	private ReminderManager() {
	}
	
	public boolean isScheduled(IProgramItem item) {
		return findScheduled(item) != null;
	}
	
	public ReminderItem findScheduled(IProgramItem item) {
		for (ReminderItem ri: this) {
			// A reminder covers the item when it is on the same channel, starts at or before the
			// item's start and ends at or after its end; the first such reminder in list order is
			// returned.
			if (item.getChannel().equals(ri.getChannel()) && (ri.getStartDate().before(item.getStartDate()) || ri.getStartDate().equals(item.getStartDate())) && (ri.getEndDate().after(item.getEndDate()) || ri.getEndDate().equals(item.getEndDate()))) {
				return ri;
			}
		}
		return null;
	}
}
