/*
 * Holds one set-top box's settings as a JSON text string plus an ID. Every typed getter and setter
 * parses that string, reads or replaces a single key, and on writes serializes it back. Values
 * under keys containing PASSWORD_KEY_SUFFIX go through PswManager: encoded when stored and decoded
 * when read. Devices sort by name, ignoring case. connect() first stops the telnet and FTP
 * managers, then gives the config and FTP managers a handler built from this device, and only then
 * starts telnet and FTP.
 */
package org.dalnonix.twmanager.device;

import static org.dalnonix.twmanager.cfg.PreferenceConstants.*;

import java.io.Serializable;

import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.core.AndroidConfigHandler;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.core.PswManager;
import org.dalnonix.twmanager.telnet.TelnetManager;
import org.json.JSONException;
import org.json.JSONObject;

public class STBDevice implements Serializable, Comparable<STBDevice> {
	private static final long serialVersionUID = 8984060964571337032L;
	/**
	 * JSON object text that is the only store for every setting; each accessor reparses it, so if
	 * it does not parse, reads return defaults and writes are dropped.
	 */
	private String jsonAttributes;
	/**
	 * Key under which STBDeviceManager stores this device; an empty ID marks a device that has not
	 * been saved yet.
	 */
	private String id;
	
	public STBDevice(String jsonAttributes, String id) {
		super();
		this.jsonAttributes = jsonAttributes;
		this.id = id;
	}

	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}
	
	public String getName() {
		return getStringFromPref(P_DEVICE_NAME);
	}

	public void setName(String name) {
		setStringToPref(P_DEVICE_NAME, name);
	}
	
	@Override
	public String toString() {
		return getName();
	}

	/**
	 * Parses and reserializes, so the output is normalized JSON; text that does not parse yields
	 * "{}".
	 */
	public String toJSONString() {
		String s = "{}";
		try {
			JSONObject jsonObject = new JSONObject(jsonAttributes);
			s = jsonObject.toString();
		} catch (JSONException e) {}
		return s;
	}

	@Override
	public int compareTo(STBDevice other) {
		// Uses getName(), which gives "" when no name is stored, so unnamed devices sort ahead of
		// any named one; "abc" sorts before "Box".
		return String.CASE_INSENSITIVE_ORDER.compare(getName(), other.getName());
	}

	/**
	 * A missing key or unparseable text gives "" rather than an exception; only keys containing
	 * the password suffix are decoded.
	 */
	public String getStringFromPref(String prefKey) {
		String string;
		try {
			JSONObject jsonObject = new JSONObject(jsonAttributes);
			string = jsonObject.getString(prefKey);
			if (prefKey.contains(PASSWORD_KEY_SUFFIX)) {
				string = PswManager.getInstance().decode(string);
			}
		} catch (JSONException e) {
			string = "";
		}
		return string;
	}

	/**
	 * jsonAttributes is replaced only after the put succeeds, so a parse failure leaves the device
	 * unchanged and the value is lost.
	 */
	public void setStringToPref(String prefKey, String value) {
		try {
			JSONObject jsonObject = new JSONObject(jsonAttributes);
			jsonObject.put(prefKey, prefKey.contains(PASSWORD_KEY_SUFFIX) ? PswManager.getInstance().encode(value) : value);
			jsonAttributes = jsonObject.toString();
		} catch (JSONException e) {}
	}

	/**
	 * Returns 0 when the key is missing, not an int, or the text does not parse.
	 */
	public int getIntFromPref(String prefKey) {
		int i = 0;
		try {
			JSONObject jsonObject = new JSONObject(jsonAttributes);
			i = jsonObject.getInt(prefKey);
		} catch (JSONException e) {}
		return i;
	}

	public void setIntToPref(String prefKey, int value) {
		try {
			JSONObject jsonObject = new JSONObject(jsonAttributes);
			jsonObject.put(prefKey, value);
			jsonAttributes = jsonObject.toString();
		} catch (JSONException e) {}
	}
	
	/**
	 * Disconnect from this STB device.
	 */
	public void disconnect() {
		TelnetManager.getInstance().stop();
		FtpServerManager.getInstance().stop();
	}

	/**
	 * Connect to this STB device.
	 * 
	 * @throws InterruptedException
	 */
	public void connect() throws InterruptedException {
		// Stops any session still open before the managers are given the new handler.
		disconnect();
		AndroidConfigHandler ach = new AndroidConfigHandler(this);
	
		// Both init calls run before either start call, so the managers are given this device's
		// handler before they start.
		ConfigManager.getInstance().init(ach);
		FtpServerManager.getInstance().init(ach);
	
		TelnetManager.getInstance().start();
		FtpServerManager.getInstance().start();
	}

}
