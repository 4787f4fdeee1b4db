/*
 * Runs the More tab's activity by hand as a child of the main tab activity, taps its grid items by
 * title and checks what each one opens. open() logs in and builds the main activity, then selects
 * tab 4. It then builds TabActivityMore from that tab's content intent, with main as its parent.
 * ActivityConfigTest.page reads the page text carried by a started intent.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import com.brinora.data.ItemMore;
import com.brinora.data.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TabActivityMoreTest extends AppTestBase {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private TabActivityMain main;

	/** Opens the main screen's fifth tab, run as the tab's child activity (the host starts no tab activity). */
	private TabActivityMore open() {
		app.SetUserIDX("101");
		app.SetUserID("filebong1");
		app.SetUserPW("pass1111");
		main = Robolectric.buildActivity(TabActivityMain.class).setup().get();
		main.getTabHost().setCurrentTab(4);
		Intent content = shadowOf(shadowOf(main.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		ActivityController<TabActivityMore> c = Robolectric.buildActivity(TabActivityMore.class, content);
		// The parent is set before setup() so the tab activity already sees main during creation.
		shadowOf(c.get()).setParent(main);
		return c.setup().get();
	}

	private static void tap(TabActivityMore more, String title) {
		GridView grid = more.findViewById(R.id.gridMoreItem);
		for (int i = 0; i < grid.getCount(); i++)
			if (((ItemMore) grid.getItemAtPosition(i)).strTitle.equals(title))
				grid.performItemClick(grid.getChildAt(i), i, i);
	}

	@Test
	public void itemsOpenTheirPagesLoggedInAndSettings() throws Exception {
		// Granting 30 points lets the charge page show ": 30 P".
		server.grantPoints("filebong1", 30);
		TabActivityMore more = open();
		tap(more, "고객센터");
		assertTrue(ActivityConfigTest.page(shadowOf(more).getNextStartedActivity()).contains("<h3>공지사항</h3>"));
		tap(more, "충전");
		assertTrue(ActivityConfigTest.page(shadowOf(more).getNextStartedActivity()).contains(": 30 P"));
		tap(more, "이벤트");
		assertTrue(ActivityConfigTest.page(shadowOf(more).getNextStartedActivity()).contains("<h3>이벤트</h3>"));
		tap(more, "환경설정");
		ShadowActivity.IntentForResult settings = shadowOf(more).getNextStartedActivityForResult();
		assertEquals(ActivityConfig.class.getName(), settings.intent.getComponent().getClassName());
		// Settings are opened for a result with request code 200, the code the logout test hands
		// back to More.
		assertEquals(200, settings.requestCode);
	}

	@Test
	public void logoutFromSettingsClosesTheMainTabsForLogin() {
		TabActivityMore more = open();
		tap(more, "환경설정");
		ShadowActivity.IntentForResult settings = shadowOf(more).getNextStartedActivityForResult();
		ActivityConfig config = Robolectric.buildActivity(ActivityConfig.class, settings.intent).setup().get();
		shadowOf(config).setCallingActivity(main.getComponentName());	// the platform's part: started for a result
		config.findViewById(R.id.btnConfigLogout).performClick();
		assertTrue(config.isFinishing());
		// Config's result is delivered to More by hand, as the system would deliver it to the
		// requesting activity.
		shadowOf(more).receiveResult(settings.intent, shadowOf(config).getResultCode(), shadowOf(config).getResultIntent());
		assertTrue(more.isFinishing());	// a tab's finish() closes its TabActivity on a device; the host does not pass it on
		assertEquals(ActivityLogin.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
		assertEquals(ActivityConfig.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());	// one login screen, newest first
		// Logging out empties the stored user ID.
		assertEquals("", app.GetUserID());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> WebhardService.StopReciver.equals(i.getAction())));
	}

	@Test
	public void eventBadgeGoesAfterTheEventItemAndStaysGone() {
		TabActivityMore more = open();
		View badge = more.findViewById(R.id.imgEventSmall);
		assertEquals(View.VISIBLE, badge.getVisibility());
		tap(more, "충전");
		// Tapping another item leaves the badge showing.
		assertEquals(View.VISIBLE, badge.getVisibility());
		tap(more, "이벤트");
		assertEquals(View.GONE, badge.getVisibility());
		// The click is stored in the "Event" preferences, so a fresh open() finds the badge
		// already gone.
		assertTrue(app.getSharedPreferences("Event", Context.MODE_PRIVATE).getBoolean("EventClick", false));
		assertEquals(View.GONE, open().findViewById(R.id.imgEventSmall).getVisibility());
	}
}
