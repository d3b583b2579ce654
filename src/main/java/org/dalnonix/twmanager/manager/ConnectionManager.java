/*
 * Base for managers that run a connection and report whether it is started or stopped. Subclasses
 * supply start and stop and call setStatus; listeners hear only of real changes, each getting the
 * new status and the STB address read from the telnet configuration.
 */
package org.dalnonix.twmanager.manager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalnonix.twmanager.cfg.ConfigManager;
import org.dalnonix.twmanager.cfg.TelnetConfig;

public abstract class ConnectionManager {
    /**
     * A synchronized list, so listeners can be added or removed from other threads.
     */
    private List<IStatusChangeListener> listeners = Collections.synchronizedList(new ArrayList<IStatusChangeListener>());

    private ManagerStatus status;

    public ConnectionManager() {
        status = ManagerStatus.STOPPED;
    }

    public void addStatusChangeListener(IStatusChangeListener listener) {
        listeners.add(listener);
    }

    public void removeStatusChangeListener(IStatusChangeListener listener) {
        listeners.remove(listener);
    }

    protected void setStatus(ManagerStatus status) {
        ManagerStatus savedStatus = this.status;
        this.status = status;

        // Setting the status it already has, for example STOPPED right after construction,
        // notifies no one.
        if (savedStatus != status) {
            fireListeners();
        }
    }

    protected void fireListeners() {
        // A copy, so listeners may be added or removed while it runs.
        for (IStatusChangeListener listener : new ArrayList<IStatusChangeListener>(listeners)) {
            // A new event is built for each listener, and the address is read again for each one.
            listener.statusChanged(new StatusChangeEvent(status, getStbIpAddress()));
        }
    }

    protected String getStbIpAddress() {
        TelnetConfig cfg = ConfigManager.getInstance().getTelnetConfiguration();
        return cfg.getStbIpAddress();
    }

    public abstract void start() throws InterruptedException;

    public abstract void stop() throws InterruptedException;

    /**
     * stop always runs before start; if stop throws, start is skipped.
     */
    public void refresh() throws InterruptedException {
        stop();
        start();
    }

}
