/*
 * Exercises the Channels tab of the connection screen against a local box server running on a
 * fresh copy of stubs/box, which each test opens and closes. Setup connects, waits for the three
 * reminders, switches to the second tab and waits for the five channels. The tests cover listing,
 * drag and fling edits, the exported and imported order file, the services files written by
 * upload, an upload the box refuses, the EPG after a channel is removed, and the reboot after an
 * upload.
 */
package org.dalnonix.twmanager.device.connection;

import static org.dalnonix.twmanager.BoxSession.idle;
import static org.dalnonix.twmanager.BoxSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.epg.EPGActivity;
import org.dalnonix.twmanager.epg.EPGActivityTest;
import org.dalnonix.twmanager.manager.IStatusChangeListener;
import org.dalnonix.twmanager.manager.ManagerStatus;
import org.dalnonix.twmanager.processors.ChannelItem;
import org.dalnonix.twmanager.processors.ChannelProcessor;
import org.dalnonix.twmanager.stubs.EpgHostStandIn;
import org.dalnonix.twmanager.telnet.TelnetManager;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChannelsTabTest {
	private BoxSession session;
	private STBConnectionActivity activity;
	private DragSortListView list;

	@Before
	public void openChannelsTab() throws Exception {
		session = new BoxSession();
		activity = session.connect();
		// as a user would, wait for the Reminders tab to fill before switching
		ListView reminders = (ListView) activity.findViewById(R.id.itemListView);
		waitUntil(() -> reminders.getAdapter().getCount() == 3);
		ActionBar actionBar = activity.getActionBar();
		actionBar.selectTab(actionBar.getTabAt(1));
		idle();
		list = (DragSortListView) activity.findViewById(R.id.channelsListView);
		// The five channels of stubs/box in the order Alpha TV, Beta Movies, Gamma Sport, Delta
		// News, Epsilon Kids, which every expected string below starts from.
		waitUntil(() -> list.getAdapter().getCount() == 5);
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	/**
	 * One "number name;" entry per row, e.g. "1 Alpha TV;2 Beta Movies;", so a single assert
	 * checks both order and numbering.
	 */
	private String names() {
		StringBuilder sb = new StringBuilder();
		// The input adapter is the one the app set, whose items are the ChannelItems, rather than
		// the list's own wrapping adapter.
		ListAdapter adapter = list.getInputAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			ChannelItem channel = (ChannelItem) adapter.getItem(i);
			sb.append(channel.getNumber()).append(' ').append(channel.getName()).append(';');
		}
		return sb.toString();
	}

	private void saveOrOpen(int menuItemId, String fileName) {
		shadowOf(activity).clickMenuItem(menuItemId);
		Dialog dialog = ShadowDialog.getLatestDialog();
		// Lets the dialog finish showing before its views are looked up; the idle after the click
		// runs the save or open that the click starts.
		idle();
		((EditText) dialog.findViewById(R.id.fileNameEdiText)).setText(fileName);
		dialog.findViewById(R.id.filePositiveButton).performClick();
		idle();
	}

	private void uploadAndWaitForRebootQuestion() {
		shadowOf(activity).clickMenuItem(R.id.menu_upload_channels);
		// The upload ends with the restart question, so its title marks the upload as done;
		// waitUntil polls for up to 60 s.
		waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && activity.getString(R.string.title_restart_needed)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));
	}

	@Test
	public void listsTheBoxChannelsWithNumbers() {
		assertEquals("1 Alpha TV;2 Beta Movies;3 Gamma Sport;4 Delta News;5 Epsilon Kids;", names());
		View row = list.getInputAdapter().getView(1, null, list);
		assertEquals("2", ((android.widget.TextView) row.findViewById(R.id.channelNumberLabel)).getText().toString());
	}

	@Test
	public void dragReordersAndRenumbers() {
		// Alpha TV moves from first to third, the two channels before it shift up, and all numbers
		// are reassigned from 1.
		list.moveItem(0, 2);
		assertEquals("1 Beta Movies;2 Gamma Sport;3 Alpha TV;4 Delta News;5 Epsilon Kids;", names());
	}

	private void touch(long downTime, long time, int action, float x, float y) {
		// raw coordinates are on the screen, the event's own ones in the list
		int[] origin = new int[2];
		list.getLocationOnScreen(origin);
		// Every event of one gesture carries the same downTime, as Android expects.
		MotionEvent event = MotionEvent.obtain(downTime, time, action, origin[0] + x, origin[1] + y, 0);
		event.offsetLocation(-origin[0], -origin[1]);
		list.dispatchTouchEvent(event);
	}

	private void flingAway(int position) {
		View row = list.getChildAt(position);
		float y = row.getTop() + row.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		// Down at x 10, then five moves 40 px apart every 10 ms, and up at x 250 after 60 ms: a
		// fast horizontal swipe along the middle of the row.
		touch(t, t, MotionEvent.ACTION_DOWN, 10, y);
		for (int i = 1; i <= 5; i++) {
			touch(t, t + 10 * i, MotionEvent.ACTION_MOVE, 10 + 40 * i, y);
		}
		touch(t, t + 60, MotionEvent.ACTION_UP, 250, y);
		// the removal animates by reposting itself: run it task by task while the clock moves on
		for (int i = 0; i < 1000; i++) {
			ShadowSystemClock.advanceBy(Duration.ofMillis(1));
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
	}

	@Test
	public void flingRemovesAChannel() {
		flingAway(1);
		// Beta Movies is gone and the rows after it are renumbered.
		assertEquals("1 Alpha TV;2 Gamma Sport;3 Delta News;4 Epsilon Kids;", names());
	}

	@Test
	public void exportAndImportTheOrder() throws Exception {
		saveOrOpen(R.id.menu_export_channels, "order");
		File exported = new File(Environment.getExternalStorageDirectory(), "order.col");
		// Export writes one name per line, without numbers, to the typed name with .col added.
		assertEquals(Arrays.asList("Alpha TV", "Beta Movies", "Gamma Sport", "Delta News", "Epsilon Kids"),
				Files.readAllLines(exported.toPath()));
		assertEquals(activity.getString(R.string.msg_channels_saved_to, exported.getPath()), ShadowToast.getTextOfLatestToast());

		// Names match ignoring case and the unknown line is skipped; channels not listed follow in
		// their previous order, giving Delta, Beta, Alpha, Gamma, Epsilon.
		Files.write(exported.toPath(), Arrays.asList("DELTA NEWS", "unknown", "beta movies"));
		saveOrOpen(R.id.menu_import_channels, "order.col");
		assertEquals("1 Delta News;2 Beta Movies;3 Alpha TV;4 Gamma Sport;5 Epsilon Kids;", names());
	}

	@Test
	public void uploadWritesTheServicesInTheNewOrder() throws Exception {
		// Epsilon Kids moves to the top, so the written records start with it.
		list.moveItem(4, 0);
		uploadAndWaitForRebootQuestion();

		byte[] ui = Files.readAllBytes(session.boxFile("services/ui_services.bin").toPath());
		// 46 bytes per channel: byte 0 holds the number, and the name starts at offset 13 in
		// UTF-8, 12 bytes for Epsilon Kids and 8 for Alpha TV.
		assertEquals(5 * 46, ui.length);
		assertEquals(1, ui[0]);
		assertEquals("Epsilon Kids", new String(ui, 13, 12, "UTF-8"));
		assertEquals(2, ui[46]);
		assertEquals("Alpha TV", new String(ui, 46 + 13, 8, "UTF-8"));
		byte[] core = Files.readAllBytes(session.boxFile("services/core_services.bin").toPath());
		// 44 bytes per channel; byte 4 holds the low byte of a value that is 1005 in Epsilon Kids'
		// record and 1001 in Alpha TV's, so these records follow the new order too.
		assertEquals(5 * 44, core.length);
		assertEquals(1005 % 256, core[4] & 255);
		assertEquals(1001 % 256, core[44 + 4] & 255);
		// The count is two bytes, high byte first: 0 and 5 for five channels.
		assertTrue(Arrays.equals(new byte[] {0, 5},
				Files.readAllBytes(session.boxFile("services/number_of_core_services.bin").toPath())));
	}

	@Test
	public void uploadRefusedByTheBoxShowsTheErrorAndAsksNoReboot() {
		// the box's FTP server cannot store a file where a directory stands
		File count = session.boxFile("services/number_of_core_services.bin");
		assertTrue(count.delete() && count.mkdir());
		shadowOf(activity).clickMenuItem(R.id.menu_upload_channels);
		waitUntil(() -> ShadowToast.getTextOfLatestToast() != null
				&& ShadowToast.getTextOfLatestToast().contains("Cannot upload file: number_of_core_services.bin"));
		assertNotEquals(activity.getString(R.string.title_restart_needed),
				String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()));
	}

	@Test
	public void uploadCountsMoreThan255Services() throws Exception {
		List<ChannelItem> many = new ArrayList<>();
		for (int i = 0; i < 300; i++) {
			// Cycles through the five channels 60 times, giving 300 entries.
			many.add((ChannelItem) list.getInputAdapter().getItem(i % 5));
		}
		// Written through the processor directly, without the upload menu or its dialog.
		ChannelProcessor.getInstance().writeItems(many, new NullProgressMonitor());
		// 300 is 1 × 256 + 44, so the count needs both bytes.
		assertTrue(Arrays.equals(new byte[] {1, 44},
				Files.readAllBytes(session.boxFile("services/number_of_core_services.bin").toPath())));
	}

	@Test
	public void epgListsTheProgrammesAfterAChannelWithRemindersIsRemoved() throws Exception {
		Path folder = Files.createTempDirectory("epg");
		EPGActivityTest.writeListing(folder, "alphatv", "Quiz", 0, 20);
		EpgHostStandIn epgHost = EPGActivityTest.startEpgHost(folder);
		flingAway(1); // Beta Movies, the channel of the reminder "Film"
		uploadAndWaitForRebootQuestion();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ActionBar actionBar = activity.getActionBar();
		actionBar.selectTab(actionBar.getTabAt(0));
		idle();
		shadowOf(activity).clickMenuItem(R.id.menu_epg);
		EPGActivity epg = Robolectric.buildActivity(EPGActivity.class, shadowOf(activity).getNextStartedActivity())
				.setup().visible().get();
		ListView today = (ListView) epg.findViewById(R.id.itemListView);
		// Only Quiz is expected for today, which shows that removing Beta Movies, the reminder's
		// channel, left the EPG working.
		waitUntil(() -> today.getAdapter() != null && today.getAdapter().getCount() == 1);
		TextView title = (TextView) today.getAdapter().getView(0, null, today).findViewById(R.id.programNameLabel);
		assertEquals("Quiz", title.getText().toString());
		epgHost.stop();
	}

	@Test
	public void rebootRestartsTheBoxAndLogsInAgain() {
		// A thread-safe list, since status events may arrive off the test thread while waitUntil
		// reads it.
		List<ManagerStatus> ftpServerStatus = new CopyOnWriteArrayList<>();
		IStatusChangeListener listener = event -> ftpServerStatus.add(event.newStatus);
		FtpServerManager.getInstance().addStatusChangeListener(listener);
		uploadAndWaitForRebootQuestion();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		waitUntil(() -> session.box.reboots == 1);
		// StbTools.restart waits 40 s for the box before it logs in again and restarts the FTP server
		waitUntil(() -> session.box.logins == 2 && ftpServerStatus.contains(ManagerStatus.STARTED));
		// Two logins are the first connect and the one after the restart; the telnet session must
		// be up again.
		assertTrue(TelnetManager.getInstance().isConnected());
		// Unregisters from the shared FtpServerManager so that later tests do not feed this list.
		FtpServerManager.getInstance().removeStatusChangeListener(listener);
	}
}
