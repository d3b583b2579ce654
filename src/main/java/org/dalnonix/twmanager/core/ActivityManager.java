/*
 * Tracks the app's open activities as a duplicate-free list, holds the main activity, and uses
 * that activity's private preferences to show the About dialog once per app version. finishAll
 * closes the listed activities, then the main one, then ends the process. setMainActivity must run
 * before getPreferences, needShowAboutOnStartup, the About OK button or finishAll, which all go
 * through it.
 */
package org.dalnonix.twmanager.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;

import org.dalnonix.twmanager.R;

/**
 * Keeps track of all activities in TWManager
 */
public class ActivityManager extends ArrayList<Activity>
{
	/**
	 * Prefix of a per-version flag key: for version 1.2 the key is P_SHOW_ABOUT_ON_STARTUP1.2, so
	 * a new version starts with no flag stored.
	 */
	private static final String P_SHOW_ABOUT_ON_STARTUP = "P_SHOW_ABOUT_ON_STARTUP";

	private static final long serialVersionUID = 1L;

	private static ActivityManager instance;

	private Activity mainActivity;
	
	/**
	 * Returns the singleton instance
	 */
	public static ActivityManager getInstance()
	{
		if (instance == null)
		{
			instance = new ActivityManager();
		}
		return instance;
	}

	/**
	 * Finishes all activities and exit TWManager 
	 */
	public void finishAll()
	{
		// Walks from the end, so the newest activities finish first.
		for (int i=size()-1;i>=0;i--)
		{
			Activity activity = get(i);
			activity.finish();
		}
		// The main activity is finished separately, whether or not it was also added to the list.
		getMainActivity().finish();
		System.exit(0);
	}
	
	public Activity getMainActivity()
	{
		return mainActivity;
	}

	public void setMainActivity(Activity mainActivity)
	{
		this.mainActivity = mainActivity;
	}
	
	@Override
	public boolean add(Activity object) {
		// Adding an activity already present changes nothing, yet still returns true.
		return contains(object) || super.add(object);
	}

	public SharedPreferences getPreferences()
	{
		return getMainActivity().getPreferences(Context.MODE_PRIVATE);
	}
		
	private String getVersionName(Context context)
	{
		String versionName = "";
		try
		{
			// Falls back to an empty name when the package lookup fails.
			versionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
		}
		return versionName;
	}
	
	public boolean needShowAboutOnStartup(Context context)
	{
		SharedPreferences prefs = getPreferences();
		String versionName = getVersionName(context);
		// Defaults to true, so the dialog shows until OK is pressed for this version.
		return prefs.getBoolean(P_SHOW_ABOUT_ON_STARTUP + versionName, true);
	}
	
	public void showAbout(Context context)
	{
		final Dialog dialog = new Dialog(context);
		dialog.setContentView(R.layout.about_dialog);
		dialog.setTitle("About");
		final String versionName = getVersionName(context);
		TextView aboutTextView = (TextView)dialog.findViewById(R.id.aboutTextView);
		// The about_text resource is a format string that receives the version name.
		String aboutText =	
			String.format(
				context.getResources().getString(R.string.about_text), 
				versionName);
				
		aboutTextView.setText(aboutText);
		Button okButton = (Button)dialog.findViewById(R.id.aboutOKButton);
		okButton.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v)
			{
				SharedPreferences prefs = getPreferences();
				SharedPreferences.Editor prefsEditor = prefs.edit();
				prefsEditor.putBoolean(P_SHOW_ABOUT_ON_STARTUP + versionName, false);
				// commit writes synchronously, so the flag is stored before the dialog closes.
				prefsEditor.commit();
				dialog.dismiss();
			}
		});
		dialog.show();
	}
}
