/*
 * Checks STBDevice settings kept as JSON and STBDeviceManager's name check: plain values and ports
 * round-trip, passwords are stored encoded, unset keys read as empty or zero, and text that is not
 * JSON leaves a device whose writes have no effect.
 */
package org.dalnonix.twmanager.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.dalnonix.twmanager.main.MainActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class STBDeviceTest {

	@Test
	public void settingsJsonKeepsPlainValuesAndEncodesPasswords() throws Exception {
		STBDevice device = new STBDevice("{}", "");
		device.setStringToPref("P_TELNET_USER", "root");
		device.setStringToPref("P_TELNET_PASSWORD", "secret");
		device.setIntToPref("P_TELNET_PORT", 2323);

		JSONObject stored = new JSONObject(device.toJSONString());
		assertEquals("root", stored.getString("P_TELNET_USER"));
		// The stored JSON holds the password only in encoded form, while the getter gives back the
		// plain text.
		assertFalse(stored.getString("P_TELNET_PASSWORD").contains("secret"));
		assertEquals("secret", device.getStringFromPref("P_TELNET_PASSWORD"));
		assertEquals(2323, device.getIntFromPref("P_TELNET_PORT"));
		// An int setting can also be read as its decimal string; keys never set read as empty or
		// 0.
		assertEquals("2323", device.getStringFromPref("P_TELNET_PORT"));
		assertEquals("", device.getStringFromPref("P_STB_IP_ADDRESS"));
		assertEquals(0, device.getIntFromPref("P_FTP_CLIENT_CTRL_PORT"));
	}

	@Test
	public void unparsableSettingsGiveDefaultsAndStayUnchanged() {
		STBDevice device = new STBDevice("not json", "x");
		device.setName("Box");
		assertEquals("", device.getName());
		assertEquals(0, device.getIntFromPref("P_TELNET_PORT"));
		assertEquals("{}", device.toJSONString());
	}

	@Test
	public void nameCheckIgnoresCaseAndTheDeviceItself() {
		Robolectric.buildActivity(MainActivity.class).setup();
		STBDevice box = new STBDevice("{\"P_DEVICE_NAME\":\"Box\"}", "");
		STBDeviceManager.getInstance().save(box);

		// Another device may not take a saved name in any letter case, but the saved device may
		// keep its own, and a new name is free.
		assertFalse(STBDeviceManager.getInstance().isUnique(new STBDevice("{}", ""), "bOX"));
		assertTrue(STBDeviceManager.getInstance().isUnique(box, "BOX"));
		assertTrue(STBDeviceManager.getInstance().isUnique(new STBDevice("{}", ""), "Box 2"));
	}
}
