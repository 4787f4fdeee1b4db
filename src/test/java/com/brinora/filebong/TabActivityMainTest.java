/*
 * Drives the main tab host from different application states. It checks the start tab chosen by
 * SendCode, the views logged on each tab change, the return to login when nobody is logged in,
 * push registration, and the popups shown on start. logIn() fills the application's user fields,
 * which the activity reads when it starts. started() drains the application's queue of started
 * activities, so each check sees only what was started since the previous call. The server and
 * waitFor come from AppTestBase.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.widget.TabHost;

import com.brinora.data.DataLoginInfo;
import com.brinora.data.MyApplication;
import com.brinora.interfase.IWebhardStub;
import com.google.android.gcm.GCMRegistrar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class TabActivityMainTest extends AppTestBase {

	/**
	 * The application object carries the login and flags between test code and every activity it
	 * starts.
	 */
	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private void logIn() {
		app.SetUserIDX("101");
		app.SetUserID("filebong1");
		app.SetUserPW("pass1111");
	}

	private TabActivityMain start(Intent intent) {
		if (intent == null)
			intent = new Intent(app, TabActivityMain.class);
		return Robolectric.buildActivity(TabActivityMain.class, intent).setup().get();
	}

	private TabActivityMain start(int sendCode) {
		return start(new Intent(app, TabActivityMain.class).putExtra("SendCode", sendCode));
	}

	/** The activities started since the last call, by class name. */
	private List<String> started() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null;)
			names.add(i.getComponent() == null ? i.getAction() : i.getComponent().getClassName());
		return names;
	}

	@Test
	public void fiveTabsAndTheStartTabBySendCode() {
		logIn();
		TabHost tabs = start(0).getTabHost();
		assertEquals(0, tabs.getCurrentTab());
		// SendCode 10 opens on tab 2, while 0 keeps tab 0.
		assertEquals(2, start(10).getTabHost().getCurrentTab());
		// Stepping from tab 4 down to 0 logs five views. Together with two from the first start
		// and one from the second, that makes the eight below.
		for (int i = 4; i >= 0; i--)
			tabs.setCurrentTab(i);
		// the tab change listener sends a view per tab: SendCode 0 passes through the download tab, 10 goes there
		List<String> views = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Tracker"))
			views.add(item.msg.substring(6));
		assertEquals("[Download, MyContents, Download, Config, PurchaseList, Download, NewMovie, MyContents]", views.toString());
		assertFalse(started().contains(ActivityLogin.class.getName()));
	}

	@Test
	public void completionNotificationRestoresTheLoginOnTheDownloadTab() throws Exception {
		WebhardService service = Robolectric.buildService(WebhardService.class).create().get();
		DataLoginInfo info = new DataLoginInfo();
		info.SetUserIDX("101");
		info.SetUserID("filebong1");
		info.SetUserPW("pass1111");
		// The login is handed to the service through its bound interface before the completion
		// notification is built.
		IWebhardStub.Stub.asInterface(service.onBind(null)).SetLoginInfo(info);
		service.SendNotificationDownloadComplement();
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification done = shadowOf(nm).getNotification(WebhardService.Noti_DownloadComplement_Ref);

		// The app's user fields were never set here, so the three values below can only come from
		// the notification's intent; that intent also opens tab 2.
		TabActivityMain main = start(shadowOf(done.contentIntent).getSavedIntent());
		assertEquals("filebong1", app.GetUserID());
		assertEquals("pass1111", app.GetUserPW());
		assertEquals("101", app.GetUserIDX());
		assertFalse(main.isFinishing());
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void nobodyLoggedInGoesBackToLogin() {
		TabActivityMain main = start(null);
		assertTrue(main.isFinishing());
		assertTrue(started().contains(ActivityLogin.class.getName()));
		// The stop broadcast is the first one sent.
		assertEquals(WebhardService.StopReciver, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertNull(shadowOf(app).getNextStartedService());	// no tabs built, no push registration for nobody
	}

	@Test
	public void pushRegistrationThenTheIdIsPostedOnTheNextStart() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("355000000000001");
		// onCreate() runs again after the device id is set so the application picks up the new
		// value, as the posted DeviceID below confirms.
		app.onCreate();
		logIn();
		start(0);
		Intent registration = null;
		// Keeps the last started service aimed at GCMIntentService and skips the rest.
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;)
			if (GCMIntentService.class.getName().equals(i.getComponent() == null ? null : i.getComponent().getClassName()))
				registration = i;
		String regId = registration.getStringExtra("registration_id");
		// Feeding the registration intent to the service and idling every looper lets its queued
		// work finish.
		Robolectric.buildService(GCMIntentService.class, registration).create().startCommand(0, 1);
		for (Looper looper : ShadowLooper.getAllLoopers())
			shadowOf(looper).idle();
		assertEquals(regId, GCMRegistrar.getRegistrationId(app));
		// The id is now stored locally but not yet posted to the server.
		assertTrue(server.getGcmRegistrations().isEmpty());

		// The next start posts the stored id; the log line under tag "123" beginning "result : "
		// marks the reply.
		start(0);
		waitFor(() -> ShadowLog.getLogsForTag("123").stream().anyMatch(l -> l.msg.startsWith("result : ")));
		Map<String, String> posted = server.getGcmRegistrations().get(0);
		assertEquals("filebong1", posted.get("UserID"));
		assertEquals(regId, posted.get("RegID"));
		assertEquals("355000000000001", posted.get("DeviceID"));
		assertEquals("filebong", posted.get("app_type"));
		assertEquals(regId, app.GetRegID());
	}

	@Test
	public void installPopupWhenFlaggedElseConsentPopupOnlyWithAPhoneNumber() {
		logIn();
		start(0);
		assertFalse(started().contains(ActivityEntoGetherPopup.class.getName()));	// no phone number known

		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("01012345678");
		app.onCreate();
		logIn();
		start(0);
		assertTrue(started().contains(ActivityEntoGetherPopup.class.getName()));

		// With the install flag set, the install popup replaces the consent popup.
		app.SetGooglePlayCheck(true);
		start(0);
		List<String> popups = started();
		assertTrue(popups.contains(ActivityAppInstallPopup.class.getName()));
		assertFalse(popups.contains(ActivityEntoGetherPopup.class.getName()));

		app.SetGooglePlayCheck(false);
		app.SetEntogether(true);
		start(0);
		// With neither popup due, nothing is started at all.
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
