/*
 * Lists one channel's programs for one day and turns them into reminders through a popup menu.
 * Each program can get a single reminder, a reminder for every episode of its series, or either
 * one shifted by an offset, and a scheduled reminder can be deleted. The channel is set directly
 * and can be swapped later, while the day travels in the argument Bundle. Every change to
 * reminders notifies the list adapter so the row colours follow the schedule.
 */
package org.dalnonix.twmanager.epg;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.ActivityManager;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.device.connection.OffsetDialog;
import org.dalnonix.twmanager.device.connection.STBDeviceFragment;
import org.dalnonix.twmanager.processors.ChannelItem;
import org.dalnonix.twmanager.processors.ProgramItem;
import org.dalnonix.twmanager.processors.ProgramManager;
import org.dalnonix.twmanager.processors.ProgramProvider;
import org.dalnonix.twmanager.processors.ReminderItem;
import org.dalnonix.twmanager.processors.ReminderManager;

public class EPGFragment extends STBDeviceFragment<ProgramItem> {
	/**
	 * Read back from the arguments in onCreateView; volatile so a value written on one thread is
	 * seen by others.
	 */
	private transient volatile Date startDate;

	/**
	 * Not kept in the arguments, so it is only present when set through setChannel.
	 */
	private transient volatile ChannelItem channel;
	/**
	 * The same list backs the ProgramListItemAdapter and is returned by getItems, so clearing it
	 * empties the visible list.
	 */
	private List<ProgramItem> programs = new ArrayList<ProgramItem>();
	

	private static final String ARG_START_DATE = "START_DATE";
	
	public EPGFragment(){
	}
	
	/**
	 * setChannel runs here, before the arguments are attached; startDate itself is only read in
	 * onCreateView.
	 */
	public static EPGFragment newInstance( ChannelItem channel,Date startDate) {
		EPGFragment fragment = new EPGFragment();
	    Bundle args = new Bundle();
	    args.putSerializable(ARG_START_DATE, startDate);
	    fragment.setChannel(channel);
	    fragment.setArguments(args);
	    return fragment;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		this.startDate = (Date)getArguments().getSerializable(ARG_START_DATE);
		View result = super.onCreateView(inflater, container, savedInstanceState);
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			    ProgramItem selectedProgram = getListAdapter().getItem(position);
                showPopupMenu(view, selectedProgram);
			}
			
		});
		return result;
	}
	
	 @SuppressLint("NewApi")
	 protected void showPopupMenu(View view, final ProgramItem selectedProgram) {
			// Null or empty programs get no menu.
			if(selectedProgram==null || selectedProgram.isEmpty()){
				return ;
			}
			PopupMenu popup = new PopupMenu(getActivity(), view);
			MenuInflater inflater = popup.getMenuInflater();
			inflater.inflate(R.menu.program_item, popup.getMenu());
			popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
				@Override
                public boolean onMenuItemClick(MenuItem item) {
					boolean result = true;

					switch (item.getItemId()) {
        				
						case R.id.menu_add_prg_reminder:
							addReminder(selectedProgram);
							break;
						case R.id.menu_add_series_reminder:
							addSeriesReminder(selectedProgram, 0);
							break;
						case R.id.menu_add_offset_prg_reminder:
							addReminderWithOffset(selectedProgram);
							break;
						case R.id.menu_add_offset_series_reminder:
							addSeriesReminderWithOffset(selectedProgram);
							break;
						case R.id.menu_delete_prg_reminder:
							deletePrgReminder(selectedProgram);
							break;
						default:
							result= false;
							break;
					}
					return result;
                }
            });
			MenuItem deleteMenuItem = popup.getMenu().findItem(R.id.menu_delete_prg_reminder);
			// The delete entry appears only when ReminderManager reports this program as already
			// scheduled.
			deleteMenuItem.setVisible(ReminderManager.INSTANCE.isScheduled(selectedProgram));

            popup.show();
		}

	protected void deletePrgReminder(ProgramItem selectedProgram) {
		// If the reminder is gone by the time the item is chosen, an error is shown and no dialog
		// opens.
		final ReminderItem selectedReminder = ReminderManager.INSTANCE.findScheduled(selectedProgram);
		if(selectedReminder==null){
			MessageHandler.getInstance().showError("No scheduled timer found to delete.");
			return;
		}
		// Removal happens only after the user confirms; the adapter refresh then recolours the
		// row.
		MessageHandler.getInstance().showAreYouSureDialog(getActivity(), R.string.delete_reminder,new Runnable(){

			@Override
			public void run() {
				ReminderManager.INSTANCE.remove(selectedReminder);
				getListAdapter().notifyDataSetChanged();
			}

		});
	}


	/**
	 * Copies the program's times, title and channel id into a new reminder; the description is set
	 * only when the program has one.
	 */
	private ReminderItem createReminder(ProgramItem selectedProgram) {
		ReminderItem reminder = ReminderItem.create();
		reminder.setStartDate(selectedProgram.getStartDate());
		reminder.setEndDate(selectedProgram.getEndDate());
		reminder.setName(selectedProgram.getTitle());
		if(selectedProgram.getDesc()!=null)
			reminder.setDescription(selectedProgram.getDesc());
		reminder.setChannelId(selectedProgram.getChannel().getChannelId());
		return reminder;
	}
	
	protected void addReminderWithOffset(final ProgramItem selectedProgram) {

		final ReminderItem reminder = createReminder(selectedProgram);
		OffsetDialog offsetDialog = new OffsetDialog(getActivity(), R.string.offset_reminder, new OffsetDialog.OnOkClickListener() {
			@Override
            public void onOkClick(int offsetInMinutes) {
				// The offset is applied before the overlap check, so the conflict test uses the
				// shifted times.
				reminder.makeOffset(offsetInMinutes,ReminderManager.INSTANCE);
				if(ReminderItem.isOverlap(reminder, ReminderManager.INSTANCE)){
					MessageHandler.getInstance().showError("Conflict with other timer.");
				}
				else{
					ReminderManager.INSTANCE.add(reminder);
					Toast.makeText(ActivityManager.getInstance().getMainActivity().getApplicationContext(), 
							"Timer Added", Toast.LENGTH_LONG).show();
					getListAdapter().notifyDataSetChanged();
				}
               
            }
        });
		
		offsetDialog.show();
	}
	
	protected void addSeriesReminderWithOffset(final ProgramItem selectedProgram) {

		// The chosen offset is passed to the same series path the plain series entry uses with 0.
		OffsetDialog offsetDialog = new OffsetDialog(getActivity(), R.string.offset_reminder, new OffsetDialog.OnOkClickListener() {
			@Override
            public void onOkClick(int offsetInMinutes) {
				addSeriesReminder(selectedProgram,offsetInMinutes);
               
            }
        });
	
		offsetDialog.show();
	}

	protected void addReminder(ProgramItem selectedProgram) {
		final ReminderItem reminder = createReminder(selectedProgram);
		if(ReminderItem.isOverlap(reminder, ReminderManager.INSTANCE)){
			MessageHandler.getInstance().showError("Conflict with other timer.");
		}
		else{
			ReminderManager.INSTANCE.add(reminder);
			Toast.makeText(ActivityManager.getInstance().getMainActivity().getApplicationContext(), 
					"Timer Added", Toast.LENGTH_LONG).show();
			getListAdapter().notifyDataSetChanged();
		}
	}
	/**
	 * Runs in the background because findSeries reports through a progress monitor. Each episode
	 * is offset, then either added or counted as a conflict, and the totals are shown at the end.
	 */
	protected void addSeriesReminder(final ProgramItem selectedProgram,final int offsetInMinutes) {

		
		/* Find the episodes of the series and schedule a reminder for each in the background */
		new Thread(){
	    	@Override
        	public void run() { 
	    		try{
	    			
    				int conflicts = 0;
    				int added =0;
		    		// Any exception here or in the loop skips the summary and is reported by the
		    		// catch below.
		    		List<ProgramItem> seriesItems = ProgramManager.INSTANCE.findSeries(selectedProgram,getProgressMonitor());

    				for (ProgramItem prg : seriesItems) {
    					final ReminderItem reminder =createReminder(prg);
						reminder.makeOffset(offsetInMinutes,ReminderManager.INSTANCE);
						if(ReminderItem.isOverlap(reminder, ReminderManager.INSTANCE)){
							conflicts++;
						}
						else{
							ReminderManager.INSTANCE.add(reminder);
							added++;
						
						}
					}
        			// For example, five episodes with two overlaps give "3 Timer(s) Added" and "2
        			// Conflict(s)" on separate lines.
        			final StringBuffer info = new StringBuffer();
        			info.append(added);
        			info.append(" Timer(s) Added\n");
        			info.append(conflicts);
        			info.append(" Conflict(s)\n");
        			// The toast and the list refresh touch the UI, so they are posted to the
        			// handler instead of running on this worker thread.
        			handler.post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(ActivityManager.getInstance().getMainActivity().getApplicationContext(), 
	    							info.toString(), Toast.LENGTH_LONG).show();
							getListAdapter().notifyDataSetChanged();
						}
					});
         		}
        		catch(Exception e){
        			MessageHandler.getInstance().showError(e);
        		}
        		
        	}
	    }.start();
	}
	protected ArrayAdapter<ProgramItem> createListAdapter() {
		// Backed by programs itself, so changes to that list show up after notifyDataSetChanged.
		return new ProgramListItemAdapter(this.getActivity(), programs);
	}

	@Override
	protected ProgramProvider getInfoProcessor() {
		// getChannel is overridden to read the fragment's current channel, so after setChannel the
		// provider uses the new channel rather than the one it was built with.
		return new ProgramProvider(getChannel(), startDate) {
			@Override
			public ChannelItem getChannel() {
				return EPGFragment.this.getChannel();
			}
		};
	}

	public ChannelItem getChannel() {
		return channel;
	}

	@Override
	protected List<ProgramItem> getItems() {
		return programs;
	}


	public void setChannel(ChannelItem channel) {
		this.channel = channel;
		// Old programs are dropped before the refresh so another channel's entries are not shown
		// while the new data loads.
		programs.clear();
		refreshData();
	     
	}
	
	
}
