/*
 * Handles the file dialog's positive button: it checks the typed name, adds the filter's extension
 * when the name lacks it, and checks the resulting path against the dialog type. It calls the
 * dialog's listener and dismisses the dialog only when no problem was found; otherwise it shows a
 * toast and leaves the dialog open.
 */
package org.dalnonix.twmanager.dialogs.file;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import java.io.File;

import org.dalnonix.twmanager.R;

public class PositiveButtonClickListener implements View.OnClickListener
{
	private final FileDialogType dialogType;
	private final FileDialog fileDialog;
	private final Context context;

	public PositiveButtonClickListener(final FileDialogType dialogType, final FileDialog fileDialog,
			final Context context)
	{
		this.dialogType = dialogType;
		this.fileDialog = fileDialog;
		this.context = context;
	}

	@Override
	public void onClick(View v)
	{
		String text = fileDialog.getSelectedFileName();

		if (checkEmptyFileName(text))
		{
			String filter = fileDialog.getSelectedFilter();

			// Example: with filter ".xml", "backup" becomes "backup.xml", and "backup.txt" becomes
			// "backup.txt.xml". Under "*.*" the name is kept as typed.
			if (!FileUtils.accept(text, filter))
			{
				// append extension to fileName
				text += FileUtils.getFileExtension(filter);
			}

			// generate full path
			String filePath = fileDialog.getCurrentLocation().getAbsolutePath() + File.separator
					+ text;
			File file = new File(filePath);
			// Zero means no problem was found; any other value is the string resource shown in the
			// toast.
			int messageText = 0;
			switch (dialogType)
			{
				case SAVE:
					// SAVE accepts a new file or an existing writable one.
					if (file.exists() && !file.canWrite())
					{
						messageText = R.string.msg_cannot_save_file;
					}
					break;

				case OPEN:
					if (!file.exists())
					{
						messageText = R.string.msg_missing_file;
					}
					else if (!file.canRead())
					{
						messageText = R.string.msg_access_denied;
					}
					break;
			}

			if (messageText != 0)
			{
				Toast t = Toast.makeText(context, messageText, Toast.LENGTH_SHORT);
				t.setGravity(Gravity.CENTER, 0, 0);
				t.show();
			}
			else
			{
				// The listener gets the path before the dialog closes.
				fileDialog.onPositiveButtonClickListener.onClick(filePath);
				fileDialog.dismiss();
			}
		}
	}

	boolean checkEmptyFileName(String text)
	{
		boolean isValid;

		// An empty name shows an information dialog and stops the click there.
		if (text.isEmpty())
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setTitle(R.string.information);
			builder.setMessage(R.string.msg_empty_file_name);
			builder.setNeutralButton(R.string.ok_button, null);
			builder.show();

			isValid = false;
		}
		else
		{
			isValid = true;
		}

		return isValid;
	}
}
