/*
 * Checks that ProgramProvider reads a channel's XML listing from a local HTTP host, keeps only the
 * programmes that start on the requested day in time order, and that ProgramManager.findSeries
 * gathers the same title over the following week. Before each test, startHost makes a fresh
 * temporary folder, starts the host on it and names the shared channel. After each test, stopHost
 * stops the host so that no test sees another's files.
 */
package org.dalnonix.twmanager.processors;

import static org.junit.Assert.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.dalnonix.twmanager.epg.EPGActivityTest;
import org.dalnonix.twmanager.stubs.EpgHostStandIn;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProgramProviderTest {
	private static final long HOUR = 3600000;
	private Path folder;
	private EpgHostStandIn host;
	/**
	 * One channel shared by both tests; only its name is set, in startHost.
	 */
	private final ChannelItem channel = new ChannelItem(new byte[46], null);

	@Before
	public void startHost() throws Exception {
		folder = Files.createTempDirectory("epg");
		host = EPGActivityTest.startEpgHost(folder);
		channel.name = "Alpha TV";
	}

	@After
	public void stopHost() {
		host.stop();
	}

	private String titles(List<ProgramItem> programs) {
		StringBuilder sb = new StringBuilder();
		for (ProgramItem p : programs) {
			sb.append(p.getTitle()).append(';');
		}
		return sb.toString();
	}

	@Test
	public void readsTheProgrammesStartingOnTheDayInTimeOrder() throws Exception {
		// The test treats getDate(0) as the start of today, and every expected time is an offset
		// from it.
		long midnight = ProgramManager.getDate(0).getTime();
		SimpleDateFormat local = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
		SimpleDateFormat east = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
		// Times from this formatter carry a +0300 offset, so the provider must apply the offset
		// rather than read the clock digits. Noon is written as a different wall-clock hour, yet
		// it must still come back as midnight + 12 h.
		east.setTimeZone(TimeZone.getTimeZone("GMT+03:00"));
		// The programmes are deliberately out of order. Late starts half an hour before midnight,
		// on the day before, and Tomorrow starts exactly at the next midnight, so the provider
		// must drop both.
		String xml = "<tv>"
				+ programme("Noon", east, midnight + 12 * HOUR)
				+ programme("Late", local, midnight - HOUR / 2)
				+ programme("Midnight", local, midnight)
				+ programme("Tomorrow", east, midnight + 24 * HOUR)
				+ "</tv>";
		// The listing goes where the host serves /epg/alphatv.xml, the file the provider is
		// expected to fetch for the channel named Alpha TV.
		Files.createDirectories(folder.resolve("epg"));
		Files.write(folder.resolve("epg/alphatv.xml"), xml.getBytes("UTF-8"));

		// The requested time is five hours into the day, yet Midnight is still kept, so the whole
		// calendar day is selected.
		List<ProgramItem> programs = new ProgramProvider(channel, new Date(midnight + 5 * HOUR)).readItems(new NullProgressMonitor());
		assertEquals("Midnight;Noon;", titles(programs));
		assertEquals(midnight + 12 * HOUR, programs.get(1).getStartDate().getTime());
		// The end is one hour after the start, matching the stop that programme() writes.
		assertEquals(midnight + 13 * HOUR, programs.get(1).getEndDate().getTime());
		assertEquals("About Noon", programs.get(1).getDesc());
		assertEquals(channel, programs.get(1).getChannel());
	}

	/**
	 * Builds one programme element whose stop is one hour after its start and whose description is
	 * "About " plus the title.
	 */
	private static String programme(String title, SimpleDateFormat df, long start) {
		return "<programme start=\"" + df.format(new Date(start)) + "\" stop=\"" + df.format(new Date(start + HOUR))
				+ "\"><title>" + title + "</title><desc>About " + title + "</desc></programme>";
	}

	@Test
	public void seriesAreTheSameTitleFromTheProgrammeOnOverTheWeek() throws Exception {
		// The arguments are title, day and hour triples, as the expected starts below bear out.
		// Today holds Quiz at 10:00 and 20:00, and Other at 21:00.
		EPGActivityTest.writeListing(folder, "alphatv", "Quiz", -1, 10, "Quiz", 0, 20, "Quiz", 0, 10, "Other", 0, 21,
				"Quiz", 3, 10, "Quiz", 7, 10);
		// Sorted by time, the first programme of today is Quiz at 10:00.
		ProgramItem today = new ProgramProvider(channel, ProgramManager.getDate(0)).readItems(new NullProgressMonitor()).get(0);

		List<ProgramItem> series = ProgramManager.INSTANCE.findSeries(today, new NullProgressMonitor());
		// Three matches: today at 10 and 20, and day 3 at 10. Yesterday's Quiz, the day-7 Quiz and
		// Other are all left out.
		assertEquals(3, series.size());
		assertEquals(today.getStartDate(), series.get(0).getStartDate());
		assertEquals(ProgramManager.getDate(0).getTime() + 20 * HOUR, series.get(1).getStartDate().getTime());
		assertEquals(ProgramManager.getDate(3).getTime() + 10 * HOUR, series.get(2).getStartDate().getTime());
	}
}
