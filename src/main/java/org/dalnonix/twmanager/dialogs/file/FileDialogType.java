package org.dalnonix.twmanager.dialogs.file;

/**
 * Type of the file dialog.
 */
public enum FileDialogType
{
	/**
	 * SAVE shows the new folder button and accepts new names.
	 */
	SAVE,
	/**
	 * OPEN requires an existing readable file.
	 */
	OPEN;
}
