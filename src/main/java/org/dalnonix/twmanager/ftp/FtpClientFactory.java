package org.dalnonix.twmanager.ftp;

import java.io.IOException;
import java.io.PrintWriter;

import org.apache.commons.net.PrintCommandListener;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.FtpConfig;

/**
 * A factory to create properly configured FTPClient instances.
 * @see org.apache.commons.net.ftp.FTPClient
 */
public class FtpClientFactory {

    /**
     * Buffer sizes in bytes; nothing in this class applies them to the client.
     */
    private static final int RX_BUFFER_SIZE = 1024;
    private static final int TX_BUFFER_SIZE = 1024;

    private FtpClientFactory() {
        // Empty constructor to prevent instantiating the class.
    }

    /**
     * @return A fresh connected and logged in instance of FTPClient.
     * @throws InterruptedException If the client cannot be created for
     * any reason.
     */
    public static FTPClient createFtpClient() throws InterruptedException {
        FTPClient ftpClient = new FTPClient();
        try {
            FtpConfig ftpConfig = ConfigManager.getInstance().getFtpClientConfig();
            // Seconds between NOOPs on the control connection during long transfers. It is a
            // client setting, so it can be set before connect.
            ftpClient.setControlKeepAliveTimeout(60); // seconds
            ftpClient.connect(ftpConfig.getServerIpAddress(), ftpConfig.getCtrlPort());
            if (!ftpClient.login(ftpConfig.getUserName(), ftpConfig.getPassword())) {
                throw new IOException("FTP login refused for " + ftpConfig.getUserName());
            }
            // Sends TYPE on the control connection, so it must come after connect.
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // Added after login, so the USER and PASS exchange is not echoed to stdout.
            ftpClient.addProtocolCommandListener(new PrintCommandListener(
                    new PrintWriter(System.out)));
           // Passive mode only affects later data connections, so setting it last is enough.
           ftpClient.enterLocalPassiveMode();
            return ftpClient;
        } catch (IOException e) {
            // A client that is not ready is closed, not handed out.
            if (ftpClient.isConnected()) {
                try {
                    ftpClient.disconnect();
                } catch (IOException ignored) {
                    // the login or setup failure below is the one to report
                }
            }
            throw new InterruptedException(e.getMessage());
        }
    }

}
