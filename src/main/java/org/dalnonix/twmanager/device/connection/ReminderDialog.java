/*
 * Builds an AlertDialog for editing one ReminderItem: the constructor inflates the layout and
 * fills a name field, a channel spinner and four read-only date and time fields from the reminder,
 * then wires each pick button to a date or time picker. Each picked value lives in its field's tag
 * as a Date, and the field text only displays it. Nothing is written back until OK is pressed. OK
 * runs saveFields, which copies the name, the channel and the joined start and end date-times into
 * the reminder before the caller's listener runs; Cancel leaves the reminder as it was.
 */
package org.dalnonix.twmanager.device.connection;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TimePicker;

import java.util.Calendar;
import java.util.Date;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.processors.ChannelItem;
import org.dalnonix.twmanager.processors.ChannelProcessor;
import org.dalnonix.twmanager.processors.ReminderItem;

public class ReminderDialog {
	/**
	 * Defaults to the edit title; the builder reads it once in the constructor, so later changes
	 * must go through setTitleResourceId.
	 */
	private int titleResourceId = R.string.edit_reminder;
	private ReminderItem reminder;
	private Context context;

	private EditText nameEdit;
	private Spinner channelSpinner;
	private ChannelListItemAdapter channelAdapter;
	private EditText startDateEdit;
	private EditText endDateEdit;
	private EditText startTimeEdit;
	private EditText endTimeEdit;

	private DialogInterface.OnClickListener onPositiveClick;

	private AlertDialog alertDialog;

	public ReminderDialog(
			final Context context,
			final ReminderItem reminder,
			DialogInterface.OnClickListener onPositiveClick) {
		
		this.reminder = reminder;
		this.context = context;
		this.onPositiveClick = onPositiveClick;
		
		// Use the Builder class for convenient dialog construction
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titleResourceId)
		       .setPositiveButton(R.string.ok_button, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		        	   // Fields are saved before the caller's listener runs, so a listener that
		        	   // adds or re-sorts the reminder already sees its new values.
		        	   saveFields();
		               ReminderDialog.this.onPositiveClick.onClick(dialog, id);
		           }
		       })
		       .setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {
		               // User cancelled the dialog
		           }
		       });
		// Create the AlertDialog object
		alertDialog = builder.create();
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);		
		final View view = inflater.inflate(R.layout.reminder_dialog, null);
		alertDialog.setView(view);

		nameEdit = (EditText) view.findViewById(R.id.reminderNameEditText);
		nameEdit.setText(reminder.getName());
		
		channelSpinner = (Spinner) view.findViewById(R.id.channelSpinner);
        // The spinner shows the shared channel list from ChannelProcessor, the same list whose
        // index picks the initial selection below.
        channelAdapter = new ChannelListItemAdapter(alertDialog.getContext(), ChannelProcessor.getInstance().getChannelItems());
        channelSpinner.setAdapter(channelAdapter);
        ChannelItem channel = reminder.getChannel();
        // With no channel the spinner keeps its default selection, and saveFields stores whatever
        // item is selected when OK is pressed.
        if (channel != null) {
        	channelSpinner.setSelection(ChannelProcessor.getInstance().getChannelItems().indexOf(channel));
        }
		
		startDateEdit = (EditText)view.findViewById(R.id.startDateEditText);
		Button setStartDateButton = (Button)view.findViewById(R.id.pickStartDateButton);
		// The start date and start time widgets both begin from the reminder's start Date;
		// saveFields joins them again into one value.
		setDateToWidget(startDateEdit, setStartDateButton, reminder.getStartDate(), R.string.start_date);
		
		endDateEdit = (EditText)view.findViewById(R.id.endDateEditText);
		Button setEndDateButton = (Button)view.findViewById(R.id.pickEndDateButton);
		setDateToWidget(endDateEdit, setEndDateButton, reminder.getEndDate(), R.string.end_date);

		startTimeEdit = (EditText)view.findViewById(R.id.startTimeEditText);
		Button setStartTimeButton = (Button)view.findViewById(R.id.pickStartTimeButton);
		setTimeToWidget(startTimeEdit, setStartTimeButton, reminder.getStartDate(), R.string.start_time);

		endTimeEdit = (EditText)view.findViewById(R.id.endTimeEditText);
		Button setEndTimeButton = (Button)view.findViewById(R.id.pickEndTimeButton);
		setTimeToWidget(endTimeEdit, setEndTimeButton, reminder.getEndDate(), R.string.end_time);
	}

	public void setTitleResourceId(int titleResourceId) {
		this.titleResourceId = titleResourceId;
		// The dialog is already built, so apply the new title directly
		alertDialog.setTitle(titleResourceId);
	}

	public Context getContext() {
		return context;
	}
	
	protected void setDateToWidget(final EditText dateWidget, Button setDateButton, final Date date, final int titleStringId) {
		// The tag holds a separate Date object; the picker opens from the tag, not the text, and
		// getFullDateTime reads it.
		dateWidget.setTag(new Date(date.getTime()));
		// Disabled so the value can only change through the picker, which keeps the tag and the
		// text in step.
		dateWidget.setEnabled(false);
		dateWidget.setText(ReminderItem.DATE_FORMAT.format(date));
		setDateButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date shownDate = (Date)dateWidget.getTag();
				calendar.setTime(shownDate);
				DatePickerDialog dp = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
					
					@Override
					public void onDateSet(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						Calendar calendar = Calendar.getInstance();
						// DatePicker months are zero-based like Calendar.MONTH, so they pass
						// straight through; the time is set to midnight because only the day part
						// is read later.
						calendar.set(year, monthOfYear, dayOfMonth, 0, 0, 0);
						dateWidget.setTag(calendar.getTime());
						dateWidget.setText(ReminderItem.DATE_FORMAT.format(calendar.getTime()));
					}
				}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
				dp.setTitle(getContext().getResources().getString(titleStringId));
				dp.show();
			}
		});
	}
	
	protected void setTimeToWidget(final EditText timeWidget, Button setTimeButton, final Date date, final int titleStringId) {
		timeWidget.setTag(new Date(date.getTime()));
		timeWidget.setText(ReminderItem.TIME_FORMAT.format(date));
		timeWidget.setEnabled(false);
		setTimeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Calendar calendar = Calendar.getInstance();
				Date shownDate = (Date)timeWidget.getTag();
				calendar.setTime(shownDate);
				TimePickerDialog dp = new TimePickerDialog(
						getContext(), 
						new TimePickerDialog.OnTimeSetListener() {
							
							@Override
							public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
								Calendar calendar = Calendar.getInstance();
								// Stores today's date with the picked hour and minute;
								// getFullDateTime uses only the hour and minute, so picking 21:30
								// stores today at 21:30:00 and only 21:30 counts.
								calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), hourOfDay, minute, 0);
								timeWidget.setTag(calendar.getTime());
								timeWidget.setText(ReminderItem.TIME_FORMAT.format(calendar.getTime()));
							}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
				dp.setTitle(getContext().getResources().getString(titleStringId));
				dp.show();
			}
		});
	}
	
	/**
	 * Joins the date from one tag with the hour and minute from another, and sets seconds and
	 * milliseconds to 0. For example, a date tag at midnight of day D and a time tag at 21:30 give
	 * 21:30:00.000 on day D.
	 */
	private Date getFullDateTime(EditText dateWidget, EditText timeWidget) {
		Calendar dateCalendar = Calendar.getInstance();
		dateCalendar.setTime((Date)dateWidget.getTag());
		Calendar timeCalendar = Calendar.getInstance();
		timeCalendar.setTime((Date)timeWidget.getTag());
		
		Calendar calendar = Calendar.getInstance();
		calendar.set(
				dateCalendar.get(Calendar.YEAR),
				dateCalendar.get(Calendar.MONTH), 
				dateCalendar.get(Calendar.DAY_OF_MONTH),
				timeCalendar.get(Calendar.HOUR_OF_DAY),
				timeCalendar.get(Calendar.MINUTE),
				0);
		calendar.set(Calendar.MILLISECOND, 0);
		
		return calendar.getTime();
	}

	/**
	 * Copies the dialog's values into the reminder; only the positive button calls it.
	 */
	protected void saveFields() {
		reminder.setName(nameEdit.getText().toString());

        Object selectedChannel = channelSpinner.getSelectedItem();
        
        // With no selection, getSelectedItem gives null, the check fails and the reminder keeps
        // its current channel.
        if (selectedChannel instanceof ChannelItem) {
            final ChannelItem channel = (ChannelItem)selectedChannel;
            reminder.setChannelId(channel.getChannelId());        	
        }
		
		// Start and end are each built from their own pair of date and time tags.
		reminder.setStartDate(getFullDateTime(startDateEdit, startTimeEdit));
		reminder.setEndDate(getFullDateTime(endDateEdit, endTimeEdit));
	}

	public void show() {
		alertDialog.show();
	}
}
