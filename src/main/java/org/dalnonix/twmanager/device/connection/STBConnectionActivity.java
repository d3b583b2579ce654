/*
 * Hosts the screens for one set-top box: it takes the STBDevice from the starting intent, shows
 * its name as the title, and offers two action-bar tabs, one for reminders and one for channels.
 * Each tab carries its own fragment instance, created once in onCreate. Selecting a tab hands that
 * fragment the device in its arguments and swaps it into the container. The selected tab and the
 * device are kept across state saves, and the activity is registered with ActivityManager so the
 * exit item can finish it together with the others.
 */
package org.dalnonix.twmanager.device.connection;

import android.app.ActionBar;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Menu;
import android.view.MenuItem;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.ActivityManager;
import org.dalnonix.twmanager.device.STBDevice;

public class STBConnectionActivity extends FragmentActivity implements
		ActionBar.TabListener {

	private static final String STATE_SELECTED_NAVIGATION_ITEM = "selected_navigation_item";
	
	public static final String STB_DEVICE_TO_CONNECT = "STB_DEVICE_TO_CONNECT";
	private STBDevice stbDevice;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered so that finishAll from the exit item also closes this activity.
		ActivityManager.getInstance().add(this);
		
		setContentView(R.layout.activity_stbconnection);
		// Read before the tabs are added, because adding the first tab selects it and
		// onTabSelected passes this device to the fragment.
		stbDevice = (STBDevice)getIntent().getSerializableExtra(STB_DEVICE_TO_CONNECT);

		setTitle(stbDevice.getName());
		
		final ActionBar actionBar = getActionBar();
         actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
         ActionBar.Tab tab = actionBar.newTab();
         tab.setTag(new RemindersFragment());
         actionBar.addTab(
                 tab.setText(R.string.title_reminders)
                         .setTabListener(this));

         tab = actionBar.newTab();
         tab.setTag(new ChannelsFragment());
         actionBar.addTab(
                 tab.setText(R.string.title_channels)
                         .setTabListener(this));
         
	}

	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState.containsKey(STATE_SELECTED_NAVIGATION_ITEM)) {
			getActionBar().setSelectedNavigationItem(
					savedInstanceState.getInt(STATE_SELECTED_NAVIGATION_ITEM));
		}
		// Restoring the device after a state save keeps later tab switches supplying it to the
		// fragments.
		stbDevice = (STBDevice)savedInstanceState.getSerializable(STB_DEVICE_TO_CONNECT);

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(STATE_SELECTED_NAVIGATION_ITEM, getActionBar()
				.getSelectedNavigationIndex());
		outState.putSerializable(STB_DEVICE_TO_CONNECT, stbDevice);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_stbconnection, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consumed = true;
		switch (item.getItemId()) {
		case R.id.menu_about:
			ActivityManager.getInstance().showAbout(this);
			break;
		case R.id.menu_exit:
			ActivityManager.getInstance().finishAll();
			break;

		default:
			consumed =  super.onOptionsItemSelected(item);
		}
		return consumed;
	}


	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// When the given tab is selected, show the tab contents in the
		// container view.
		
		final Fragment fragment = (Fragment)tab.getTag();
		// bundle arguments
		final Bundle args = new Bundle();
		args.putSerializable(STB_DEVICE_TO_CONNECT, stbDevice);
		// The arguments are set again on each selection so the fragment receives the current
		// device.
		fragment.setArguments(args);
		
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.container, fragment).commit();
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

}
