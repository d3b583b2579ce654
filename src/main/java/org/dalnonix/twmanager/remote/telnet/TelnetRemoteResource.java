package org.dalnonix.twmanager.remote.telnet;

import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.RemoteResource;
import org.dalnonix.twmanager.telnet.TelnetManager;

public abstract class TelnetRemoteResource extends RemoteResource {

    protected TelnetRemoteResource(String name) {
        super(name);
    }

    protected TelnetRemoteResource(IRemoteDirectory parent, String name) {
        super(parent, name);
    }

    @Override
    public void cdRoot() throws InterruptedException {
        // Returns the shell to a fixed directory, the same one the login sequence ends in with "cd
        // ..". Relative cd and ls paths depend on this.
        TelnetManager.getInstance().sendAndWaitFor("cd -PL", "#"); //$NON-NLS-1$ //$NON-NLS-2$
        TelnetManager.getInstance().sendAndWaitFor("cd ..", "#"); //$NON-NLS-1$ //$NON-NLS-2$

    }

    @Override
    public void delete() throws InterruptedException {
        // The recursive flag lets the same command remove both files and directories. The path is
        // relative to the directory that cdRoot() returns to.
        cdRoot();
        TelnetManager.getInstance().sendAndWaitFor("rm -rf " + shellArgument(getPath()), "#"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String shellArgument(String value) {
        if (value == null || value.isEmpty()) {
            return String.valueOf(value);
        }
        return "'" + value.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

}
