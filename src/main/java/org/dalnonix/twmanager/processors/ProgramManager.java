package org.dalnonix.twmanager.processors;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * The days of the EPG week and the search for the episodes of a series in it.
 */
public class ProgramManager {
	public static final ProgramManager INSTANCE = new ProgramManager();

	public static final int EPG_DAYS = 7;

	private ProgramManager() {
	}

	/**
	 * Local midnight today plus the given number of days.
	 */
	public static Date getDate(int dayOffset) {
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return calendar.getTime();
	}

	/**
	 * The programmes of the program's channel with its title that start at or after it, over the
	 * EPG days, in time order.
	 */
	public List<ProgramItem> findSeries(ProgramItem program, IProgressMonitor monitor) throws IOException {
		List<ProgramItem> result = new ArrayList<ProgramItem>();
		monitor.beginTask("Searching " + program.getTitle(), EPG_DAYS);
		try {
			for (int i = 0; i < EPG_DAYS; i++) {
				ProgramProvider provider = new ProgramProvider(program.getChannel(), getDate(i));
				for (ProgramItem item : provider.readItems(new NullProgressMonitor())) {
					if (program.getTitle().equals(item.getTitle()) && !item.getStartDate().before(program.getStartDate())) {
						result.add(item);
					}
				}
				monitor.worked(1);
			}
		} finally {
			monitor.done();
		}
		return result;
	}
}
