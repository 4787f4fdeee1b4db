/*
 * Feeds push messages to the push receiver service and checks what follows: the popup activity
 * started, the vibration pattern, and the notifications with their tap intents. Each push builds a
 * receive intent, runs it through the service, then drains every looper. The second test shows two
 * things: a push that arrives while notifications are switched off leaves no trace, and a 101 push
 * with a page gets its picture from the backend server.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Vibrator;

import com.brinora.data.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class GCMIntentServiceTest extends AppTestBase {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	private final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

	/** A push as the push service hands it to the app's GCMIntentService. */
	private void push(String code, String url, String image) {
		// Every push carries the same title, HTML message and date, and the code selects the
		// behaviour. The url and image extras are attached together, and only when a url is given.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setClassName(app, GCMIntentService.class.getName())
				.putExtra("code", code).putExtra("title", "새 자료").putExtra("msg", "<b>오늘의 자료</b>")
				.putExtra("date", "2026-12-15");
		if (url != null)
			intent.putExtra("url", url).putExtra("image", image);
		Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())	// onMessage runs on the IntentService's own looper
			shadowOf(looper).idle();
	}

	private Intent nextStarted() {
		// Polls instead of checking once, since the popup start can come after push has returned.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void code100VibratesOpensTheHtmlPopupAndNotifies() {
		push("100", null, null);
		Intent popup = nextStarted();
		assertEquals(ActivityGCMPopup2.class.getName(), popup.getComponent().getClassName());
		assertEquals("html", popup.getStringExtra("type"));
		assertEquals("<b>오늘의 자료</b>", popup.getStringExtra("msg"));
		// The Vibrator pattern has a 0 ms delay, then 1000 ms on, 500 ms off and 1000 ms on.
		assertArrayEquals(new long[] {0, 1000, 500, 1000}, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// Code 100 notifies under id 100 with the title as ticker text, and tapping the
		// notification reopens the html popup.
		Notification n = shadowOf(nm).getNotification(100);
		assertEquals("새 자료", n.tickerText);
		assertEquals("html", shadowOf(n.contentIntent).getSavedIntent().getStringExtra("type"));
	}

	@Test
	public void nothingWhileNotificationsAreOffThenCode101WithTheServersPicture() {
		// The 100 push sent while the switch is off must leave no popup, vibration or
		// notification; the asserts at the end check each of these.
		app.SetNoti(false);
		push("100", null, null);
		app.SetNoti(true);
		String page = "http://127.0.0.1:18080/Event?app=filebong";	// a 101 push carries a page and a picture
		push("101", page, "http://127.0.0.1:18080/Thumb?app=filebong&idx=1005");
		Intent popup = nextStarted();
		assertEquals(ActivityGCMPopup2.class.getName(), popup.getComponent().getClassName());
		assertEquals("url", popup.getStringExtra("type"));
		assertEquals(page, popup.getStringExtra("url"));
		// Code 101 notifies under id 111, and the test waits for it because the notification
		// carries the fetched picture.
		waitFor(() -> shadowOf(nm).getNotification(111) != null);
		Notification n = shadowOf(nm).getNotification(111);
		assertEquals("새 자료", n.extras.getString(Notification.EXTRA_TITLE));
		Bitmap picture = n.extras.getParcelable(Notification.EXTRA_PICTURE);
		assertEquals(60, picture.getWidth());	// the server's 60x80 thumbnail
		assertEquals(80, picture.getHeight());
		// the push that came while notifications were off left nothing
		assertNull(shadowOf(nm).getNotification(100));
		assertNull(shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getPattern());
		// Null here because nextStarted above already consumed the 101 popup, so nothing else was
		// started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
