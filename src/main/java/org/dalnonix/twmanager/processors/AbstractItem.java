/*
 * Base for parsed records; it remembers the downloaded temporary file each record was read from.
 */
package org.dalnonix.twmanager.processors;

import java.io.File;

public abstract class AbstractItem {
	private File tempInfoFile;

	public File getTempInfoFile() {
		return tempInfoFile;
	}

	public void setTempInfoFile(File tempInfoFile) {
		this.tempInfoFile = tempInfoFile;
	}
	
}
