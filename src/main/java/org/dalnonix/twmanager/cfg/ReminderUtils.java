/*
 * Sorts reminders by start time and folds close ones on the same channel into one, then rewrites
 * the caller's list with the survivors. The first reminder of each run is changed in place, and
 * later ones in that run are dropped.
 */
package org.dalnonix.twmanager.cfg;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.dalnonix.twmanager.processors.ReminderItem;

public class ReminderUtils {

  public static void mergeReminders(final List<ReminderItem> reminders) {
    // The sort is stable, so reminders with equal start times keep their input order.
    Collections.sort(reminders, new Comparator<ReminderItem>() {
      public int compare(ReminderItem o1, ReminderItem o2) {
        long start1 = o1.getStartDate().getTime();
        long start2 = o2.getStartDate().getTime();
        return start1 < start2 ? -1 : (start1 == start2 ? 0 : 1);
      }
    });
    ReminderItem prevRi = null;
    List<ReminderItem> mergedReminders = new ArrayList<ReminderItem>();
    for (int i = 0; i < reminders.size(); i++) {
      ReminderItem ri = reminders.get(i);
      // Compare with the last kept reminder on the same channel; others may lie between.
      prevRi = null;
      // Scans all kept reminders and keeps the last match, which has the latest start on that
      // channel.
      for (ReminderItem kept : mergedReminders) {
        if (kept.getChannelId() == ri.getChannelId()) {
          prevRi = kept;
        }
      }
      // A gap under 60000 ms, one minute, or any overlap (a negative gap) merges: a reminder
      // ending at minute 60 and one starting 30 seconds later and ending at minute 120 become one
      // ending at minute 120.
      if (prevRi != null && ri.getChannelId() == prevRi.getChannelId() 
          && ri.getStartDate().getTime() - prevRi.getEndDate().getTime() < 60000) {
        if (ri.getEndDate().after(prevRi.getEndDate())) {
          prevRi.setEndDate(ri.getEndDate());
        }
        // Different names join with " & "; an identical name is not repeated.
        if (!ri.getName().equals(prevRi.getName())) {
          prevRi.setName(prevRi.getName() + " & " + ri.getName());
        }
      } else {
        prevRi =  ri;
        mergedReminders.add(ri);
      }
    }
    // Refills the same list object, so callers holding it see the merged result.
    reminders.clear();
    reminders.addAll(mergedReminders);
  }
}
