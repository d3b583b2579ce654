/*
 * Checks three reminder rules on times counted in minutes. makeOffset widens a reminder but stops
 * at its neighbours' edges, isOverlap needs time shared with another reminder, and
 * ReminderUtils.mergeReminders joins reminders on one channel that touch.
 */
package org.dalnonix.twmanager.processors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.dalnonix.twmanager.cfg.ReminderUtils;
import org.junit.Test;

public class ReminderRulesTest {
	private static final long MINUTE = 60000;

	/**
	 * Start and end are given in minutes and stored as millisecond dates.
	 */
	private static ReminderItem reminder(String name, int channelId, long startMinute, long endMinute) {
		ReminderItem r = ReminderItem.create();
		r.setName(name);
		r.setChannelId(channelId);
		r.setStartDate(new Date(startMinute * MINUTE));
		r.setEndDate(new Date(endMinute * MINUTE));
		return r;
	}

	private static long start(ReminderItem r) {
		return r.getStartDate().getTime() / MINUTE;
	}

	private static long end(ReminderItem r) {
		return r.getEndDate().getTime() / MINUTE;
	}

	@Test
	public void offsetPadsUntilTheNeighboursAndSkipsItself() {
		ReminderItem before = reminder("a", 1, 100, 110);
		ReminderItem middle = reminder("b", 1, 115, 130);
		ReminderItem after = reminder("c", 2, 200, 210);
		List<ReminderItem> all = Arrays.asList(before, middle, after);

		// A start of 115 - 10 = 105 would cut into before's end at 110, so it stops at 110. The
		// end grows freely to 140.
		middle.makeOffset(10, all);
		assertEquals(110, start(middle));
		assertEquals(140, end(middle));

		// A start of 200 - 100 = 100 stops at 140, middle's new end, even though middle is on
		// another channel. The end becomes 310.
		after.makeOffset(100, all);
		assertEquals(140, start(after));
		assertEquals(310, end(after));
	}

	@Test
	public void overlapNeedsSharedTimeWithAnother() {
		ReminderItem r = reminder("a", 1, 100, 110);
		// A reminder never overlaps itself.
		assertFalse(ReminderItem.isOverlap(r, Arrays.asList(r)));
		// Ends that only touch, at 110 and at 100, do not count as shared time.
		assertFalse(ReminderItem.isOverlap(r, Arrays.asList(r, reminder("b", 1, 110, 120), reminder("c", 1, 90, 100))));
		// The minutes from 109 to 110 are shared.
		assertTrue(ReminderItem.isOverlap(r, Arrays.asList(reminder("d", 2, 109, 120))));
		// A reminder lying wholly inside r also overlaps it.
		assertTrue(ReminderItem.isOverlap(r, Arrays.asList(reminder("e", 2, 102, 104))));
	}

	@Test
	public void mergeJoinsOnlyCloseRemindersOfOneChannel() {
		List<ReminderItem> all = new ArrayList<ReminderItem>(Arrays.asList(
				reminder("News", 1, 130, 140),
				reminder("News", 1, 100, 120),
				reminder("Weather", 1, 120, 125),
				reminder("Film", 2, 125, 180)));
		// The list is changed in place.
		ReminderUtils.mergeReminders(all);

		// News 100–120 and Weather 120–125 touch and join. Film starts at 125 but is on channel 2,
		// and the later News leaves a 5-minute gap, so both stay apart.
		assertEquals(3, all.size());
		// Joined names are linked with " & ", and the result is ordered by start.
		assertEquals("News & Weather", all.get(0).getName());
		assertEquals(125, end(all.get(0)));
		assertEquals("Film", all.get(1).getName());
		assertEquals(130, start(all.get(2)));
	}
}
