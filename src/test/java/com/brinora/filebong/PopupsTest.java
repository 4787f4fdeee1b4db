/*
 * Drives the app's popup activities directly with chosen extras and checks what each one shows and
 * what its buttons do. The push popup loads a page or HTML and holds a screen wake lock that
 * follows its lifecycle. The other push popup closes itself after five seconds. The install popup
 * checks a reward, and the consent popup posts to the backend. open runs an activity through setup
 * with the given extras, and web fetches a WebView by id.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinora.data.MyApplication;

import java.lang.reflect.Method;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PopupsTest extends AppTestBase {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private <T extends Activity> ActivityController<T> open(Class<T> type, Intent extras) {
		// putExtras copies only the helper intent's extras, not its action or component. setup
		// runs create, start and resume, so onCreate already sees the extras.
		return Robolectric.buildActivity(type, new Intent(app, type).putExtras(extras)).setup();
	}

	private static WebView web(Activity a, int id) {
		return a.findViewById(id);
	}

	@Test
	public void gcmPopup2ShowsTheUrlOrHtmlAndOkOpensTheApp() {
		String url = "http://127.0.0.1:18080/Event?app=filebong";
		ActivityGCMPopup2 popup = open(ActivityGCMPopup2.class, new Intent().putExtra("type", "url").putExtra("url", url)
				.putExtra("Activity", true)).get();
		assertEquals(url, shadowOf(web(popup, R.id.webGCMPopup)).getLastLoadedUrl());
		popup.findViewById(R.id.btnGCM2OK).performClick();
		// With Activity true, OK starts ActivityLogo before finishing. The html case below passes
		// Activity false, and its OK starts nothing.
		assertEquals(ActivityLogo.class.getName(), shadowOf(popup).getNextStartedActivity().getComponent().getClassName());
		assertTrue(popup.isFinishing());

		ActivityController<ActivityGCMPopup2> html = open(ActivityGCMPopup2.class, new Intent().putExtra("type", "html")
				.putExtra("msg", "<b>새 소식</b>").putExtra("Activity", false));
		popup = html.get();
		assertEquals("<b>새 소식</b>", shadowOf(web(popup, R.id.webGCMPopup)).getLastLoadDataWithBaseURL().data);
		// The latest wake lock is the one the html popup took. The pause, stop, restart and resume
		// calls below show it being released and taken again, and destroy releases it for good.
		PowerManager.WakeLock screenOn = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screenOn.isHeld());
		html.pause().stop();	// left with the home button: the screen may sleep
		assertFalse(screenOn.isHeld());
		html.restart().resume();	// back on it: kept on again
		assertTrue(screenOn.isHeld());
		popup.findViewById(R.id.btnGCM2OK).performClick();
		assertNull(shadowOf(popup).getNextStartedActivity());
		assertTrue(popup.isFinishing());
		html.pause().stop().destroy();
		assertFalse(screenOn.isHeld());
	}

	@Test
	public void gcmPopupClosesAfterFiveSecondsUnlessTouched() {
		Intent extras = new Intent().putExtra("title", "알림").putExtra("msg", "<p>안녕</p>");
		ActivityGCMPopup popup = open(ActivityGCMPopup.class, extras).get();
		assertEquals("알림", ((TextView) popup.findViewById(R.id.txtAppInstallTitle)).getText().toString());
		assertEquals("<p>안녕</p>", shadowOf(web(popup, R.id.webPopupMsg)).getLastLoadDataWithBaseURL().data);
		// 4.9 s of looper time leaves the popup open, and another 0.2 s crosses the five-second
		// close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
		assertFalse(popup.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(popup.isFinishing());

		popup = open(ActivityGCMPopup.class, extras).get();
		long now = SystemClock.uptimeMillis();
		// A single down event at (5, 5) on the touch area cancels the timed close. Ten seconds
		// later the popup is still open, and only OK finishes it.
		popup.findViewById(R.id.layoutPopupTouch).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
		assertFalse(popup.isFinishing());
		popup.findViewById(R.id.btnPopupOK).performClick();
		assertTrue(popup.isFinishing());
	}

	@Test
	public void appInstallPopupOpensTheMarketThenChecksTheReward() {
		app.SetUserID("filebong1");
		// In round 0 the reward is granted and OK is hidden. In round 1 the same user sees the
		// unrewarded art with OK visible again.
		for (int round = 0; round < 2; round++) {	// the reward is given once a user
			ActivityAppInstallPopup popup = open(ActivityAppInstallPopup.class, new Intent()).get();
			// The flag is already set as soon as the popup opens, before any button is pressed.
			assertTrue(app.GetGooglePlay());	// not offered again
			popup.findViewById(R.id.btnAppInstallOK).performClick();
			ShadowActivity.IntentForResult market = shadowOf(popup).getNextStartedActivityForResult();
			assertEquals("market://details?id=com.itsbenetworks.fileham_market", market.intent.getDataString());
			// A cancelled result from the market is enough. The reward check that follows shows a
			// dialog, and the check is treated as done once that dialog closes.
			shadowOf(popup).receiveResult(market.intent, Activity.RESULT_CANCELED, null);
			waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
			ImageView image = popup.findViewById(R.id.imgAppInstall);
			// getCreatedFromResId reports which drawable resource the image was last set from.
			int shown = shadowOf(image.getDrawable()).getCreatedFromResId();
			if (round == 0) {
				assertEquals(R.drawable.app_install_event_ok, shown);
				assertEquals(View.GONE, popup.findViewById(R.id.btnAppInstallOK).getVisibility());
			} else {
				assertEquals(R.drawable.app_install_event, shown);
				assertEquals(View.VISIBLE, popup.findViewById(R.id.btnAppInstallOK).getVisibility());
			}
			popup.findViewById(R.id.btnAppInstallCancel).performClick();
			assertTrue(popup.isFinishing());
		}
	}

	@Test
	public void entogetherPopupSendsTheConsentToTheEventServer() throws Exception {
		// The line number and operator name are set before app.onCreate runs again, and both
		// reappear in the posted consent strings below.
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setLine1Number("01012345678");
		shadowOf(phone).setNetworkOperatorName("LG U+");
		app.onCreate();
		app.SetUserID("filebong1");
		ActivityController<ActivityEntoGetherPopup> controller = open(ActivityEntoGetherPopup.class, new Intent());
		ActivityEntoGetherPopup popup = controller.get();
		assertEquals(app.getString(R.string.HTTP_EntogetherAgree), shadowOf(web(popup, R.id.webEntogether)).getLastLoadedUrl());
		// Pressing OK with the box unticked posts nothing and opens a question. That question's
		// positive button ticks the box, and the send follows.
		popup.findViewById(R.id.btnEntogetherOK).performClick();	// not ticked: asked first
		assertTrue(server.getEntogetherPosts().isEmpty());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(((CheckBox) popup.findViewById(R.id.chkEntogetherAgree)).isChecked());
		waitFor(popup::isFinishing);
		// The whole post is compared as one string. The two expected posts differ in three of the
		// dollar-separated fields and in the final pair, which tells the OK path from the
		// page-link path.
		assertEquals("144$359$15$1$94711$0$filebong1$LG U+|01012345678$nedisk|nedisk", server.getEntogetherPosts().get(0));
		controller.pause().stop().destroy();
		assertTrue(app.GetEntogether());	// not asked again

		popup = open(ActivityEntoGetherPopup.class, new Intent()).get();	// the page's own agree link
		WebView page = web(popup, R.id.webEntogether);
		// Each JsResult gets a listener that does nothing; only whether it ends up cancelled is
		// checked.
		JsResult alert = new JsResult(r -> {}), confirm = new JsResult(r -> {});	// closed with back: the page goes on
		shadowOf(page).getWebChromeClient().onJsAlert(page, "", "안내", alert);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(page).getWebChromeClient().onJsConfirm(page, "", "동의?", confirm);
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(shadowOf(alert).wasCancelled() && shadowOf(confirm).wasCancelled());
		// The page reaches the app through the object registered under the name android. The test
		// calls setMessage on it by reflection, just as a page script would.
		Object bridge = shadowOf(page).getJavascriptInterface("android");
		Method setMessage = bridge.getClass().getMethod("setMessage", String.class);
		assertTrue(setMessage.isAnnotationPresent(JavascriptInterface.class));	// at the app's target 17 the page reaches only these
		setMessage.invoke(bridge, "ok");
		waitFor(popup::isFinishing);
		assertEquals("144$378$15$1$94712$0$filebong1$LG U+|01012345678$fileham|fileham", server.getEntogetherPosts().get(1));
		// Cancel closes without posting, so the count stays at two.
		popup = open(ActivityEntoGetherPopup.class, new Intent()).get();
		popup.findViewById(R.id.btnEntogetherCancel).performClick();
		assertTrue(popup.isFinishing());
		assertEquals(2, server.getEntogetherPosts().size());
	}
}
