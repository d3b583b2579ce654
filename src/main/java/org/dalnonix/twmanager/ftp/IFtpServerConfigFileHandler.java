package org.dalnonix.twmanager.ftp;

import java.io.File;
import java.io.IOException;
import java.util.Properties;

/**
 * Access to the FTP server's user properties file.
 */
public interface IFtpServerConfigFileHandler {

    /**
     * Bare file name; the file's directory comes from getUserConfigFile in implementations.
     */
    public static final String USER_CONFIG_FILE_NAME = "users.properties";

    /**
     * Checks the user config file and create with default settings
     * if needed.
     * @return The current (and perhaps updated) user config file.
     * @throws IOException If the user config file cannot be accessed.
     */
    public abstract Properties getDefaultUserConfigFile() throws IOException;

    /**
     * @return The user config file.
     */
    public abstract File getUserConfigFile();

}
