/*
 * Contract for uploading an edited list of items; the meaning of the result is left to each
 * implementer.
 */
package org.dalnonix.twmanager.processors;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface ISaveableProcessor<T> {
	boolean writeItems(List<T> items, IProgressMonitor monitor)
			throws IOException, InterruptedException;
}
