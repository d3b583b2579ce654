/*
 * A remote file or directory that can be downloaded, deleted and located by path.
 */
package org.dalnonix.twmanager.remote;

public interface IRemoteResource extends IDownloadable {
	void cdRoot() throws InterruptedException;

	void delete() throws InterruptedException;

	String getPath();
}
