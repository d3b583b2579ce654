/*
 * Checks how the FTP remote file factory builds paths, then drives a full app session against the
 * box's FTP server. A failed login must not be cached, and the test lists, makes a folder, uploads
 * and deletes.
 */
package org.dalnonix.twmanager.remote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import android.widget.ListView;

import java.nio.file.Files;
import java.nio.file.Path;

import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.device.STBDevice;
import org.dalnonix.twmanager.main.MainActivity;
import org.dalnonix.twmanager.remote.ftp.FtpRemoteFileFactory;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteResourceTest {

	@Test
	public void pathJoinsTheParentsWithOneSlash() {
		IRemoteFileFactory factory = new FtpRemoteFileFactory();
		IRemoteDirectory dir = factory.createRemoteDirectory("/root/dir");
		assertEquals("/root/dir/a.bin", factory.createRemoteFile(dir, "a.bin").getPath());
		// A child of the root directory gets a single leading slash, "/mnt".
		IRemoteDirectory sub = factory.createRemoteDirectory(factory.getRootDir(), "mnt");
		assertEquals("/mnt", sub.getPath());
		assertEquals("/mnt/sda1", factory.createRemoteDirectory(sub, "sda1").getPath());
		// A child name that already starts with a slash is not given a second one.
		assertEquals("/root", factory.createRemoteDirectory(factory.createRemoteDirectory("/"), "/root").getPath());
		// The overload that takes the parent as a string gives the bare name as its path.
		assertEquals("a.bin", factory.createRemoteFile("/root", "a.bin").getPath());
	}

	@Test
	public void ftpDirectoryListsMakesUploadsAndDeletesUnderItsOwnPath() throws Exception {
		BoxSession session = new BoxSession();
		try {
			// Logs into the box session as root with the session's password.
			MainActivity main = session.startMain("root", BoxSession.PASSWORD);
			// The first entry in the device list is the device whose preferences the test changes
			// below.
			STBDevice device = (STBDevice) ((ListView) main.findViewById(R.id.devicesListView)).getAdapter().getItem(0);
			BoxSession.tapDevice(main);
			IRemoteDirectory flash = RemoteFileFactory.getInstance().createRemoteDirectory("/root/rootfs_frequently_rw/flash_files");

			// a listing that failed is read again on the next call
			device.setStringToPref("P_FTP_CLIENT_PASSWORD", "wrong");
			// The refused login shows up as an InterruptedException.
			try {
				flash.getChildren();
				fail("listed without a login");
			} catch (InterruptedException refused) {
				// expected
			}
			device.setStringToPref("P_FTP_CLIENT_PASSWORD", BoxSession.PASSWORD);
			// The same directory object lists its two entries once the password is right.
			assertEquals(2, flash.getChildren().size());

			flash.makeSubDir("my dir-1");
			// Without refresh, findChild would not see the folder that was just made.
			flash.refresh();
			IRemoteDirectory dir = (IRemoteDirectory) flash.findChild("my dir-1");
			// The space and the "!" check that such names survive the upload unchanged.
			Path file = Files.createTempDirectory("pc").resolve("a b!.bin");
			Files.write(file, new byte[] {7});
			dir.upload(new NullProgressMonitor(), file.toString());
			// The one uploaded byte appears under the new folder on the box.
			assertEquals(1, session.boxFile("my dir-1/a b!.bin").length());

			// The folder is deleted while it still holds the uploaded file.
			dir.delete();
			assertFalse(session.boxFile("my dir-1").exists());
		} finally {
			// The session is closed even when an assertion fails.
			session.close();
		}
	}
}
