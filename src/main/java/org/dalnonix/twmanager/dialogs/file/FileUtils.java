/*
 * Extension-based filtering for the file dialog, where a filter is either allow-all or a lowercase
 * extension with its dot.
 */
package org.dalnonix.twmanager.dialogs.file;

import java.io.File;

public class FileUtils
{
	public static final String FILTER_ALLOW_ALL = "*.*";

	public static boolean accept(File file, String filter)
	{
		boolean accepted = true;

		// Directories are always accepted by this overload, so folders stay visible under any
		// filter.
		if (filter.compareTo(FileUtils.FILTER_ALLOW_ALL) != 0 && !file.isDirectory())
		{
			String fileType = FileUtils.getFileExtension(file.getName());
			if (fileType.compareTo(filter) != 0)
			{
				accepted = false;
			}
		}

		return accepted;
	}

	public static boolean accept(String fileName, String filter)
	{
		boolean accepted = true;

		if (filter.compareTo(FileUtils.FILTER_ALLOW_ALL) != 0)
		{
			String fileType = FileUtils.getFileExtension(fileName);
			if (fileType.compareTo(filter) != 0)
			{
				accepted = false;
			}
		}

		return accepted;
	}

	public static String getFileExtension(final String fileName)
	{
		int lastIndexOfPoint = fileName.lastIndexOf('.');
		// The extension keeps the dot and is lowercased: "Backup.XML" gives ".xml", "README" gives
		// "". A filter such as ".xml" therefore matches exactly.
		return lastIndexOfPoint == -1 ? "" : fileName.substring(lastIndexOfPoint).toLowerCase();
	}
}
