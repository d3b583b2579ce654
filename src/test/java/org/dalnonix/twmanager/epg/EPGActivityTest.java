/*
 * Exercises the programme guide screen reached from a connected box, with listings fetched over
 * HTTP from an EpgHostStandIn serving a temporary folder. openEpg writes an XMLTV listing and a
 * logo for alphatv, then routes HTTP to that host. It then connects, records the reminder count,
 * opens the EPG from the connection menu and waits for today's page to show three programmes.
 * Tests act on those rows and inspect ReminderManager.INSTANCE, whose first three entries are the
 * box's own reminders.
 */
package org.dalnonix.twmanager.epg;

import static org.dalnonix.twmanager.BoxSession.idle;
import static org.dalnonix.twmanager.BoxSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Color;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.ActivityManager;
import org.dalnonix.twmanager.device.connection.STBConnectionActivity;
import org.dalnonix.twmanager.processors.ProgramItem;
import org.dalnonix.twmanager.processors.ProgramManager;
import org.dalnonix.twmanager.processors.ReminderItem;
import org.dalnonix.twmanager.processors.ReminderManager;
import org.dalnonix.twmanager.stubs.EpgHostStandIn;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class EPGActivityTest {
	private static final long HOUR = 3600000;
	private BoxSession session;
	private EpgHostStandIn epgHost;
	private EPGActivity activity;
	private ListView today;
	private int remindersBefore;

	/** An XMLTV file for the channel; each programme as title, day offset and start hour. */
	public static void writeListing(Path folder, String simpleName, Object... programmes) throws Exception {
		// Each programme lasts one HOUR, starting at getDate(day) plus its hour: "Quiz", 0, 20
		// runs 20:00 to 21:00 on getDate(0)'s day.
		SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss Z", Locale.US);
		StringBuilder xml = new StringBuilder("<tv>");
		// The arguments come as title, day and hour triples, so the loop steps by three.
		for (int i = 0; i < programmes.length; i += 3) {
			long start = ProgramManager.getDate((Integer) programmes[i + 1]).getTime() + (Integer) programmes[i + 2] * HOUR;
			xml.append("<programme start=\"").append(df.format(new Date(start))).append("\" stop=\"")
					.append(df.format(new Date(start + HOUR))).append("\"><title>").append(programmes[i])
					.append("</title><desc>About ").append(programmes[i]).append("</desc></programme>");
		}
		// Creating the logo folder here lets the caller drop a logo file beside the listing.
		Files.createDirectories(folder.resolve("epg/logo"));
		Files.write(folder.resolve("epg/" + simpleName + ".xml"), xml.append("</tv>").toString().getBytes("UTF-8"));
	}

	public static EpgHostStandIn startEpgHost(Path folder) throws Exception {
		EpgHostStandIn host = new EpgHostStandIn(folder.toString(), 0);
		// These JVM-wide properties send plain HTTP requests made through java.net URL connections
		// to the host's port, whatever host name the app asks for.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", Integer.toString(host.getPort()));
		return host;
	}

	@Before
	public void openEpg() throws Exception {
		Path folder = Files.createTempDirectory("epg");
		// Today's rows sort by start as Morning (6:00), Quiz (20:00) and Late Show (21:00). Quiz
		// also airs on days -1, 1 and 2, which the series tests rely on.
		writeListing(folder, "alphatv", "Quiz", -1, 20, "Quiz", 0, 20, "Late Show", 0, 21, "Morning", 0, 6,
				"Quiz", 1, 20, "Quiz", 2, 20);
		ImageIO.write(new BufferedImage(20, 10, BufferedImage.TYPE_INT_RGB), "gif", new File(folder.toFile(), "epg/logo/alphatv.gif"));
		epgHost = startEpgHost(folder);

		session = new BoxSession();
		STBConnectionActivity connection = session.connect();
		ListView reminders = (ListView) connection.findViewById(R.id.itemListView);
		waitUntil(() -> reminders.getAdapter().getCount() == 3);
		// Taken once the box's reminders are loaded, so a test can check the count returns to it.
		remindersBefore = ReminderManager.INSTANCE.size();
		shadowOf(connection).clickMenuItem(R.id.menu_epg);
		// The EPG screen is built from the intent the menu click recorded, since Robolectric
		// records started activities instead of launching them.
		activity = Robolectric.buildActivity(EPGActivity.class, shadowOf(connection).getNextStartedActivity())
				.setup().visible().get();
		idle();
		today = (ListView) page(0).getView().findViewById(R.id.itemListView);
		waitUntil(() -> today.getAdapter().getCount() == 3);
	}

	@After
	public void close() throws Exception {
		session.close();
		epgHost.stop();
	}

	/**
	 * Callers read this fragment's view, so they rely on getItem handing back the page already
	 * attached to the pager.
	 */
	private EPGFragment page(int day) {
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_epg_day);
		return (EPGFragment) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(day);
	}

	private TextView title(int position) {
		return (TextView) today.getAdapter().getView(position, null, today).findViewById(R.id.programNameLabel);
	}

	private PopupMenu tap(int position) {
		today.performItemClick(today.getChildAt(position), position, position);
		return ShadowPopupMenu.getLatestPopupMenu();
	}

	private void tapAndChoose(int position, int menuItemId) {
		PopupMenu popup = tap(position);
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
		idle();
	}

	private static void offsetOk(int minutes) {
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText(Integer.toString(minutes));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static List<ReminderItem> added() {
		// Skips the three reminders present before the test and copies the rest. A list a test
		// holds therefore no longer follows later changes to the manager.
		return new ArrayList<ReminderItem>(ReminderManager.INSTANCE.subList(3, ReminderManager.INSTANCE.size()));
	}

	private ProgramItem program(int position) {
		return (ProgramItem) today.getAdapter().getItem(position);
	}

	@Test
	public void exitOnTheEpgScreenFinishesEveryScreen() {
		// exitStatusOf returns the status the exit menu action ends the process with; afterwards
		// both this screen and the main screen must be finishing.
		assertEquals(Integer.valueOf(0), BoxSession.exitStatusOf(() -> shadowOf(activity).clickMenuItem(R.id.menu_exit)));
		assertTrue(activity.isFinishing());
		assertTrue(ActivityManager.getInstance().getMainActivity().isFinishing());
	}

	@Test
	public void showsTheDaysOfTheChosenChannelWithItsLogo() {
		assertEquals(5, ((Spinner) activity.findViewById(R.id.channelSpinner)).getAdapter().getCount());
		ViewPager pager = (ViewPager) activity.findViewById(R.id.pager_epg_day);
		assertEquals(7, pager.getAdapter().getCount());
		// Page titles are the short weekday name of getDate(day).
		assertEquals(new SimpleDateFormat("E", Locale.getDefault()).format(ProgramManager.getDate(3)),
				pager.getAdapter().getPageTitle(3));
		assertEquals("Morning", program(0).getTitle());
		assertEquals("20:00 - 21:00", ((TextView) today.getAdapter().getView(1, null, today)
				.findViewById(R.id.programRangeLabel)).getText().toString());

		// A reminder on channel 1001 with Late Show's exact times turns row 2's title red while
		// Quiz stays green. A fresh getView picks this up without a refresh.
		ReminderItem late = ReminderItem.create();
		late.setChannelId(1001);
		late.setStartDate(program(2).getStartDate());
		late.setEndDate(program(2).getEndDate());
		ReminderManager.INSTANCE.add(late);
		assertEquals(Color.RED, title(2).getCurrentTextColor());
		assertEquals(Color.GREEN, title(1).getCurrentTextColor());

		ImageView logo = (ImageView) activity.findViewById(R.id.logoImageView);
		waitUntil(() -> logo.getDrawable() != null);
	}

	@Test
	public void aChannelWithoutListingShowsTheError() {
		((Spinner) activity.findViewById(R.id.channelSpinner)).setSelection(1);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("betamovies.xml"));
	}

	@Test
	public void addReminderForAProgrammeAndRefuseAConflict() {
		assertFalse(tap(1).getMenu().findItem(R.id.menu_delete_prg_reminder).isVisible());
		tapAndChoose(1, R.id.menu_add_prg_reminder);
		ReminderItem reminder = added().get(0);
		assertEquals("Quiz", reminder.getName());
		assertEquals(program(1).getStartDate(), reminder.getStartDate());
		assertEquals(program(1).getEndDate(), reminder.getEndDate());
		assertEquals("Alpha TV", reminder.getChannelName());
		assertEquals(Color.RED, title(1).getCurrentTextColor());

		// A second reminder for the same programme overlaps the first, so it is refused with a
		// conflict toast.
		tapAndChoose(1, R.id.menu_add_prg_reminder);
		assertEquals(1, added().size());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Conflict with other timer."));
	}

	@Test
	public void addSeriesSkipsConflicts() {
		// On channel 1002, 20:30 to 22:00 on day 2 overlaps day 2's Quiz. added() then holds this
		// blocker first, then Quiz on days 0 and 1, so index 2 is day 1 at 20:00, and day -1 is
		// not added.
		ReminderItem blocker = ReminderItem.create();
		blocker.setChannelId(1002);
		blocker.setStartDate(new Date(ProgramManager.getDate(2).getTime() + 20 * HOUR + 1800000));
		blocker.setEndDate(new Date(ProgramManager.getDate(2).getTime() + 22 * HOUR));
		ReminderManager.INSTANCE.add(blocker);
		tapAndChoose(1, R.id.menu_add_series_reminder);
		waitUntil(() -> "2 Timer(s) Added\n1 Conflict(s)\n".equals(ShadowToast.getTextOfLatestToast()));
		List<ReminderItem> added = added();
		assertEquals(3, added.size());
		assertEquals(ProgramManager.getDate(1).getTime() + 20 * HOUR, added.get(2).getStartDate().getTime());
	}

	@Test
	public void addReminderWithOffset() {
		tapAndChoose(2, R.id.menu_add_offset_prg_reminder);
		offsetOk(10);
		ReminderItem reminder = added().get(0);
		assertEquals(program(2).getStartDate().getTime() - 600000, reminder.getStartDate().getTime());
		assertEquals(program(2).getEndDate().getTime() + 600000, reminder.getEndDate().getTime());
	}

	@Test
	public void addSeriesWithOffset() {
		tapAndChoose(1, R.id.menu_add_offset_series_reminder);
		offsetOk(5);
		waitUntil(() -> "3 Timer(s) Added\n0 Conflict(s)\n".equals(ShadowToast.getTextOfLatestToast()));
		ReminderItem last = added().get(2);
		// With 5 minutes of padding, day 2's Quiz starts at 19:55 and lasts 60 + 10 = 70 minutes.
		assertEquals(ProgramManager.getDate(2).getTime() + 20 * HOUR - 300000, last.getStartDate().getTime());
		assertEquals(HOUR + 600000, last.getEndDate().getTime() - last.getStartDate().getTime());
	}

	@Test
	public void deleteTheReminderOfAProgramme() {
		tapAndChoose(1, R.id.menu_add_prg_reminder);
		PopupMenu popup = tap(1);
		assertTrue(popup.getMenu().findItem(R.id.menu_delete_prg_reminder).isVisible());
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(R.id.menu_delete_prg_reminder));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Confirming removes the reminder, bringing the count back to remindersBefore and the
		// title back to green.
		assertEquals(remindersBefore, ReminderManager.INSTANCE.size());
		assertEquals(Color.GREEN, title(1).getCurrentTextColor());
	}
}
