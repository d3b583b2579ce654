/*
 * Exercises the device list screen against the STB_DEVICES shared preferences, where each key is a
 * device id and each value that device's JSON. Tests seed the store, start MainActivity and drive
 * the add, edit and remove dialogs through their menus, then read back both the list and the
 * stored entries. The last test checks that an exception on another thread ends up in a
 * .stacktrace file.
 */
package org.dalnonix.twmanager.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.device.STBDevice;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private static SharedPreferences devicePrefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("STB_DEVICES", Context.MODE_PRIVATE);
	}

	private static MainActivity start() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Idling runs whatever the activity posted while starting before the test looks at it.
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	private static ListView deviceList(MainActivity activity) {
		return (ListView) activity.findViewById(R.id.devicesListView);
	}

	/**
	 * Only name, address and password are set; the dialog's other fields keep the values it filled
	 * in.
	 */
	private static void fillAndConfirm(String name, String password) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.deviceNameEdit)).setText(name);
		((EditText) dialog.findViewById(R.id.deviceIpAddressEdit)).setText("127.0.0.1");
		((EditText) dialog.findViewById(R.id.passwordEdit)).setText(password);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void longClickAndChoose(MainActivity activity, int menuItemId) {
		ListView list = deviceList(activity);
		// Calling the long-click listener on row 0 opens that device's popup.
		list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(0), 0, 0);
		PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
		shadowOf(popup).getOnMenuItemClickListener().onMenuItemClick(popup.getMenu().findItem(menuItemId));
	}

	@Test
	public void startListsStoredDevicesByNameAndShowsAboutOnce() {
		devicePrefs().edit().putString("a", "{\"P_DEVICE_NAME\":\"Living room\"}")
				.putString("b", "{\"P_DEVICE_NAME\":\"bedroom\"}").commit();
		MainActivity activity = start();
		ListView list = deviceList(activity);
		assertEquals(2, list.getAdapter().getCount());
		// "bedroom" comes before "Living room" although 'L' precedes 'b' by character code, so the
		// list is sorted ignoring case.
		assertEquals("bedroom", list.getAdapter().getItem(0).toString());
		assertEquals("Living room", list.getAdapter().getItem(1).toString());

		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertTrue(((TextView) about.findViewById(R.id.aboutTextView)).getText().toString().contains("1.0"));
		about.findViewById(R.id.aboutOKButton).performClick();
		assertFalse(about.isShowing());

		start();
		// The latest dialog is still the first start's About dialog, so the second start shows no
		// About.
		assertEquals(about, ShadowDialog.getLatestDialog());
	}

	@Test
	public void addDeviceStoresItUnderNewIdWithEncodedPassword() {
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_add_device);
		fillAndConfirm("Box", "secret");

		Map<String, ?> stored = devicePrefs().getAll();
		assertEquals(1, stored.size());
		String id = stored.keySet().iterator().next();
		String json = (String) stored.get(id);
		assertFalse(id.isEmpty());
		// The stored JSON must not hold the plain password. STBDevice still reads it back as
		// "secret", and the telnet port as 23.
		assertFalse(json.contains("secret"));
		STBDevice device = new STBDevice(json, id);
		assertEquals("Box", device.getName());
		assertEquals("secret", device.getStringFromPref("P_TELNET_PASSWORD"));
		assertEquals(23, device.getIntFromPref("P_TELNET_PORT"));
		assertEquals("Box", deviceList(activity).getAdapter().getItem(0).toString());
	}

	@Test
	public void addDeviceRefusesUsedOrEmptyName() {
		devicePrefs().edit().putString("a", "{\"P_DEVICE_NAME\":\"Box\"}").commit();
		MainActivity activity = start();
		shadowOf(activity).clickMenuItem(R.id.menu_add_device);
		// "BOX" is refused because "Box" exists, so the name check ignores case. The empty name is
		// refused next, and neither attempt adds an entry.
		fillAndConfirm("BOX", "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.msg_already_exists)));

		shadowOf(activity).clickMenuItem(R.id.menu_add_device);
		fillAndConfirm("", "");
		assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getString(R.string.msg_name_empty)));
		assertEquals(1, devicePrefs().getAll().size());
	}

	@Test
	public void editDeviceKeepsItsId() {
		devicePrefs().edit().putString("a", "{\"P_DEVICE_NAME\":\"Box\"}").commit();
		MainActivity activity = start();
		longClickAndChoose(activity, R.id.menu_edit_device);
		// The name stays the same: a device may keep its own name.
		fillAndConfirm("Box", "pw");

		Map<String, ?> stored = devicePrefs().getAll();
		assertEquals(1, stored.size());
		STBDevice device = new STBDevice((String) stored.get("a"), "a");
		// The entry stays under key "a". The dialog's password field is stored as
		// P_FTP_CLIENT_PASSWORD here and read as P_TELNET_PASSWORD in the add test.
		assertEquals("127.0.0.1", device.getStringFromPref("P_STB_IP_ADDRESS"));
		assertEquals("pw", device.getStringFromPref("P_FTP_CLIENT_PASSWORD"));
	}

	@Test
	public void editDeviceWithAnUnreadablePortChangesNothing() {
		devicePrefs().edit().putString("a", "{\"P_DEVICE_NAME\":\"Box\"}").commit();
		MainActivity activity = start();
		longClickAndChoose(activity, R.id.menu_edit_device);
		((EditText) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.telnetPortEdit)).setText("");
		fillAndConfirm("New", "pw");

		assertEquals("Box", deviceList(activity).getAdapter().getItem(0).toString());
		// An empty telnet port aborts the save: the list and the stored JSON stay as seeded,
		// despite the new name.
		assertEquals("{\"P_DEVICE_NAME\":\"Box\"}", devicePrefs().getString("a", null));
	}

	@Test
	public void removeDeviceAfterYes() {
		devicePrefs().edit().putString("a", "{\"P_DEVICE_NAME\":\"Box\"}").commit();
		MainActivity activity = start();
		longClickAndChoose(activity, R.id.menu_remove_device);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(devicePrefs().getAll().isEmpty());
		assertEquals(0, deviceList(activity).getAdapter().getCount());
	}

	@Test
	public void uncaughtExceptionIsWrittenAsStacktraceFile() throws Exception {
		// Android always has a default handler for ExceptionHandler to chain to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> { });
		start();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("crash for the log");
		});
		crashing.start();
		// The handler runs on the crashing thread before it ends, so join waits for it to finish
		// writing.
		crashing.join();

		boolean logged = false;
		// listFiles returns null if the twmanager folder does not exist, which makes the loop
		// throw. Any .stacktrace file holding the message counts.
		for (File log : new File(Environment.getExternalStorageDirectory(), "twmanager").listFiles()) {
			logged |= log.getName().endsWith(".stacktrace")
					&& new String(Files.readAllBytes(log.toPath())).contains("crash for the log");
		}
		assertTrue(logged);
	}
}
