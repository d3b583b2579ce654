/*
 * Shows a program guide for one channel at a time, with one swipeable page per day and the
 * channel's logo above it. A spinner selection drives updateFragments. The first selection builds
 * one EPGFragment per day, and later selections hand the new channel to those same fragments. The
 * pager adapter serves fragments straight from the shared fragments list, so pages exist only
 * after a channel has been selected. Logos are fetched on a background thread and posted back
 * through handler.
 */
package org.dalnonix.twmanager.epg;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.core.ActivityManager;
import org.dalnonix.twmanager.core.MessageHandler;
import org.dalnonix.twmanager.device.connection.ChannelListItemAdapter;
import org.dalnonix.twmanager.main.ExceptionHandler;
import org.dalnonix.twmanager.processors.ChannelItem;
import org.dalnonix.twmanager.processors.ChannelProcessor;
import org.dalnonix.twmanager.processors.ProgramManager;

public class EPGActivity extends FragmentActivity {
    /**
     * Shared with SectionsPagerAdapter, which reads its size and entries directly; index i is the
     * page for ProgramManager.getDate(i).
     */
    private List<EPGFragment> fragments = new ArrayList<EPGFragment>();
    private SectionsPagerAdapter sectionsPagerAdapter;
    private ViewPager viewPager;
    private Spinner channelSpinner;
	private ChannelListItemAdapter channelAdapter;
	private ImageView logoView;
	/**
	 * Created during construction on the UI thread, so runnables posted here from worker threads
	 * run on the UI thread and may touch views.
	 */
	protected final Handler handler = new Handler();

     
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		ExceptionHandler.register();
		ActivityManager.getInstance().add(this);

		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_epg);
        
        logoView = (ImageView) findViewById(R.id.logoImageView);
        logoView.setBackgroundColor(Color.WHITE);

        // Create the adapter that will return a fragment for each day.
        sectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        
        
        channelSpinner= (Spinner)findViewById(R.id.channelSpinner);
        channelAdapter = new ChannelListItemAdapter(this, ChannelProcessor.getInstance().getChannelItems( ));
        channelSpinner.setAdapter(channelAdapter);
        channelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				updateFragments();
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				updateFragments();
			}
		});
        // With no channels, no selection is made, no fragments are built and the pager shows zero
        // pages.
        if(!ChannelProcessor.getInstance().getChannelItems( ).isEmpty())
        	channelSpinner.setSelection(0);

        
        // Set up the ViewPager with the sections adapter.
        viewPager = (ViewPager) findViewById(R.id.pager_epg_day);
        // The adapter is attached last; updateFragments calls notifyDataSetChanged so the pager
        // picks up fragments added after this.
        viewPager.setAdapter(sectionsPagerAdapter);
    }

   
    /**
     * Downloads an image, decodes it and scales it to fit inside logoView while keeping its aspect
     * ratio; returns null on a decode failure or an IOException. It runs on a worker thread.
     */
    private Bitmap getBitmapFromURL(String src) {
        try {
            URL url = new URL(src);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            int height = logoView.getHeight(); 
            int width = logoView.getWidth(); 
            // BitmapFactory.decodeStream returns null when the bytes are not a decodable image,
            // which is handled below.
            Bitmap bmp = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            
            if (bmp == null) {
            	return null;
			} else {
				int orgWidth = bmp.getWidth();
				int orgHeight = bmp.getHeight();
				float scaleWidth = ((float) width) / orgWidth;
				float scaleHeight = ((float) height) / orgHeight;
				// Taking the smaller factor makes the whole image fit: a 200x100 logo in a 100x80
				// view gives 0.5 and 0.8, so 0.5 is used and the result is 100x50.
				float scale = Math.min(scaleWidth, scaleHeight);
	
				// CREATE A MATRIX FOR THE MANIPULATION
				Matrix matrix = new Matrix();
				// RESIZE THE BIT MAP
				matrix.postScale(scale, scale);
	
				// "RECREATE" THE NEW BITMAP
				bmp = Bitmap.createBitmap(bmp, 0, 0, orgWidth, orgHeight, matrix, true);
				return bmp;
			}
            
        } catch (IOException e) {
        	// The error is reported and null is returned, so setImageBitmap(null) later clears the
        	// logo instead of leaving the previous channel's one.
        	MessageHandler.getInstance().showError(e);
            return null;
        }
    }
	private void updateChannelLogo(final ChannelItem selectedChannel) {
    	// The file name comes from the channel's simplified name, so channels with the same simple
    	// name share a logo.
    	String gifName = ChannelProcessor.getSimpleName(selectedChannel.getName()) + ".gif";	
		 // Network access is not allowed on the Android main thread, so the fetch runs on its own
		 // thread.
		 new Thread() {
		    
			@Override
		    public void run(){
		    	final Bitmap bmp = getBitmapFromURL("http://epg-logos.example/epg/logo/"+gifName);
		    	// The bitmap can only be applied to the view on the UI thread, hence the post.
		    	handler.post(new Runnable() {

					@Override
					public void run() {
						// A slower fetch for a channel no longer selected leaves the logo alone.
						if (channelSpinner.getSelectedItem() == selectedChannel) {
							logoView.setImageBitmap(bmp);
						}
					}
				});
		    }
		}.start();
	}

	/**
	 * Called on every spinner selection event; a null selection skips the fragment work but still
	 * notifies the pager.
	 */
	protected void updateFragments() {
		ChannelItem selectedChannel = (ChannelItem) channelSpinner.getSelectedItem();
		if(selectedChannel!=null){
			updateChannelLogo(selectedChannel);
		    // The first call fills the list with EPG_DAYS fragments, each fixed to its day offset;
		    // after that only the channel changes.
		    if(fragments.isEmpty()){
		    	for (int i = 0; i < ProgramManager.EPG_DAYS; i++) {
		    		EPGFragment fragment = EPGFragment.newInstance(selectedChannel,ProgramManager.getDate(i));
		    		fragments.add(fragment);
				}
		    }
		    else{
		    	for (EPGFragment fragment : fragments) {
		    	    // setChannel clears each fragment's program list and refreshes it for the new
		    	    // channel.
		    	    fragment.setChannel(selectedChannel);
				}
		    }
		}
	    sectionsPagerAdapter.notifyDataSetChanged();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_stbconnection, menu);
        return true;
    }
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result =true;
		// Handled items return true; anything else is left to the superclass.
		switch (item.getItemId()) {
            case R.id.menu_about:
                ActivityManager.getInstance().showAbout(this);
                break;
            case R.id.menu_exit:
                ActivityManager.getInstance().finishAll();
                break;
            default:
            	result =super.onOptionsItemSelected(item);
                break;
        }
        return result;
	}
	
    /**
     * Serves the existing fragments from the activity's list and titles each page with its day.
     */
    public class SectionsPagerAdapter extends FragmentStatePagerAdapter {
        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            // Returns the prebuilt instance rather than creating one, so the channel set through
            // setChannel stays on the page.
            return fragments.get(i);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
        
        	// Pattern "E" yields the short weekday name in the device locale, such as "Mon", for
        	// the date at that page offset.
        	DateFormat df = new SimpleDateFormat("E",Locale.getDefault());
        	return df.format(ProgramManager.getDate(position));
        }
    }
}
