package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.view.View;
import android.widget.GridView;

import com.brinora.data.ItemMore;
import com.brinora.data.MyApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class TabActivityMoreTest extends AppTestBase {

	private final MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();

	private TabActivityMore open() {
		app.SetUserID("filebong1");
		app.SetUserPW("pass1111");
		return Robolectric.buildActivity(TabActivityMore.class).setup().get();
	}

	private static void tap(TabActivityMore more, String title) {
		GridView grid = (GridView) more.findViewById(R.id.gridMoreItem);
		for (int i = 0; i < grid.getCount(); i++)
			if (((ItemMore) grid.getItemAtPosition(i)).strTitle.equals(title))
				grid.performItemClick(grid.getChildAt(i), i, i);
	}

	@Test
	public void itemsOpenTheirPagesLoggedInAndSettings() throws Exception {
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
		assertEquals(200, settings.requestCode);
	}

	@Test
	public void eventBadgeGoesAfterTheEventItemAndStaysGone() {
		TabActivityMore more = open();
		View badge = more.findViewById(R.id.imgEventSmall);
		assertEquals(View.VISIBLE, badge.getVisibility());
		tap(more, "충전");
		assertEquals(View.VISIBLE, badge.getVisibility());
		tap(more, "이벤트");
		assertEquals(View.GONE, badge.getVisibility());
		assertTrue(app.getSharedPreferences("Event", Context.MODE_PRIVATE).getBoolean("EventClick", false));
		assertEquals(View.GONE, open().findViewById(R.id.imgEventSmall).getVisibility());
	}
}
