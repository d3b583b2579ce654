package org.dalnonix.twmanager.dialogs.file;

/**
 * One row of the file dialog. Sorting puts the parent link first, then folders, then files, each
 * by name ignoring case.
 */
public class FileData implements Comparable<FileData>
{
	private final String fileName;
	/**
	 * 0 parent link, 1 folder, 2 file.
	 */
	private final int fileType;

	public FileData(String fileName, int fileType)
	{
		this.fileName = fileName;
		this.fileType = fileType;
	}

	public String getFileName()
	{
		return fileName;
	}

	public int getFileType()
	{
		return fileType;
	}

	@Override
	public int compareTo(FileData other)
	{
		if (fileType != other.fileType)
		{
			return fileType - other.fileType;
		}
		return fileName.compareToIgnoreCase(other.fileName);
	}
}
