package org.dalnonix.twmanager.manager;

/**
 * Listener for events of connection manager status changes.
 */
public interface IStatusChangeListener {

  /**
   * Method called when a connection manager changes status.
   *
   * @param event StatusChangeEvent occurred
   */
  void statusChanged(StatusChangeEvent event);

}
