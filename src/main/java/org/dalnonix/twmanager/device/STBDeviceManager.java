/*
 * Lazily created singleton that stores devices in a private SharedPreferences file named
 * STB_DEVICES. Each entry uses the device ID as its key and the device's JSON text as its value.
 * getDevices() rebuilds a device from every entry and sorts them by name. save() gives a new
 * device a random UUID, and isUnique() scans all saved devices.
 */
package org.dalnonix.twmanager.device;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.dalnonix.twmanager.core.ActivityManager;

public class STBDeviceManager {
	private static final String STB_DEVICES = "STB_DEVICES";
	private STBDeviceManager() {
	}

	private static STBDeviceManager instance;

	/**
	 * Created on the first call; there is no synchronization.
	 */
	public static STBDeviceManager getInstance() {
		if (instance == null) {
			instance = new STBDeviceManager();
		}
		return instance;
	}

	/**
	 * Opened through the main activity held by ActivityManager, so one must be registered before
	 * any call.
	 */
	private SharedPreferences getPreferences() {
		return ActivityManager.getInstance().getMainActivity().getSharedPreferences(STB_DEVICES, Context.MODE_PRIVATE);
	}

	public List<STBDevice> getDevices() {
		List<STBDevice> devices = new ArrayList<STBDevice>();
		Map<String, ?> prefs = getPreferences().getAll();
		for(Map.Entry<String,?> entry : prefs.entrySet()) {
			// A null value becomes "", which STBDevice cannot parse, so that device reads as
			// unnamed with default settings.
			String	s = entry.getValue() != null ? entry.getValue().toString() : "";
			devices.add(new STBDevice(s, entry.getKey()));
		}
		Collections.sort(devices);
		return devices;
	}

	/**
	 * Remove a STB device.
	 */
	public void remove(STBDevice stbDevice) {
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.remove(stbDevice.getId());
		// commit() writes synchronously before returning.
		prefsEditor.commit();
	}

	/**
	 * Save a STB device.
	 */
	public void save(STBDevice stbDevice) {
		if (stbDevice.getId().isEmpty()) {	// If new then add
			stbDevice.setId(UUID.randomUUID().toString());	// Generate new unique ID
		}
		SharedPreferences prefs = getPreferences();
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(stbDevice.getId(), stbDevice.toJSONString());
		prefsEditor.commit();
	}

	public boolean isUnique(STBDevice stbDevice, String newName) {
		for(STBDevice item : getDevices()) {
			// Skipping the same ID lets a device keep its own name on edit; a new device with an
			// empty ID is compared against every saved device.
			if (!item.getId().equals(stbDevice.getId()) && item.getName().equalsIgnoreCase(newName)) {
				return false;
			}
		}
		return true;
	}
}
