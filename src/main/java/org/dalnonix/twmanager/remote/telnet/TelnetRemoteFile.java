/*
 * Represents a single file on the set-top box and moves it between box and PC through the PC's FTP
 * server, driving the box's ftpput and ftpget tools over the telnet session. downloadToTemp()
 * pushes the file into the PC's temporary download folder and polls until it appears. downloadTo()
 * builds on it by renaming that temp copy into a target folder, and replaceFromTemp() pulls a file
 * back and swaps it in. Each transfer first returns to the base directory with cdRoot() and then
 * changes into the parent directory.
 */
package org.dalnonix.twmanager.remote.telnet;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteFile;
import org.dalnonix.twmanager.telnet.TelnetManager;

class TelnetRemoteFile extends TelnetRemoteResource implements IRemoteFile {

    /**
     * Parent directory path for files created without a parent object; read only when getParent()
     * is null.
     */
    private String parentPath;

    public TelnetRemoteFile(IRemoteDirectory parent, String name) {
        super(parent, name);
    }

    public TelnetRemoteFile(String parentPath, String name) {
        super(name);
        this.parentPath = parentPath;
    }

    @Override
    public void downloadToTemp(IProgressMonitor monitor) throws InterruptedException {
        monitor.subTask(getName());
        FtpConfig ftpInfo = FtpServerManager.getInstance().getConnectionInfo();
        cdRoot();
        if (getParentPath() != null) {
            TelnetManager.getInstance().sendAndWaitFor("cd /" + shellArgument(getParentPath()), "#");
        }

        StringBuffer cmd = new StringBuffer();
        // ftpput takes the host, then the name on the FTP server, then the local name on the box.
        // Here the file goes from the current box directory to the FTP root under the same name.
        cmd.append("ftpput"); //$NON-NLS-1$
        cmd.append(" -u "); //$NON-NLS-1$
        cmd.append(ftpInfo.getUserName());
        cmd.append(" -p ");
        cmd.append(ftpInfo.getPassword());
        cmd.append(" -P ");
        cmd.append(ftpInfo.getCtrlPort());
        cmd.append(" ");
        cmd.append(ftpInfo.getServerIpAddress());
        cmd.append(" ");
        // remote:
        cmd.append("/");
        cmd.append(shellArgument(getName()));
        cmd.append(" ");
        // local:
        cmd.append(shellArgument(getName()));
        String result = TelnetManager.getInstance().sendAndWaitFor(cmd.toString(), "#");
        System.out.println(result);

        // wait up to about ten seconds for the file to arrive in the temp folder
        File tgtFile = new File(getTmpFilePath());
        int i = 0;
        // Polls once a second and breaks once i exceeds 10, so it gives up after eleven sleeps. It
        // returns normally even if the file never appeared.
        while (!tgtFile.exists()) {
            Thread.sleep(1000);
            i++;
            if (i > 10) {
                break;
            }
        }
    }

    private String getParentPath() {
        // Prefers the parent object's path and falls back to the path given to the second
        // constructor.
        return getParent() == null ? parentPath : getParent().getPath();
    }

    private static String shellArgument(String value) {
        if (value == null || value.isEmpty()) {
            return String.valueOf(value);
        }
        return "'" + value.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    public void downloadTo(IProgressMonitor monitor, String targetDir) throws IOException, InterruptedException {
        downloadToTemp(monitor);
        File childFile = new File(getTmpFilePath());
        // targetDir is joined to the name by plain concatenation, so it must end with a separator,
        // e.g. "C:/out/" plus "a.ts". A failed rename leaves the temp copy in place and raises
        // IOException.
        if (!childFile.renameTo(new File(targetDir + getName()))) {
            throw new IOException("Cannot move " + childFile + " to " + targetDir);
        }
    }

    @Override
    public String getTmpFilePath() {
        // Same concatenation rule: the configured temp folder must end with a separator.
        return ConfigManager.getInstance().getTmpDownloadFolder() + getName();
    }

    @Override
    public File getTmpFile() {
        return new File(getTmpFilePath());
    }

    @Override
    public void replaceFromTemp(String fileNameInTemp) throws InterruptedException {
        FtpConfig ftpInfo = FtpServerManager.getInstance().getConnectionInfo();
        cdRoot();
        if (getParentPath() != null) {
            TelnetManager.getInstance().sendAndWaitFor("cd /" + shellArgument(getParentPath()), "#");
        }
        // The replacement is fetched beside the current copy and takes its place only once fetched.
        String fetched = getName() + ".new";
        // Clears any leftover ".new" file from an earlier call before fetching.
        TelnetManager.getInstance().sendAndWaitFor("rm -f " + shellArgument(fetched), "#");

        StringBuffer cmd = new StringBuffer();
        cmd.append("ftpget"); //$NON-NLS-1$
        cmd.append(" -u "); //$NON-NLS-1$
        cmd.append(ftpInfo.getUserName());
        cmd.append(" -p ");
        cmd.append(ftpInfo.getPassword());
        cmd.append(" -P ");
        cmd.append(ftpInfo.getCtrlPort());
        cmd.append(" ");
        cmd.append(ftpInfo.getServerIpAddress());
        cmd.append(" ");
        // local:
        cmd.append(shellArgument(fetched));
        cmd.append(" ");
        // remote:
        cmd.append(shellArgument(fileNameInTemp));
        // && runs mv only if ftpget exits successfully, so a failed fetch leaves the existing file
        // untouched. For a file "settings", the fetch goes to "settings.new", which is then
        // renamed over "settings".
        cmd.append(" && mv -f ");
        cmd.append(shellArgument(fetched));
        cmd.append(" ");
        cmd.append(shellArgument(getName()));
        String result = TelnetManager.getInstance().sendAndWaitFor(cmd.toString(), "#");
        System.out.println(result);
    }

}
