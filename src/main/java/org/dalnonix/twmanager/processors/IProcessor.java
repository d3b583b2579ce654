/*
 * Common contract for loading a list of items, with progress reported to an Eclipse monitor.
 */
package org.dalnonix.twmanager.processors;

import java.io.IOException;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IProcessor<T> {
	List<T> readItems(IProgressMonitor monitor) throws IOException, InterruptedException;
}
