/*
 * Feeds a list of ChannelItem objects to list views and spinners, building the row view for the
 * item at each asked position from scratch.
 */
package org.dalnonix.twmanager.device.connection;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.processors.ChannelItem;

/**
 * Rows, and spinner drop-down rows, come from channel_item: the channel number, then its name.
 */
public class ChannelListItemAdapter extends ArrayAdapter<ChannelItem> {

	public ChannelListItemAdapter(Context context, List<ChannelItem> objects) {
		// Layout resource 0 is passed because getView is overridden and never falls back to the
		// superclass's row layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// convertView is ignored, so every call inflates a new row; false leaves attaching the row
		// to the adapter view itself.
		View rowView = inflater.inflate(R.layout.channel_item, parent, false);
		ChannelItem channel = getItem(position);
		TextView numberLabel = (TextView) rowView.findViewById(R.id.channelNumberLabel);
		numberLabel.setText(Integer.toString(channel.getNumber()));
		TextView nameLabel = (TextView) rowView.findViewById(R.id.channelNameLabel);
		nameLabel.setText(channel.getName());
		return rowView;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent);
	}
}
