/*
 * Renders each ReminderItem of the given list as a row showing its name, its channel name in
 * green, its start date, and its start-to-end time range. The adapter shows the list it was given,
 * so a caller that changes or sorts that list and then calls notifyDataSetChanged sees the rows
 * update.
 */
package org.dalnonix.twmanager.device.connection;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.processors.ReminderItem;

public class ReminderListItemAdapter extends ArrayAdapter<ReminderItem> {

	public ReminderListItemAdapter(Context context,	List<ReminderItem> objects) {
		// Resource id 0 is passed because getView inflates the row layout itself instead of using
		// ArrayAdapter's default text view.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing parent with attachToRoot false lets the row get layout parameters from the list
		// without being added to it here.
		View rowView = inflater.inflate(R.layout.reminder_item, parent, false);
		ReminderItem reminder = this.getItem(position);
		TextView nameLabel = (TextView)rowView.findViewById(R.id.reminderNameLabel);
		nameLabel.setText(reminder.getName());
		TextView channelLabel = (TextView)rowView.findViewById(R.id.reminderChannelLabel);
		channelLabel.setText(reminder.getChannelName());
		channelLabel.setTextColor(Color.GREEN);
		TextView reminderStartLabel = (TextView)rowView.findViewById(R.id.reminderStartDateLabel);
		reminderStartLabel.setText(ReminderItem.DATE_FORMAT.format(reminder.getStartDate()));
		
		TextView reminderRangeLabel = (TextView)rowView.findViewById(R.id.reminderRangeLabel);
		StringBuffer sb = new StringBuffer();
		// Both ends of the range use only the time format; the row's date comes from the start
		// date alone.
		sb.append(ReminderItem.TIME_FORMAT.format(reminder.getStartDate()));
		sb.append(" - ");
		sb.append(ReminderItem.TIME_FORMAT.format(reminder.getEndDate()));
		reminderRangeLabel.setText(sb.toString());

		return rowView;
	}

}
