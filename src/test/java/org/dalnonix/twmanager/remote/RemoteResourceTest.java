package org.dalnonix.twmanager.remote;

import static org.junit.Assert.assertEquals;

import org.dalnonix.twmanager.remote.ftp.FtpRemoteFileFactory;
import org.junit.Test;

public class RemoteResourceTest {

	@Test
	public void pathJoinsTheParentsWithOneSlash() {
		IRemoteFileFactory factory = new FtpRemoteFileFactory();
		IRemoteDirectory dir = factory.createRemoteDirectory("/root/dir");
		assertEquals("/root/dir/a.bin", factory.createRemoteFile(dir, "a.bin").getPath());
		IRemoteDirectory sub = factory.createRemoteDirectory(factory.getRootDir(), "mnt");
		assertEquals("/mnt", sub.getPath());
		assertEquals("/mnt/sda1", factory.createRemoteDirectory(sub, "sda1").getPath());
		assertEquals("/root", factory.createRemoteDirectory(factory.createRemoteDirectory("/"), "/root").getPath());
		assertEquals("a.bin", factory.createRemoteFile("/root", "a.bin").getPath());
	}
}
