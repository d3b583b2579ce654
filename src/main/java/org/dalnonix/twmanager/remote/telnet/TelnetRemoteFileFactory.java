/*
 * Creates telnet-backed file and directory objects for the generic remote-file layer, either from
 * a parent directory object or from a plain path. The root directory is offered only while the
 * telnet manager has a live client; otherwise getRootDir() returns null.
 */
package org.dalnonix.twmanager.remote.telnet;

import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.remote.IRemoteFileFactory;
import org.dalnonix.twmanager.telnet.TelnetManager;

public class TelnetRemoteFileFactory implements IRemoteFileFactory {

    @Override
    public IRemoteFile createRemoteFile(String parentPath, String name) {
        return new TelnetRemoteFile(parentPath, name);
    }

    @Override
    public IRemoteFile createRemoteFile(IRemoteDirectory parentDir, String name) {
        return new TelnetRemoteFile(parentDir, name);
    }

    @Override
    public IRemoteDirectory createRemoteDirectory(IRemoteDirectory parent, String name) {
        return new TelnetRemoteDirectory(parent, name);
    }

    @Override
    public IRemoteDirectory createRemoteDirectory(String path) {
        // The path becomes the directory's fixed path, used instead of one derived from a parent.
        return new TelnetRemoteDirectory(path);
    }

    @Override
    public IRemoteDirectory getRootDir() {
        return TelnetManager.getInstance().isConnected() ? new TelnetRemoteDirectory() : null;
    }

}
