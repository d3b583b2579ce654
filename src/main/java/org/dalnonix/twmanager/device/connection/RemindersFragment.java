/*
 * Shows the reminders held in ReminderManager.INSTANCE as a list and lets the user add, edit,
 * delete, offset, merge and upload them. The list adapter wraps that same shared list, so each
 * change is made on ReminderManager.INSTANCE and then followed by notifyDataSetChanged, which
 * sorts the list and redraws the rows. Tapping a row opens a popup menu for that one reminder,
 * while the options menu acts on the whole list. Reading from the device loads the channels first,
 * then the reminders through the base class.
 */
package org.dalnonix.twmanager.device.connection;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.PopupMenu;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.cfg.ReminderUtils;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.epg.EPGActivity;
import org.dalnonix.twmanager.processors.ChannelProcessor;
import org.dalnonix.twmanager.processors.ReminderItem;
import org.dalnonix.twmanager.processors.ReminderManager;
import org.dalnonix.twmanager.processors.ReminderProcessor;
import org.dalnonix.twmanager.telnet.TelnetManager;

public class RemindersFragment extends STBDeviceFragment<ReminderItem>{
	protected static final String P_OFFSET_MINUTES = "P_OFFSET_MINUTES";

	@Override
	protected ReminderProcessor getInfoProcessor() {
		return new ReminderProcessor();
	}

	@Override
	protected ArrayAdapter<ReminderItem> createListAdapter() {
		// The adapter is built on the shared list itself, which is why sorting that list in
		// notifyDataSetChanged reorders the rows.
		return new ReminderListItemAdapter(getActivity(), ReminderManager.INSTANCE);
	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View result = super.onCreateView(inflater, container, savedInstanceState);
		
		getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				showPopupMenu(view, (ReminderItem) getListAdapter().getItem(position));
			}
		});
		
		return result;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes only while a device connection is open.
		if (TelnetManager.getInstance().isConnected()) {
			notifyDataSetChanged();
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		notifyDataSetChanged();
	}

	protected void showPopupMenu(View view, final ReminderItem selectedReminder) {
		PopupMenu popup = new PopupMenu(getActivity(), view);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.reminder_item, popup.getMenu());
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				boolean consumed = true;
				switch (item.getItemId()) {
					case R.id.menu_edit_reminder:
						editReminder(selectedReminder);
						break;
					case R.id.menu_offset_reminder:
						// The single reminder is wrapped in a list so the same offset code serves
						// one reminder or all of them.
						offsetReminders(Collections.singletonList(selectedReminder), R.string.offset_reminder);
						break;
					case R.id.menu_delete_reminder:
						deleteReminder(selectedReminder);
						break;
					default:
						consumed = false;
				}
				return consumed;
			}
		});
		popup.show();
	}
	
	protected void notifyDataSetChanged() {
		// Sorts in place by ReminderItem's natural order, so every holder of the shared list sees
		// the new order.
		Collections.sort(ReminderManager.INSTANCE);
		getListAdapter().notifyDataSetChanged();
	}
	
	protected void deleteReminder(final ReminderItem selectedReminder) {
		// The reminder is removed only if the user confirms.
		MessageHandler.getInstance().showAreYouSureDialog(getActivity(), R.string.delete, new Runnable() {
			
			@Override
			public void run() {
				ReminderManager.INSTANCE.remove(selectedReminder);
				notifyDataSetChanged();
				
			}
		});
	}


	protected void editReminder(ReminderItem reminder) {
		
		ReminderDialog dlg = new ReminderDialog(getActivity(), reminder, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				notifyDataSetChanged();
			}
		});
		
		dlg.show();

	}
	

	protected void addReminder() {
		// The new reminder is added to the manager only when OK is pressed; on Cancel it is
		// dropped.
		final ReminderItem reminder = ReminderItem.create(); 
		ReminderDialog dlg = new ReminderDialog(getActivity(), reminder, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ReminderManager.INSTANCE.add(reminder);
				notifyDataSetChanged();
			}
		});

		// Set after construction because the dialog is already built; the setter updates its title
		// directly.
		dlg.setTitleResourceId(R.string.add_reminder);
		dlg.show();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);		
		inflater.inflate(R.menu.fragment_reminders, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.menu_add_reminder:
			addReminder();
			break;
		case R.id.menu_merge_reminders:
			ReminderUtils.mergeReminders(ReminderManager.INSTANCE);
			notifyDataSetChanged();
			break;
		case R.id.menu_offset_all_reminders:
			offsetReminders(ReminderManager.INSTANCE, R.string.offset_all_reminders);
			break;
		case R.id.menu_upload_reminders:
			uploadItems();
			break;
		case R.id.menu_epg:
			showEPG();
			break;
		default:
			// Other items go to the base class.
			consumed = super.onOptionsItemSelected(item);
		}
		return consumed;
	}
	
	private void showEPG() {
		Intent intent = new Intent(getActivity(), EPGActivity.class);
		startActivity(intent);
	}

	private void offsetReminders(final List<ReminderItem> remindersToOffset, int titleStringId) {
		OffsetDialog offsetDialog = new OffsetDialog(getActivity(), titleStringId, new OffsetDialog.OnOkClickListener() {
			
			@Override
			public void onOkClick(int offsetInMinutes) {
				for (ReminderItem item : remindersToOffset) {
					// Each reminder receives the shared list along with the minute offset.
					item.makeOffset(offsetInMinutes, ReminderManager.INSTANCE);
				}
				notifyDataSetChanged();
			}
		});
		offsetDialog.show();
	}

	@Override
	protected List<ReminderItem> getItems() {
		return ReminderManager.INSTANCE;
	}

	@Override
	protected void readItems() throws IOException, InterruptedException {
		// Channels are loaded first; the reminder dialog's spinner and its initial selection use
		// this channel list.
		ChannelProcessor.getInstance().readItems(getProgressMonitor());
		super.readItems();
		// Runs after the base class's posted update has filled the list, so it shows by start.
		handler.post(new Runnable() {
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
	}

}
