/*
 * Renders the main screen once with Robolectric's native graphics so that it can be looked at
 * without a device; it has no assertions and fails only when startup, the devices list lookup or
 * the file write throws.
 */
package org.dalnonix.twmanager;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.FileOutputStream;

import org.dalnonix.twmanager.main.MainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as Android's host would: MainActivity, then prints its title and device rows and
 * saves the screen to target/main-screen.png. Run with mvn test -Dtest=AppStart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
	@Test
	public void start() throws Exception {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
		// Runs the work posted to the main thread during startup, so the device list is filled
		// before it is read.
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("Title: " + activity.getTitle());
		ListAdapter devices = ((ListView) activity.findViewById(R.id.devicesListView)).getAdapter();
		for (int i = 0; i < devices.getCount(); i++) {
			System.out.println("Device: " + devices.getItem(i));
		}
		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
			// PNG is lossless, so the quality value 100 has no effect; the target folder must
			// already exist for the stream to open.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
