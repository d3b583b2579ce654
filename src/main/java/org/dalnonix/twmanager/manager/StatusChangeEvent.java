package org.dalnonix.twmanager.manager;

/**
 * Event dispatched when a connection manager status changes.
 */
public class StatusChangeEvent {

    /** New status of the manager */
    public final ManagerStatus newStatus;

    /**
     * Holds STB IP address, connected to server
     */
    public final String stbIpAddress;

    /**
     * @param newStatus The new status of the manager
     * @param stbIpAddress The STB IP address
     */
    public StatusChangeEvent(ManagerStatus newStatus, String stbIpAddress) {
        // Both values are stored as given, with no null check. The final fields keep the event
        // unchanged after dispatch.
        this.newStatus = newStatus;
        this.stbIpAddress = stbIpAddress;
    }

}
