/*
 * Turns the FileData entries built by FileDialog into rows of a name label and an icon chosen by
 * entry type. The list is held as given and read by position; a fresh row view is inflated on each
 * getView call.
 */
package org.dalnonix.twmanager.dialogs.file;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import org.dalnonix.twmanager.R;

public class FileListAdapter extends BaseAdapter
{
	private final List<FileData> fileDataList;
	private final Context context;

	public FileListAdapter(Context context, List<FileData> fileDataList)
	{
		super();
		this.fileDataList = fileDataList;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return fileDataList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return fileDataList.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The id equals the position; FileDialog's click handler relies on this when it treats id
		// 0 as the first row.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View rowView = inflater.inflate(R.layout.file_item, parent, false);

		FileData tempFileData = fileDataList.get(position);

		TextView fileItemView = (TextView) rowView.findViewById(R.id.fileNameLabel);
		fileItemView.setText(tempFileData.getFileName());

		int imgRes = -1;
		// Type codes match those set in FileDialog.makeList: 0 for the parent link, 1 for a
		// folder, 2 for a file.
		switch (tempFileData.getFileType())
		{
			// parent folder
			case 0:
				imgRes = R.drawable.up_folder;
				break;

			// folder
			case 1:
				imgRes = R.drawable.folder;
				break;

			// file
			case 2:
				imgRes = R.drawable.file;
				break;
		}

		ImageView fileItemImage = (ImageView) rowView.findViewById(R.id.fileImageView);
		fileItemImage.setImageResource(imgRes);

		return rowView;
	}
}
