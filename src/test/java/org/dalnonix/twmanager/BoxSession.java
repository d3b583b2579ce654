package org.dalnonix.twmanager;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.Permission;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.device.connection.STBConnectionActivity;
import org.dalnonix.twmanager.main.MainActivity;
import org.dalnonix.twmanager.processors.ReminderManager;
import org.dalnonix.twmanager.stubs.BoxStandIn;
import org.dalnonix.twmanager.telnet.TelnetManager;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: the box stand-in on a copy of stubs/box, a device pointing at it, and the app
 * started and connected to it as a user would.
 */
public class BoxSession {
	public static final String PASSWORD = "secret";
	public final Path folder;
	public final BoxStandIn box;
	public final int telnetPort;
	public final int ftpPort;

	public BoxSession() throws Exception {
		folder = Files.createTempDirectory("box");
		Path sample = Paths.get("stubs/box");
		try (Stream<Path> files = Files.walk(sample)) {
			for (Path p : (Iterable<Path>) files::iterator) {
				Files.copy(p, folder.resolve(sample.relativize(p).toString()), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
			}
		}
		box = new BoxStandIn(folder.toString(), 0, 0, PASSWORD);
		telnetPort = box.telnetPort;
		ftpPort = box.ftpPort;
	}

	public File boxFile(String relativePath) {
		return folder.resolve("root/rootfs_frequently_rw/flash_files/" + relativePath).toFile();
	}

	/**
	 * Stores a device for the stand-in with the given login and starts MainActivity, with the
	 * reminder list empty as in a fresh app: the previous test's reminders would pass for loaded.
	 */
	public MainActivity startMain(String user, String password) {
		ReminderManager.INSTANCE.clear();
		STBDevice device = new STBDevice("{}", "box");
		device.setName("Box");
		device.setStringToPref("P_STB_IP_ADDRESS", "127.0.0.1");
		device.setStringToPref("P_TELNET_USER", user);
		device.setStringToPref("P_FTP_CLIENT_USER", "root");
		device.setStringToPref("P_TELNET_PASSWORD", password);
		device.setStringToPref("P_FTP_CLIENT_PASSWORD", password);
		device.setIntToPref("P_TELNET_PORT", telnetPort);
		device.setIntToPref("P_FTP_CLIENT_CTRL_PORT", ftpPort);
		RuntimeEnvironment.getApplication().getSharedPreferences("STB_DEVICES", Context.MODE_PRIVATE).edit()
				.putString(device.getId(), device.toJSONString()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		idle();
		return main;
	}

	/** Taps the device; returns the intent of the screen that the app then opens. */
	public static Intent tapDevice(MainActivity main) {
		ListView list = (ListView) main.findViewById(R.id.devicesListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> shadowOf(main).peekNextStartedActivity() != null);
		return shadowOf(main).getNextStartedActivity();
	}

	/** Connects as the user does and opens the connection screen on its Reminders tab. */
	public STBConnectionActivity connect() {
		Intent intent = tapDevice(startMain("root", PASSWORD));
		return Robolectric.buildActivity(STBConnectionActivity.class, intent).setup().visible().get();
	}

	public void close() throws IOException {
		TelnetManager.getInstance().stop();
		FtpServerManager.getInstance().stop();
		box.stop();
	}

	/** Runs the action with System.exit refused; returns the status that it exited with, or null. */
	public static Integer exitStatusOf(Runnable action) {
		Integer[] status = {null};
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkPermission(Permission permission) {
			}

			@Override
			public void checkPermission(Permission permission, Object context) {
			}

			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit refused");
			}
		});
		try {
			action.run();
		} catch (SecurityException refused) {
			// the exit that the action asked for
		} finally {
			System.setSecurityManager(before);
		}
		return status[0];
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until the condition holds; fails after 60 s. */
	public static void waitUntil(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 60000;
		while (true) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("condition not met in time");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}
