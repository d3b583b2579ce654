/*
 * Drives the reminders tab of the connection screen against a BoxSession whose box starts with
 * three reminders: Evening News, Weather and Film, in that start order. connect waits for the
 * three rows and lets the posted sort run. Tests then read rows through the adapter and answer
 * popups and dialogs through Robolectric shadows, so the row positions below depend on that order.
 */
package org.dalnonix.twmanager.device.connection;

import static org.dalnonix.twmanager.BoxSession.idle;
import static org.dalnonix.twmanager.BoxSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.processors.ReminderItem;
import org.dalnonix.twmanager.processors.ReminderManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
public class RemindersTabTest {
	private BoxSession session;
	private STBConnectionActivity activity;
	private ListView list;

	@Before
	public void connect() throws Exception {
		session = new BoxSession();
		activity = session.connect();
		list = (ListView) activity.findViewById(R.id.itemListView);
		// waitUntil polls because the list is filled after connect returns; asserting straight
		// away could see zero rows.
		waitUntil(() -> list.getAdapter().getCount() == 3);
		// the sort is posted right after the list is filled
		Thread.sleep(300);
		// Idling runs the main-looper work queued during the sleep, so the rows are sorted before
		// any test reads them.
		idle();
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	/**
	 * Asks the adapter for a fresh view with nothing to reuse, so the label shows the current data
	 * even if the list has not been laid out again.
	 */
	private String row(int position, int labelId) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(labelId)).getText().toString();
	}

	private ReminderItem reminder(int position) {
		return (ReminderItem) list.getAdapter().getItem(position);
	}

	/**
	 * Integer division truncates to whole minutes: 19:00 to 19:30 is 1,800,000 ms / 60000 = 30.
	 */
	private static long minutes(ReminderItem r) {
		return (r.getEndDate().getTime() - r.getStartDate().getTime()) / 60000;
	}

	private void tapAndChoose(int position, int menuItemId) {
		// The item click opens the row's popup, and the chosen menu item is then passed straight
		// to the popup's listener.
		list.performItemClick(list.getChildAt(position), position, position);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
	}

	/**
	 * Idling after the positive button lets any list update posted by the dialog apply before the
	 * caller asserts.
	 */
	private static void confirm() {
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static EditText offsetInput() {
		return (EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
	}

	@Test
	public void listsTheBoxRemindersByStartWithChannelNames() {
		assertEquals("Box", activity.getTitle().toString());
		assertEquals(2, activity.getActionBar().getTabCount());
		assertEquals("Evening News", row(0, R.id.reminderNameLabel));
		assertEquals("Alpha TV", row(0, R.id.reminderChannelLabel));
		assertEquals("Weather", row(1, R.id.reminderNameLabel));
		assertEquals("Film", row(2, R.id.reminderNameLabel));
		assertEquals("Beta Movies", row(2, R.id.reminderChannelLabel));
	}

	@Test
	public void addReminderThroughTheDialog() {
		shadowOf(activity).clickMenuItem(R.id.menu_add_reminder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.reminderNameEditText)).setText("Match");
		((Spinner) dialog.findViewById(R.id.channelSpinner)).setSelection(2);
		confirm();

		// The new reminder sorts to row 0. With no times entered it spans 60 minutes, and both its
		// start and its end are whole minutes, with remainder 0 against 60000 ms.
		assertEquals(4, list.getAdapter().getCount());
		ReminderItem added = reminder(0);
		assertEquals("Match", added.getName());
		assertEquals("Gamma Sport", added.getChannelName());
		assertEquals(60, minutes(added));
		assertEquals(0, added.getStartDate().getTime() % 60000);
		assertEquals(0, added.getEndDate().getTime() % 60000);
	}

	@Test
	public void editReminderFromItsPopup() {
		tapAndChoose(2, R.id.menu_edit_reminder);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.reminderNameEditText)).setText("Late film");
		confirm();
		assertEquals("Late film", row(2, R.id.reminderNameLabel));
		assertEquals("Beta Movies", row(2, R.id.reminderChannelLabel));
	}

	@Test
	public void deleteReminderAfterYes() {
		tapAndChoose(0, R.id.menu_delete_reminder);
		confirm();
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Weather", row(0, R.id.reminderNameLabel));
	}

	@Test
	public void offsetOneStopsAtTheNextReminderAndIsRemembered() {
		tapAndChoose(0, R.id.menu_offset_reminder);
		offsetInput().setText("5");
		confirm();
		// 19:00-19:30 padded by 5 minutes, its end meeting Weather at 19:30
		assertEquals(35, minutes(reminder(0)));
		// Weather keeps its 10 minutes, because the offset touched only row 0.
		assertEquals(10, minutes(reminder(1)));

		tapAndChoose(2, R.id.menu_offset_reminder);
		// The offset dialog for another row opens with the last value entered.
		assertEquals("5", offsetInput().getText().toString());
	}

	@Test
	public void offsetAllPadsEveryReminder() {
		shadowOf(activity).clickMenuItem(R.id.menu_offset_all_reminders);
		offsetInput().setText("10");
		confirm();
		// A 10-minute pad on both ends takes Evening News to 40 and Weather to 20, and the first
		// still ends exactly where the second starts. Film grows from 105 to 125.
		assertEquals(40, minutes(reminder(0)));
		assertEquals(20, minutes(reminder(1)));
		assertEquals(reminder(0).getEndDate(), reminder(1).getStartDate());
		assertEquals(125, minutes(reminder(2)));
	}

	@Test
	public void mergeJoinsAdjacentRemindersOfAChannel() {
		shadowOf(activity).clickMenuItem(R.id.menu_merge_reminders);
		// Evening News (30) and Weather (10) are adjacent on one channel, so they become one
		// 40-minute reminder whose name joins both with " & ".
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("Evening News & Weather", reminder(0).getName());
		assertEquals(40, minutes(reminder(0)));
	}

	@Test
	public void uploadWritesOneFilePerReminderThenAsksForReboot() throws Exception {
		// Deleting Weather first leaves two reminders, so two numbered files are expected.
		tapAndChoose(1, R.id.menu_delete_reminder);
		confirm();
		assertEquals(2, ReminderManager.INSTANCE.size());
		shadowOf(activity).clickMenuItem(R.id.menu_upload_reminders);
		// The restart dialog shows up only after the upload completes, so the test polls for its
		// title.
		waitUntil(() -> activity.getString(R.string.title_restart_needed)
				.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()));

		File dir = session.boxFile("reminders");
		String[] names = dir.list();
		Arrays.sort(names);
		// The names are sorted first, so the check does not depend on the order dir.list returns.
		assertEquals(Arrays.asList("reminders0.bin", "reminders1.bin", "reminders_version_total_id.bin"), Arrays.asList(names));
		byte[] second = Files.readAllBytes(new File(dir, "reminders1.bin").toPath());
		assertEquals(1, second[0]);
		// reminders1.bin belongs to Film, the second reminder left; its name is read as four UTF-8
		// bytes from offset 64.
		assertTrue(new String(second, 64, 4, "UTF-8").equals("Film"));
		byte[] version = Files.readAllBytes(new File(dir, "reminders_version_total_id.bin").toPath());
		assertEquals(2, version[2]);
		assertEquals(2, ReminderManager.INSTANCE.size());
	}
}
