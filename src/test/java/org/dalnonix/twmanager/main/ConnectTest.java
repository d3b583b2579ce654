/*
 * Covers connecting to the box from the device list: refused logins, no box listening, exit,
 * listener cleanup when connection screens close, and the FTP server that runs while connected.
 * Each test uses its own BoxSession, closed afterwards. Screens come from startMain and tapDevice,
 * and results are read from toasts, finishing flags and the box's login count.
 */
package org.dalnonix.twmanager.main;

import static org.dalnonix.twmanager.BoxSession.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.cfg.PreferenceConstants;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.device.connection.STBConnectionActivity;
import org.dalnonix.twmanager.manager.ConnectionManager;
import org.dalnonix.twmanager.telnet.TelnetManager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private BoxSession session;

	@Before
	public void startBox() throws Exception {
		session = new BoxSession();
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	private static boolean toastSays(String text) {
		// Before any toast the latest text is null, which yields false here instead of throwing.
		return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
	}

	@Test
	public void wrongPasswordOrUserNameShowsTheErrorAndOpensNoScreen() throws Exception {
		for (String[] login : new String[][] {{"root", "wrong"}, {"admin", BoxSession.PASSWORD}}) {
			// Resetting keeps the first round's toast from satisfying the second round's wait.
			ShadowToast.reset();
			MainActivity main = session.startMain(login[0], login[1]);
			ListView list = (ListView) main.findViewById(R.id.devicesListView);
			list.performItemClick(list.getChildAt(0), 0, 0);
			waitUntil(() -> toastSays(main.getString(R.string.msg_cannot_connect)));
			// The pause and idle let any screen start queued after the toast happen before the
			// test asserts that none started.
			Thread.sleep(200);
			BoxSession.idle();
			assertNull(shadowOf(main).getNextStartedActivity());
		}
		assertEquals(0, session.box.logins);
	}

	@Test
	public void refusedFtpLoginShowsTheErrorOnTheRemindersTab() {
		MainActivity main = session.startMain("root", BoxSession.PASSWORD);
		ListView list = (ListView) main.findViewById(R.id.devicesListView);
		((STBDevice) list.getAdapter().getItem(0)).setStringToPref("P_FTP_CLIENT_PASSWORD", "wrong");
		Robolectric.buildActivity(STBConnectionActivity.class, BoxSession.tapDevice(main)).setup().visible();
		waitUntil(() -> toastSays("FTP login refused for root"));
	}

	@Test
	public void noBoxListeningShowsTheErrorAndClosesTheScreen() throws Exception {
		session.box.stop();
		Intent intent = BoxSession.tapDevice(session.startMain("root", BoxSession.PASSWORD));
		assertTrue(toastSays("Cannot conect to STB"));
		STBConnectionActivity screen = Robolectric.buildActivity(STBConnectionActivity.class, intent).setup().get();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void exitOnTheConnectionScreenFinishesEveryScreen() {
		MainActivity main = session.startMain("root", BoxSession.PASSWORD);
		Intent intent = BoxSession.tapDevice(main);
		STBConnectionActivity screen = Robolectric.buildActivity(STBConnectionActivity.class, intent).setup().get();
		assertEquals(Integer.valueOf(0), BoxSession.exitStatusOf(() -> shadowOf(screen).clickMenuItem(R.id.menu_exit)));
		assertTrue(main.isFinishing());
		assertTrue(screen.isFinishing());
	}

	@Test
	public void closedConnectionScreensHearNoMoreStatusEvents() throws Exception {
		Intent intent = BoxSession.tapDevice(session.startMain("root", BoxSession.PASSWORD));
		// The listeners field is declared in ConnectionManager and read from the TelnetManager
		// singleton by reflection, so the test can count registered listeners.
		Field field = ConnectionManager.class.getDeclaredField("listeners");
		field.setAccessible(true);
		List<?> listeners = (List<?>) field.get(TelnetManager.getInstance());
		int before = listeners.size();
		// Two create-and-destroy cycles must leave the count unchanged, so each screen removes its
		// listener when destroyed.
		for (int i = 0; i < 2; i++) {
			Robolectric.buildActivity(STBConnectionActivity.class, intent).setup().pause().stop().destroy();
		}
		assertEquals(before, listeners.size());
	}

	private static FTPClient login(String user) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", PreferenceConstants.DEFAULT_FTP_PORT);
		assertTrue(client.login(user, PreferenceConstants.DEFAULT_FTP_PASSWORD));
		client.setFileType(FTP.BINARY_FILE_TYPE);
		// Binary type and local passive mode make the client open the data connections itself.
		client.enterLocalPassiveMode();
		return client;
	}

	@Test
	public void ftpServerRunsForTheBoxWhileConnected() throws Exception {
		MainActivity main = session.startMain("root", BoxSession.PASSWORD);
		BoxSession.tapDevice(main);

		FTPClient stranger = new FTPClient();
		stranger.connect("127.0.0.1", PreferenceConstants.DEFAULT_FTP_PORT);
		assertFalse(stranger.login(PreferenceConstants.DEFAULT_FTP_USER, "<ftp-password>"));
		stranger.disconnect();
		FTPClient admin = login(PreferenceConstants.DEFAULT_FTP_USER);
		// Files stored by the default user land in the main screen's cache folder.
		assertTrue(admin.storeFile("/from-box.bin", new ByteArrayInputStream(new byte[] {1, 2, 3})));
		admin.disconnect();
		assertEquals(3, new File(main.getCacheDir(), "from-box.bin").length());

		Path home = Files.createTempDirectory("copy");
		Files.write(home.resolve("to-box.bin"), new byte[] {4, 5});
		// The copy user's home is set before its login, so to-box.bin is read from this temporary
		// folder.
		FtpServerManager.getInstance().setCopyUserHomeDir(home.toString());
		FTPClient copy = login(FtpConfig.COPY_USER);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(copy.retrieveFile("to-box.bin", got));
		copy.disconnect();
		assertEquals(2, got.size());

		new STBDevice("{}", "").disconnect();
		// After the disconnect the FTP port must refuse connections. fail throws an
		// AssertionError, which the IOException catch does not swallow.
		try (Socket socket = new Socket("127.0.0.1", PreferenceConstants.DEFAULT_FTP_PORT)) {
			fail("the FTP port is still open");
		} catch (IOException closed) {
			// expected
		}
	}
}
