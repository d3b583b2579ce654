/*
 * Anything that can be copied into a local target directory while reporting to a progress monitor,
 * and that has a name.
 */
package org.dalnonix.twmanager.remote;

import java.io.IOException;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IDownloadable {
	void downloadTo(IProgressMonitor monitor, String targetDir) throws IOException,
			InterruptedException;

	String getName();
}
