/*
 * Drives the login screen against the test server from AppTestBase, whose accounts decide the
 * outcomes. filebong1/pass1111 on the default site and lotuser/pass3333 on the second site log in.
 * Each test types into the id and password fields, presses login and waits for the next started
 * activity. It then checks what MyApplication kept: user index, saved id and password, site code
 * and category list. login and next are package-visible so other screen tests can reuse them.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;

import com.brinora.data.MyApplication;
import com.brinora.util.DESManager;

import java.net.URLDecoder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest extends AppTestBase {

	private static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	private static ActivityLogin start() {
		// setup runs create, start and resume, so a screen with saved auto-login settings acts at
		// once, as the second start in the auto-login test shows.
		return Robolectric.buildActivity(ActivityLogin.class).setup().get();
	}

	static void login(Activity a, String id, String pw) {
		((EditText) a.findViewById(R.id.edtID)).setText(id);
		((EditText) a.findViewById(R.id.edtPW)).setText(pw);
		// Empty-field refusals are toasted before this returns, while the server's answer comes
		// later and must be waited for.
		a.findViewById(R.id.btnLogin).performClick();
	}

	static Intent next(Activity a) {
		// Polls with peek, which leaves the intent queued, then takes it, because the login answer
		// comes back asynchronously.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void assertMainTabs(Intent i) {
		assertEquals(TabActivityMain.class.getName(), i.getComponent().getClassName());
		// SendCode 0 is what every successful path here passes to the main tabs.
		assertEquals(0, i.getIntExtra("SendCode", -1));
	}

	@Test
	public void loginReachesMainTabsAndSavesId() {
		ActivityLogin login = start();
		login(login, "filebong1", "pass1111");
		assertMainTabs(next(login));
		assertTrue(login.isFinishing());
		MyApplication app = app();
		assertEquals("101", app.GetUserIDX());
		assertEquals("filebong1", app.GetSaveID());
		// Without auto-login the saved password stays empty.
		assertEquals("", app.GetSavePW());
		// the app-install check ran: this user has no reward yet
		assertTrue(app.GetGooglePlayCheck());
		assertEquals(7, app.getCategoryResult().m_ListCategory.size());
	}

	@Test
	public void missingFieldsAndWrongPasswordGiveTheirMessages() {
		ActivityLogin login = start();
		login(login, "", "pass1111");
		assertEquals("아이디를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		login(login, "filebong1", "");
		assertEquals("비밀번호를 입력해주세요.", ShadowToast.getTextOfLatestToast());
		// No dialog at all means both empty-field cases were refused before any request was made.
		assertNull(ShadowDialog.getLatestDialog());

		login(login, "filebong1", "pass9999");
		// The request shows a progress dialog, and its closing marks the server's answer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("비밀번호가 일치하지 않습니다.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
		// A refused login leaves the user id empty.
		assertEquals("", app().GetUserID());
	}

	@Test
	public void autoLoginKeepsPasswordEncryptedAndNextStartLogsIn() throws Exception {
		ActivityLogin first = start();
		first.findViewById(R.id.txtAutoLogin).performClick();	// the label does what a tap on the box does
		login(first, "filebong1", "pass1111");
		assertMainTabs(next(first));
		// The saved password is URL-encoded DES ciphertext; URL-decoding and DESManager.decrypt
		// give back the typed text.
		String stored = URLDecoder.decode(app().GetSavePW(), "UTF-8");
		assertNotEquals("pass1111", stored);
		assertEquals("pass1111", DESManager.decrypt(stored));

		app().onCreate();	// a new process reads the stored settings again
		ActivityLogin second = start();
		// With the id and encrypted password loaded, the new screen logs in by itself without a
		// button press.
		assertMainTabs(next(second));
		assertEquals("101", app().GetUserIDX());
	}

	@Test
	public void newEventPopupComesFirstThenMainTabs() {
		String url = "http://127.0.0.1:18080/Event?app=filebong";
		server.setSetting("new_event_url", url);
		ActivityLogin login = start();
		login(login, "filebong1", "pass1111");
		// The popup is started for result with request code 100, and the main tabs come only after
		// its result is delivered.
		waitFor(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
		assertEquals(100, shadowOf(login).peekNextStartedActivityForResult().requestCode);
		Intent popup = next(login);
		assertEquals(ActivityEventPopup.class.getName(), popup.getComponent().getClassName());
		assertEquals(url, popup.getStringExtra("url"));

		ActivityEventPopup event = Robolectric.buildActivity(ActivityEventPopup.class, popup).setup().get();
		assertEquals(url, shadowOf((WebView) event.findViewById(R.id.webEventPopup)).getLastLoadedUrl());
		event.findViewById(R.id.btnEventPopupClose).performClick();
		assertTrue(event.isFinishing());
		// Robolectric does not pass results between activities, so the popup's result is handed to
		// the login screen here, which then starts the main tabs.
		shadowOf(login).receiveResult(popup, shadowOf(event).getResultCode(), shadowOf(event).getResultIntent());
		assertMainTabs(next(login));
	}

	@Test
	public void site2AddsItsSuffixToTheId() {
		ActivityLogin login = start();
		login.findViewById(R.id.radioSiteFilelot).performClick();
		login(login, "lotuser", "pass3333");
		assertMainTabs(next(login));
		// On the second site the kept user id gets the @filelot suffix, while the id saved for the
		// field stays as typed.
		assertEquals("lotuser@filelot", app().GetUserID());
		assertEquals("lotuser", app().GetSaveID());
		assertEquals(2, app().GetSiteCode());
		// an adult member gets the adult categories too
		assertEquals(8, app().getCategoryResult().m_ListCategory.size());
	}

	@Test
	public void myFilesAndWebPageButtons() {
		ActivityLogin login = start();
		login.findViewById(R.id.btnFileContent).performClick();
		// These buttons start their activities at once, so no wait is needed; the file list is
		// opened with Login false.
		Intent files = shadowOf(login).getNextStartedActivity();
		assertEquals(TabActivityFileList.class.getName(), files.getComponent().getClassName());
		assertFalse(files.getBooleanExtra("Login", true));
		login.findViewById(R.id.btnMember).performClick();
		Intent join = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, join.getAction());
		assertEquals(login.getString(R.string.HTTP_MemberJoin), join.getDataString());
		login.findViewById(R.id.btnIDPWFind).performClick();
		Intent find = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, find.getAction());
		assertEquals(login.getString(R.string.HTTP_ID_PW_Find), find.getDataString());
	}
}
