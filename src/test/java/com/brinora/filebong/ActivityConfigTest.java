/*
 * Exercises the settings screen against the test server. The screen must show the decoded saved ID
 * and the point, bonus and flat-rate state. Each toggle must reach both MyApplication's stored
 * settings and a bound download service. Logout must clear the login, and the charge and flat-rate
 * pages must open already logged in.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.brinora.data.MyApplication;
import com.brinora.interfase.IWebhardStub;
import com.brinora.util.SDCardManager;

import java.io.IOException;
import java.net.URL;
import java.util.Scanner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActivityConfigTest extends AppTestBase {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	/**
	 * The screen reads these fields when it starts, so they are set before the activity is built;
	 * the wait covers the point request, which completes asynchronously.
	 */
	private ActivityConfig open() {
		app.SetSaveID("filebong1");
		app.SetUserIDX("101");
		app.SetUserID("filebong1");
		app.SetUserPW("pass1111");
		ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class).setup().get();
		waitFor(() -> text(config, R.id.txtConfigPoint).length() > 0);	// PayInfo has come back
		return config;
	}

	private static String text(ActivityConfig config, int id) {
		return ((TextView) config.findViewById(id)).getText().toString();
	}

	/** The page an ACTION_VIEW link shows, redirects followed. */
	static String page(Intent view) throws IOException {
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		try (Scanner in = new Scanner(new URL(view.getDataString()).openStream(), "UTF-8")) {
			// The \A delimiter matches only at the start of input, so next returns the whole body
			// as one token.
			return in.useDelimiter("\\A").next();
		}
	}

	@Test
	public void showsSavedIdPointsBonusAndFlatRateState() {
		server.grantPoints("filebong1", 500);
		ActivityConfig config = open();
		assertEquals("filebong1", text(config, R.id.txtConfigUserID));
		// A new activity is needed because the one already built read the old ID; %40 must be
		// shown as @.
		app.SetSaveID("lotuser%40filelot");	// as ActivityLogin stores a typed ID, URL-encoded
		assertEquals("lotuser@filelot", text(Robolectric.buildActivity(ActivityConfig.class).setup().get(), R.id.txtConfigUserID));
		assertEquals("500 P", text(config, R.id.txtConfigPoint));
		assertEquals("0 B", text(config, R.id.txtConfigBonus));
		assertEquals("미신청", text(config, R.id.txtConfigRation));
	}

	@Test
	public void togglesAreKeptAndReachTheBoundDownloadService() throws Exception {
		WebhardService service = Robolectric.buildService(WebhardService.class).create().get();
		IWebhardStub stub = IWebhardStub.Stub.asInterface(service.onBind(null));
		// Robolectric binds no real services, so the shadow hands this stub to whatever binds
		// WebhardService, here the download tab.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebhardService.class), stub.asBinder());
		Robolectric.buildActivity(TabActivityDownload.class).setup();
		waitFor(() -> shadowOf(app).getBoundServiceConnections().size() > 0);
		boolean card = SDCardManager.getExtSDCardPath() != null;
		// Starts from the opposite of what the host allows, so either path must change it. With a
		// card, the click turns false into true; without one, true is forced to false. Both paths
		// end equal to card.
		app.SetUseSDCard(!card);
		assertEquals(!card, stub.GetUseSDCard());

		ActivityConfig config = open();
		config.findViewById(R.id.layoutConfigAutoLogin).performClick();
		// Each click flips one setting, so auto-login ends on, notifications off and 3G on.
		config.findViewById(R.id.layoutConfigNoti).performClick();
		config.findViewById(R.id.chkConfig3G).performClick();
		if (card)
			config.findViewById(R.id.layoutConfigSDCard).performClick();
		else	// no external card on this host: the row is hidden and SD storage switched off
			assertEquals(View.GONE, config.findViewById(R.id.layoutConfigSDCard).getVisibility());
		assertTrue(stub.GetUse3G());
		assertEquals(card, stub.GetUseSDCard());

		// Running onCreate again reloads the stored settings, proving they were saved and not only
		// held in memory.
		app.onCreate();	// the next start reads them back
		assertTrue(app.GetAutoLogin());
		assertFalse(app.GetNoti());
		assertTrue(app.GetUse3G());
		assertEquals(card, app.GetUseSDCard());
		ActivityConfig again = open();
		assertTrue(((CheckBox) again.findViewById(R.id.chkConfigAutoLogin)).isChecked());
		assertFalse(((CheckBox) again.findViewById(R.id.chkConfigNoti)).isChecked());
		assertTrue(((CheckBox) again.findViewById(R.id.chkConfig3G)).isChecked());
	}

	@Test
	public void logoutLeadsBackToLogin() {
		ActivityConfig config = open();
		// Seeded so that logout must visibly clear the auto-login flag and the encoded password
		// while keeping the saved ID.
		app.SetAutoLogin(true);
		app.SetUserEncodedPW("encoded");
		config.findViewById(R.id.btnConfigLogout).performClick();
		assertTrue(config.isFinishing());
		assertEquals(ActivityLogin.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
		assertEquals(WebhardService.StopReciver, shadowOf(app).getBroadcastIntents().get(0).getAction());
		assertEquals("", app.GetUserID());
		assertEquals("", app.GetUserEncodedPW());
		assertFalse(app.GetAutoLogin());
		assertEquals("filebong1", app.GetSaveID());
	}

	@Test
	public void chargeAndFlatRateButtonsOpenTheirPagesLoggedIn() throws Exception {
		server.grantPoints("filebong1", 70);
		ActivityConfig config = open();
		config.findViewById(R.id.btnConfigCharge).performClick();
		String charge = page(shadowOf(config).getNextStartedActivity());
		// The charge page echoes the current balance, so the 70 points granted above show that the
		// request carried this user's login.
		assertTrue(charge, charge.contains("포인트 충전") && charge.contains(": 70 P"));
		config.findViewById(R.id.btnConfigRation).performClick();
		assertTrue(page(shadowOf(config).getNextStartedActivity()).contains("<h3>정액제</h3>"));
	}
}
