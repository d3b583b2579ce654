/*
 * Builds a file picker dialog for opening or saving a file, driven by the directory currently
 * shown and an extension filter. The constructor first picks the starting directory, then sets up
 * the filter spinner before the file list, because the list reads the spinner's selection.
 * Clicking a row either moves up a level, enters a directory, or copies a file name into the name
 * field. In SAVE mode a new folder can be created here, and the dialog then moves into it. The
 * positive button hands this dialog to PositiveButtonClickListener, which reads the name, the
 * filter and the location through the getters and calls back with the full path.
 */
package org.dalnonix.twmanager.dialogs.file;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dalnonix.twmanager.R;

public class FileDialog
{
	/**
	 * Receives the full chosen path; it is package-visible so that PositiveButtonClickListener can
	 * call it before dismissing.
	 */
	final OnPositiveButtonClickListener onPositiveButtonClickListener;

	private final Dialog dialog;
	private ListView mFileListView;
	private Spinner filterSpinner;
	/**
	 * Applies until the spinner reports a selection.
	 */
	private String selectedFilter = FileUtils.FILTER_ALLOW_ALL;
	private Context context;
	/**
	 * The directory being shown; navigation and folder creation change it, and the positive button
	 * builds the final path from it.
	 */
	private File currentLocation;
	private Button newFolderButton;
	private Button positiveButton;
	private Button cancelButton;

	public FileDialog(
			final Context context,
			final FileDialogType dialogType,
			String[] fileFilters,
			final File initialLocation,
			final OnPositiveButtonClickListener onPositiveButtonClickListener)
	{
		this.context = context;
		this.onPositiveButtonClickListener = onPositiveButtonClickListener;

		dialog = new Dialog(context);

		dialog.setContentView(R.layout.file_dialog);

		// Example: for a readable /sdcard/backup.xml the list opens at /sdcard with backup.xml in
		// the name field. A null or unreadable start falls back to external storage, and then to
		// the system root.
		if (initialLocation != null && initialLocation.canRead())
		{
			if (initialLocation.isFile())
			{
				currentLocation = initialLocation.getParentFile();
				EditText fileName = (EditText) dialog.findViewById(R.id.fileNameEdiText);
				fileName.setText(initialLocation.getName());
			}
			else
			{
				currentLocation = initialLocation;
			}
		}
		else
		{
			File sdCard = Environment.getExternalStorageDirectory();
			if (sdCard.canRead())
			{
				currentLocation = sdCard;
			}
			else
			{
				currentLocation = Environment.getRootDirectory();
			}
		}

		// set dialog title
		dialog.setTitle(currentLocation.getAbsolutePath());

		// prepare filter spinner
		prepareFilterSpinner(fileFilters);

		// prepare file list
		prepareFilesList();

		// set POSITIVE button caption and action
		setupPositiveButton(dialogType);

		// set NEW FOLDER button visibility and action
		setupNewFolderButton(dialogType);

		// set CANCEL button action
		setupCancelButton();
	}

	private void prepareFilterSpinner(String[] fileFilters)
	{
		// respond to filter selection
		filterSpinner = (Spinner) dialog.findViewById(R.id.fileFilterSpinner);

		// With no filters given, the spinner holds only the allow-all entry and is disabled, so
		// every file is listed.
		if (fileFilters == null || fileFilters.length == 0)
		{
			fileFilters = new String[] { FileUtils.FILTER_ALLOW_ALL };

			filterSpinner.setEnabled(false);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
				R.layout.spinner_item, fileFilters);
		filterSpinner.setAdapter(adapter);

		AdapterView.OnItemSelectedListener onItemSelectedListener = new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int pos, long id)
			{
				// get selected filter
				TextView textViewItem = (TextView) view;
				// The filter is taken from the row's text, so the spinner item layout must be a
				// TextView that shows the filter string itself.
				selectedFilter = textViewItem.getText().toString();

				// re-create list with current filter
				makeList(currentLocation, selectedFilter);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0)
			{
			}
		};
		filterSpinner.setOnItemSelectedListener(onItemSelectedListener);

		// Preselects the first filter that is not allow-all; for {"*.*", ".xml"} that is index 1.
		// If every entry is allow-all, position 0 stays selected. The selection callback then
		// updates selectedFilter and rebuilds the list.
		for (int i = 0; i < fileFilters.length; i++)
		{
			final String filter = fileFilters[i];
			if (!FileUtils.FILTER_ALLOW_ALL.equals(filter))
			{
				filterSpinner.setSelection(i);
				break;
			}
		}
	}

	private void prepareFilesList()
	{
		// Must run after prepareFilterSpinner, since this method reads the spinner's selected
		// item.
		mFileListView = (ListView) dialog.findViewById(R.id.fileListView);

		mFileListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// reset fileName field
				EditText fileName = (EditText) dialog.findViewById(R.id.fileNameEdiText);
				// Every click clears the name field first; only a click on a file fills it again.
				fileName.setText("");

				// id == 0 => its ".." selected
				if (id == 0)
				{
					// get parent location
					String parentLocation = currentLocation.getParent();
					// FileListAdapter uses the position as the id, so id 0 is the first row. When
					// the current directory has a parent, that row moves up one level; at the root
					// it is handled like any other entry.
					if (parentLocation != null)
					{
						// get existing filter
						String fileFilter = ((TextView) filterSpinner.getSelectedView()).getText().toString();

						// re-create list with recreated file/folder list
						currentLocation = new File(parentLocation);
						// The new listing keeps whatever filter the spinner currently shows.
						makeList(currentLocation, fileFilter);
					}
					else {
						onItemSelect(parent, position);
					}
				}
				else {
					onItemSelect(parent, position);
				}
			}
		});

		// get active filter
		String activeFilter = filterSpinner.getSelectedItem().toString();

		// create list
		makeList(currentLocation, activeFilter);
	}

	private void makeList(File location, String fileFilter)
	{
		dialog.setTitle(location.getAbsolutePath());

		// list files
		List<FileData> fileList = new ArrayList<FileData>();
		String parentLocation = location.getParent();
		// The "../" link appears only when the location has a parent. Types 0, 1 and 2 (parent,
		// folder, file) select the icons in FileListAdapter.
		if (parentLocation != null)
		{
			// type 0: link to the parent folder
			fileList.add(new FileData("../", 0));
		}

		// listFiles gives null when the location cannot be listed; the list then holds only the
		// parent link.
		File[] listFiles = location.listFiles();
		if (listFiles != null)
		{
			List<FileData> fileDataList = new ArrayList<FileData>();

			for (int index = 0; index < listFiles.length; index++)
			{
                File tempFile = listFiles[index];

				// Directories pass any filter, so navigation stays possible while files are
				// narrowed by extension.
				if (FileUtils.accept(tempFile, fileFilter))
				{
					// type 1: folder, type 2: file
					int fileType = tempFile.isDirectory() ? 1 : 2;
					fileDataList.add(new FileData(listFiles[index].getName(), fileType));
				}
			}

			fileList.addAll(fileDataList);
			// sort items by alphabetical order
			Collections.sort(fileList);
		}

		// Before prepareFilesList has looked up the list view, a rebuild only computes entries and
		// shows nothing.
		if (mFileListView != null)
		{
			FileListAdapter adapter = new FileListAdapter(context, fileList);
			mFileListView.setAdapter(adapter);
		}
	}

	private void onItemSelect(AdapterView<?> parent, int position)
	{
		// get file name from item
		String itemText = ((FileData) parent.getItemAtPosition(position)).getFileName();

		// generate full path
		final String itemPath = currentLocation.getAbsolutePath() + File.separator + itemText;
		// Example: in /sdcard, the row "backup" gives /sdcard/backup.
		final File itemLocation = new File(itemPath);

		// An unreadable entry only shows a toast; the location and the list stay as they were.
		if (!itemLocation.canRead())
		{
			String msg = "Access denied!!!";
			Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
		}
		else if (itemLocation.isDirectory())
		{
			// Entering a directory rebuilds the list with the filter the spinner currently shows.
			currentLocation = itemLocation;

			String fileFilter = ((TextView) filterSpinner.getSelectedView()).getText().toString();
			makeList(currentLocation, fileFilter);
		}
		else if (itemLocation.isFile())
		{
			// update fileName field
			EditText fileName = (EditText) dialog.findViewById(R.id.fileNameEdiText);
			fileName.setText(itemText);
		}
	}

	private void setupPositiveButton(FileDialogType dialogType)
	{
		positiveButton = (Button) dialog.findViewById(R.id.filePositiveButton);

		// set POSITIVE button caption
		switch (dialogType)
		{
			case SAVE:
				positiveButton.setText(R.string.save_button);
				break;
			case OPEN:
				positiveButton.setText(R.string.open_button);
				break;	
		}

		// set POSITIVE button action
		positiveButton.setOnClickListener(new PositiveButtonClickListener(dialogType, this, context));
	}

	private void setupNewFolderButton(FileDialogType dialogType)
	{
		newFolderButton = (Button) dialog.findViewById(R.id.newFolderButton);

		final View.OnClickListener newFolderListener = new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				FileDialog.this.openNewFolderDialog();
			}
		};

		// set NEW FOLDER button visibility and action
		switch (dialogType)
		{
			// Creating folders is offered only in SAVE mode; in OPEN mode the button is hidden and
			// gets no listener.
			case SAVE:
				newFolderButton.setVisibility(View.VISIBLE);
				newFolderButton.setOnClickListener(newFolderListener);
				break;

			case OPEN:
				newFolderButton.setVisibility(View.GONE);
				break;	
		}

	}

	private void openNewFolderDialog()
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);

		alert.setTitle(R.string.new_folder_button);
		alert.setMessage(R.string.new_folder);
		final EditText input = new EditText(context);
		alert.setView(input);
		alert.setPositiveButton(R.string.create_button, new DialogInterface.OnClickListener()
		{
			@Override
            public void onClick(DialogInterface dialog, int whichButton)
			{
				// The typed name is appended to the current directory. mkdir returns false if the
				// name already exists or the directory cannot be created, and that case shows the
				// error toast.
				File newFolder = new File(FileDialog.this.currentLocation.getAbsolutePath()
						+ File.separator + input.getText().toString());
				if (newFolder.mkdir())
				{
					Toast t = Toast.makeText(context, R.string.msg_folder_creation_ok, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();

					// get existing filter
					String fileFilter = ((TextView) filterSpinner.getSelectedView()).getText().toString();

					// re-create list with recreated file/folder list
					currentLocation = newFolder;
					// After a folder is created, the dialog moves into it so the file can be saved
					// there at once.
					makeList(newFolder, fileFilter);
				}
				else
				{
					Toast t = Toast.makeText(context, R.string.msg_folder_creation_error, Toast.LENGTH_SHORT);
					t.setGravity(Gravity.CENTER, 0, 0);
					t.show();
				}
			}
		});

		alert.show();
	}

	private void setupCancelButton()
	{
		cancelButton = (Button) dialog.findViewById(R.id.fileCancelButton);

		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View view)
			{
				// Cancel closes the dialog without calling the positive-button listener.
				dialog.cancel();
			}
		});
	}

	public String getSelectedFileName()
	{
		// Reads the field at click time, so the result reflects both typing and row clicks.
		EditText fileName = (EditText) dialog.findViewById(R.id.fileNameEdiText);
		return fileName.getText().toString();
	}

	public String getSelectedFilter()
	{
		// Returns "*.*" until the spinner first reports a selection.
		return selectedFilter;
	}

	public File getCurrentLocation()
	{
		return currentLocation;
	}

	public void show()
	{
		dialog.show();
	}

	public void dismiss()
	{
		dialog.dismiss();
	}
}
