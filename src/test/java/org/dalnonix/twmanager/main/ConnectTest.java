package org.dalnonix.twmanager.main;

import static org.dalnonix.twmanager.BoxSession.waitUntil;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.dalnonix.twmanager.BoxSession;
import org.dalnonix.twmanager.R;
import org.dalnonix.twmanager.device.connection.STBConnectionActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
	private BoxSession session;

	@Before
	public void startBox() throws Exception {
		session = new BoxSession();
	}

	@After
	public void close() throws Exception {
		session.close();
	}

	private static boolean toastSays(String text) {
		return ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains(text);
	}

	@Test
	public void wrongPasswordShowsTheErrorAndOpensNoScreen() throws Exception {
		MainActivity main = session.startMain("wrong");
		ListView list = (ListView) main.findViewById(R.id.devicesListView);
		list.performItemClick(list.getChildAt(0), 0, 0);
		waitUntil(() -> toastSays(main.getString(R.string.msg_cannot_connect)));
		Thread.sleep(200);
		BoxSession.idle();
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void noBoxListeningShowsTheErrorAndClosesTheScreen() throws Exception {
		session.box.stop();
		Intent intent = BoxSession.tapDevice(session.startMain(BoxSession.PASSWORD));
		assertTrue(toastSays("Cannot conect to STB"));
		STBConnectionActivity screen = Robolectric.buildActivity(STBConnectionActivity.class, intent).setup().get();
		assertTrue(screen.isFinishing());
	}
}
