/*
 * Presents a directory on the set-top box, reached over the telnet session. It lists the directory
 * with ls, creates subdirectories with mkdir, and uploads PC files by having the box pull them
 * from the PC's FTP server with ftpget. Every shell command goes through the TelnetManager
 * singleton. The shell keeps its working directory between commands, so each method first returns
 * to the base directory via cdRoot() and then changes into this directory's path. Listings are
 * cached until refresh().
 */
package org.dalnonix.twmanager.remote.telnet;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.ftpserver.ftplet.FtpException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.dalnonix.twmanager.cfg.FtpConfig;
import org.dalnonix.twmanager.core.FtpServerManager;
import org.dalnonix.twmanager.remote.IRemoteDirectory;
import org.dalnonix.twmanager.remote.IRemoteResource;
import org.dalnonix.twmanager.remote.RemoteDirectoryUtils;
import org.dalnonix.twmanager.telnet.TelnetManager;

class TelnetRemoteDirectory extends TelnetRemoteResource implements IRemoteDirectory {

    /**
     * Cached listing. Null means it has not been read yet or was cleared by refresh(), so the next
     * getChildren() queries the box again.
     */
    private List<IRemoteResource> children;
    /**
     * Absolute path given at construction; when set, it replaces the path derived from the parent
     * chain.
     */
    private String fixedPath;

    /**
     * Root directory, with an empty name and no parent.
     */
    public TelnetRemoteDirectory() {
        super(""); //$NON-NLS-1$
    }

    public TelnetRemoteDirectory(String fixedPath) {
        super(""); //$NON-NLS-1$
        this.fixedPath = fixedPath;
    }

    public TelnetRemoteDirectory(IRemoteDirectory parent, String name) {
        super(parent, name);
    }

    @Override
    public String getPath() {
        return fixedPath == null ? super.getPath() : fixedPath;
    }

    @Override
    public List<IRemoteResource> getChildren() throws InterruptedException {
        if (children == null) {
            List<IRemoteResource> listed = new ArrayList<IRemoteResource>();
            cdRoot();
            // send ls command
            String result = TelnetManager.getInstance().sendAndWaitFor("ls -1 -p " + shellArgument(getPath()), "#");
            String[] entries = result.split("\r\n");
            for (int i = 0; i < entries.length; i++) {
                // The first line of the reply is skipped and never treated as an entry.
                if (i == 0)
                    continue;
                String entry = entries[i];
                // A line starting with "#" is the shell prompt after the listing, so reading stops
                // there.
                if (entry.startsWith("#")) {
                    break;
                }
                // For example "logs/" becomes a directory named "logs", while "a.ts" becomes a
                // file named "a.ts".
                if (entry.endsWith("/")) {
                    listed.add(new TelnetRemoteDirectory(this, entry.substring(0, entry.length() - 1)));
                } else {
                    listed.add(new TelnetRemoteFile(this, entry));
                }
            }
            // Kept only once the whole listing is read, so a failed one is tried again.
            children = listed;
            System.out.println("Got " + result);
        }
        return children;
    }

    @Override
    public void downloadTo(IProgressMonitor monitor, String targetDir) throws IOException, InterruptedException {
        RemoteDirectoryUtils.downloadTo(this, targetDir, monitor);
    }

    @Override
    public void upload(IProgressMonitor monitor, String srcFilePathOnPc) throws InterruptedException, FtpException {
        monitor.subTask(srcFilePathOnPc);
        File fileToUpload = new File(srcFilePathOnPc);
        // Directories are handed to RemoteDirectoryUtils.uploadDirectory; single files are fetched
        // directly in the branch below.
        if (fileToUpload.isDirectory()) {
            RemoteDirectoryUtils.uploadDirectory(this, fileToUpload, monitor);
        } else {
            if (monitor.isCanceled()) {
                throw new InterruptedException("Upload aborted");
            }
            // Points the FTP copy user's home at the file's local folder, so the bare file name
            // used in the ftpget command resolves on the PC side.
            FtpServerManager.getInstance().setCopyUserHomeDir(fileToUpload.getParent());
            FtpConfig ftpInfo = FtpServerManager.getInstance().getConnectionInfo();
            cdRoot();
            if (getPath() != null) {
                // The leading "/" joins the quoted path into one absolute shell word, e.g.
                // /'media/hdd'.
                TelnetManager.getInstance().sendAndWaitFor("cd /" + shellArgument(getPath()), "#");
            }
            // Removes any existing copy with the same name before the fetch.
            TelnetManager.getInstance().sendAndWaitFor("rm -f " + shellArgument(fileToUpload.getName()), "#");
            StringBuffer cmd = new StringBuffer();
            // ftpget takes the host, then the local name on the box, then the name on the FTP
            // server. Both are the file's bare name, so the file lands in the current directory
            // under the same name.
            cmd.append("ftpget"); //$NON-NLS-1$
            cmd.append(" -u "); //$NON-NLS-1$
            cmd.append(FtpConfig.COPY_USER);
            cmd.append(" -p ");
            cmd.append(ftpInfo.getPassword());
            cmd.append(" -P ");
            cmd.append(ftpInfo.getCtrlPort());
            cmd.append(" ");
            cmd.append(ftpInfo.getServerIpAddress());
            cmd.append(" ");
            cmd.append(shellArgument(fileToUpload.getName()));
            cmd.append(" ");
            cmd.append(shellArgument(fileToUpload.getName()));
            String result = TelnetManager.getInstance().sendAndWaitFor(cmd.toString(), "#");
            System.out.println(result);
        }

    }

    @Override
    public void refresh() {
        children = null;
    }

    @Override
    public void makeSubDir(String subDirName) throws InterruptedException {
        cdRoot();
        // Unlike upload(), this cd has no leading "/", so the path is taken relative to the
        // directory cdRoot() leaves.
        TelnetManager.getInstance().sendAndWaitFor("cd " + shellArgument(getPath()), "#"); //$NON-NLS-1$ //$NON-NLS-2$
        TelnetManager.getInstance().sendAndWaitFor("mkdir " + shellArgument(subDirName), "#"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    private static String shellArgument(String value) {
        // Wraps the value in single quotes so the shell takes it as one word without expansion;
        // each embedded quote becomes '\'' so O'Brien turns into 'O'\''Brien'. Null yields the
        // text "null" and an empty value is returned unquoted.
        if (value == null || value.isEmpty()) {
            return String.valueOf(value);
        }
        return "'" + value.replace("'", "'\\''") + "'"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
    }

    @Override
    public IRemoteResource findChild(String childName) {
        return RemoteDirectoryUtils.findChild(this, childName);
    }

}
