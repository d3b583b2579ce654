/*
 * List adapter that inflates the stb_item layout for each row and shows only the device's name in
 * it.
 */
package org.dalnonix.twmanager.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.main.MainActivity;

public class STBDeviceAdapter extends ArrayAdapter<STBDevice> {

	public STBDeviceAdapter(MainActivity mainActivity, int resourceId,
			List<STBDevice> devices) {
		super(mainActivity, resourceId, devices);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row view is inflated on every call; convertView is not reused.
		View listItemView = inflater.inflate(R.layout.stb_item, parent, false);

		final STBDevice stbDevice = getItem(position);

		TextView nameLabel = (TextView) listItemView
				.findViewById(R.id.stbNameLabel);
		nameLabel.setText(stbDevice.getName());

		return listItemView;
	}
}
