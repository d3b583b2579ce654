package org.dalnonix.twmanager.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.cfg.PreferenceConstants;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.main.MainActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FtpServerManagerTest {
	private BoxSession session;

	@Before
	public void startBox() throws Exception {
		session = new BoxSession();
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	private static FTPClient login(String user) throws IOException {
		FTPClient client = new FTPClient();
		client.connect("127.0.0.1", PreferenceConstants.DEFAULT_FTP_PORT);
		assertTrue(client.login(user, PreferenceConstants.DEFAULT_FTP_PASSWORD));
		client.setFileType(FTP.BINARY_FILE_TYPE);
		client.enterLocalPassiveMode();
		return client;
	}

	@Test
	public void serverRunsForTheBoxWhileConnected() throws Exception {
		MainActivity main = session.startMain(BoxSession.PASSWORD);
		BoxSession.tapDevice(main);

		FTPClient admin = login(PreferenceConstants.DEFAULT_FTP_USER);
		assertTrue(admin.storeFile("/from-box.bin", new ByteArrayInputStream(new byte[] {1, 2, 3})));
		admin.disconnect();
		assertEquals(3, new File(main.getCacheDir(), "from-box.bin").length());

		Path home = Files.createTempDirectory("copy");
		Files.write(home.resolve("to-box.bin"), new byte[] {4, 5});
		FtpServerManager.getInstance().setCopyUserHomeDir(home.toString());
		FTPClient copy = login(FtpConfig.COPY_USER);
		ByteArrayOutputStream got = new ByteArrayOutputStream();
		assertTrue(copy.retrieveFile("to-box.bin", got));
		copy.disconnect();
		assertEquals(2, got.size());

		new STBDevice("{}", "").disconnect();
		try (Socket socket = new Socket("127.0.0.1", PreferenceConstants.DEFAULT_FTP_PORT)) {
			fail("the FTP port is still open");
		} catch (IOException closed) {
			// expected
		}
	}
}
