package org.dalnonix.twmanager.manager;

/**
 * Enum type for connection manager statuses.
 */
public enum ManagerStatus {

    /** Status of a started manager */
    STARTED,

    /** Status of a stopped manager */
    STOPPED ;

}
