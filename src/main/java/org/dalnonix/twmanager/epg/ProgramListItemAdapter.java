/*
 * Builds one list row per program, showing its title, description and start to end time. The title
 * is red when ReminderManager reports the program as scheduled and green otherwise.
 */
package org.dalnonix.twmanager.epg;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.processors.ProgramItem;
import org.dalnonix.twmanager.processors.ReminderItem;
import org.dalnonix.twmanager.processors.ReminderManager;

public class ProgramListItemAdapter extends ArrayAdapter<ProgramItem> {
	public ProgramListItemAdapter(Context context, List<ProgramItem> objects) {
		// Resource id 0 is passed because getView inflates its own row layout.
		super(context, 0, objects);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A new row is inflated on every call and convertView is not reused.
		View rowView = inflater.inflate(R.layout.program_item, parent, false);
		
		ProgramItem program = getItem(position);
		TextView titleLabel = (TextView) rowView.findViewById(R.id.programNameLabel);
		titleLabel.setText(program.getTitle());
		titleLabel.setTextColor(ReminderManager.INSTANCE.isScheduled(program)?Color.RED:Color.GREEN);
		
		TextView descLabel = (TextView) rowView.findViewById(R.id.programDescLabel);
		descLabel.setText(program.getDesc());
		
		TextView programRangeLabel = (TextView) rowView.findViewById(R.id.programRangeLabel);
        StringBuffer sb = new StringBuffer();
        // Start and end are both formatted with ReminderItem.TIME_FORMAT and joined with " - ".
        sb.append(ReminderItem.TIME_FORMAT.format(program.getStartDate()));
        sb.append(" - ");
        sb.append(ReminderItem.TIME_FORMAT.format(program.getEndDate()));
        
		programRangeLabel.setText(sb.toString());

	
		return rowView;
	}
}
