/*
 * Fragment showing the current device's channel list in a drag-sort list. A row is dragged by its
 * name label or removed, and after each change every channel's number is rewritten from its
 * position, starting at 1. The options menu imports or exports the channel order through a file
 * dialog, or uploads the items. The last file used is remembered in the activity's private
 * preferences and offered as the starting file next time.
 */
package org.dalnonix.twmanager.device.connection;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Toast;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.cfg.ChannelUtils;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.dialogs.file.FileDialog;
import org.dalnonix.twmanager.dialogs.file.FileDialogType;
import org.dalnonix.twmanager.dialogs.file.FileUtils;
import org.dalnonix.twmanager.dialogs.file.OnPositiveButtonClickListener;
import org.dalnonix.twmanager.processors.ChannelItem;
import org.dalnonix.twmanager.processors.ChannelProcessor;

public class ChannelsFragment extends STBDeviceFragment<ChannelItem> {
	/**
	 * Handed to the list adapter and to ChannelUtils; getItems() returns this same list.
	 */
	private List<ChannelItem> channels = new ArrayList<ChannelItem>();

	private static final String P_LAST_CHANNEL_FILE = "P_LAST_CHANNEL_FILE";

	/**
	 * The file dialog offers ".col" files or all files.
	 */
	private static final String FILE_FILTERS[] = {".col", FileUtils.FILTER_ALLOW_ALL};

	public ChannelsFragment() {
		super();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    super.onCreateOptionsMenu(menu, inflater);
	    inflater.inflate(R.menu.fragment_channels, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Menu items handled here report true; any other item goes to the superclass.
		boolean result = true;
	    switch (item.getItemId()) {
	        case R.id.menu_import_channels:
	        	importChannelList();
	        	break;
	        case R.id.menu_export_channels:
	            exportChannelList();
	        	break;
	        case R.id.menu_upload_channels:
	            uploadItems();
	        	break;
	        default:
	        	// Call the super implementation
	        	result = super.onOptionsItemSelected(item);
	        	break;
	    }
	    return result;
	}

	@Override
	protected int getLayoutResourceId() {
		return R.layout.channel_list;
	}

	@Override
	protected int getListViewResourceId() {
		return R.id.channelsListView;
	}

	@Override
	protected ChannelProcessor getInfoProcessor() {
		return ChannelProcessor.getInstance();
	}

	/**
	 * Numbers run from 1 in list order; the cast to byte means position 128 would give -128.
	 */
	protected void updateChannelNumbers() {
		for (int i = 0; i < channels.size(); i++) {
			ChannelItem channelItem = channels.get(i);
			channelItem.setNumber((byte) (i + 1));
		}
	}

	private DragSortListView.DropListener onDrop =
		new DragSortListView.DropListener() {
		@Override
		public void drop(int from, int to) {
			// Dropping a row where it started changes nothing. For [A,B,C] with from 0 and to 2:
			// removing A gives [B,C], inserting at 2 gives [B,C,A], then numbers become 1, 2, 3.
			if (from != to) {
		    	@SuppressWarnings("unchecked")
				ArrayAdapter<ChannelItem> adapter = (ArrayAdapter<ChannelItem>)getListAdapter();
				ChannelItem item = adapter.getItem(from);
				adapter.remove(item);
				adapter.insert(item, to);
				updateChannelNumbers();
			}
		}
	};

	private DragSortListView.RemoveListener onRemove = 
		new DragSortListView.RemoveListener() {
		@Override
		public void remove(int which) {
	    	@SuppressWarnings("unchecked")
			ArrayAdapter<ChannelItem> adapter = (ArrayAdapter<ChannelItem>)getListAdapter();
			// The row is removed through the adapter, then the remaining channels are renumbered
			// so no gap is left.
			adapter.remove(adapter.getItem(which));
			updateChannelNumbers();
		}
	};

		@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The superclass creates the view first, so getListView() below has a list to configure.
		View result = super.onCreateView(inflater, container, savedInstanceState);

		DragSortListView listView = (DragSortListView) getListView(); 
		listView.setDropListener(onDrop);
	    listView.setRemoveListener(onRemove);

	    // The controller acts as both the float view manager and the touch listener; drags start
	    // on touch down on the channel name label, and removal is enabled.
	    DragSortController controller = new DragSortController(listView);
	    controller.setDragHandleId(R.id.channelNameLabel);
	    controller.setDragInitMode(DragSortController.ON_DOWN);
	    controller.setRemoveEnabled(true);
	    listView.setFloatViewManager(controller);
	    listView.setOnTouchListener(controller);

	    return result;
	}

	@Override
	protected ChannelListItemAdapter createListAdapter() {
		return new ChannelListItemAdapter(getActivity(), channels);
	}

	@Override
	protected List<ChannelItem> getItems() {
		return channels;
	}

	private File getLastChannelFile() {
		// Gives null if no file has been used yet, and the file dialog then receives null as its
		// start file.
		String filePath = getActivity().getPreferences(Activity.MODE_PRIVATE).getString(P_LAST_CHANNEL_FILE, null);
		return filePath != null ? new File(filePath) : null;
	}

	private void setLastChannelFile(String filePath) {
		SharedPreferences prefs = getActivity().getPreferences(Activity.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = prefs.edit();
		prefsEditor.putString(P_LAST_CHANNEL_FILE, filePath);
		prefsEditor.commit();
	}

	private void exportChannelList() {
		FileDialog dlg = new FileDialog(getActivity(),
				FileDialogType.SAVE, FILE_FILTERS, getLastChannelFile(),
				new OnPositiveButtonClickListener() {
					public void onClick(String filePath) {
						try {
							ChannelUtils.exportChannelsOrder(channels, filePath);
							String msg = String.format(getResources().getString(R.string.msg_channels_saved_to), filePath);
							Toast t = Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT);
							t.setGravity(Gravity.BOTTOM, 0, 0);
							t.show();
							// The path is remembered only after a successful export.
							setLastChannelFile(filePath);
						} catch (IOException e) {
							MessageHandler.getInstance().showError(e);
						}
					}
				});
			dlg.show();
	}

	private void importChannelList() {
		FileDialog dlg = new FileDialog(getActivity(),
				FileDialogType.OPEN, FILE_FILTERS, getLastChannelFile(),
				new OnPositiveButtonClickListener() {
					public void onClick(String filePath) {
						try {
							// The import is handed the channels list, so the adapter is told to
							// redraw afterwards.
							ChannelUtils.importChannelsOrder(channels, filePath);
						} catch (IOException e) {
							MessageHandler.getInstance().showError(e);
							// On failure, the numbering, the redraw and the remembered path are
							// all left unchanged.
							return;
						}
						updateChannelNumbers();
						getListAdapter().notifyDataSetChanged();
						Toast t = Toast.makeText(getActivity(), R.string.msg_channels_imported, Toast.LENGTH_SHORT);
						t.setGravity(Gravity.BOTTOM, 0, 0);
						t.show();
						setLastChannelFile(filePath);
					}
				});
			dlg.show();
	}
}
