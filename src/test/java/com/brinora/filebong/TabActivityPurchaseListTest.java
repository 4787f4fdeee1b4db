/*
 * Tests the purchase list tab against twelve purchases made through the BBSDownTry request with
 * encrypted credentials. The tab loads ten rows first and another page when a late row is drawn.
 * Tapping a row opens a dialog whose item 0 downloads again through the detail screen and whose
 * item 1 deletes. host() logs in, grants points, buys items 1001 to 1012, then builds the tab with
 * the main activity as its parent and waits for the first page.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brinora.data.ItemPurchaseList;
import com.brinora.data.MyApplication;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TabActivityPurchaseListTest extends AppTestBase {
	MyApplication app;
	TabActivityMain main;
	TabActivityPurchaseList tab;

	/** Buys through BBSDownTry as the detail's download button asks it. */
	void buy(int bbsIdx) throws Exception {
		// An error value of 0 means the purchase went through.
		assertEquals(0, HttpManager.GetJSonFromUrl(String.format("%s&UserID=%s&UserPW=%s&bbsIdx=%d", app.getString(R.string.HTTP_BBSDownTry),
				MobileCipher.encrypt("filebong1"), MobileCipher.encrypt("pass1111"), bbsIdx)).getInt("error"));
	}

	/** Twelve purchases (1001-1012, the last newest), then the purchase tab under the main tabs. */
	@Before
	public void host() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		TabActivityDownloadTest.login(app, "filebong1", "pass1111");
		server.grantPoints("filebong1", 5000);
		for (int idx = 1001; idx <= 1012; idx++)
			buy(idx);
		main = Robolectric.buildActivity(TabActivityMain.class).setup().get();
		tab = Robolectric.buildActivity(TabActivityPurchaseList.class).setup().get();
		// The parent lets the tab switch the main activity's tabs once a download is chosen.
		shadowOf(tab).setParent(main);
		// The first page holds ten rows, newest first.
		waitFor(() -> rows().size() == 10);
	}

	List<String> rows() {
		List<String> titles = new ArrayList<String>();
		ListAdapter rows = tab.getListAdapter();
		for (int i = 0; i < rows.getCount(); i++)
			titles.add(((ItemPurchaseList) rows.getItem(i)).GetBBSTitle());
		return titles;
	}

	void choose(int row, int item) {
		ListView list = tab.getListView();
		// Clicking a row opens a dialog; its item is then chosen by index.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
	}

	@Test
	public void purchasesByPagesAndDownloadAgainThroughDetail() throws Exception {
		assertEquals("Paper Boats", rows().get(0));
		ListView list = tab.getListView();
		// Drawing row 7 of 10 triggers the next page, which brings the count to 12 with the oldest
		// purchase last.
		list.getAdapter().getView(7, null, list); // the list nears its end while scrolling
		waitFor(() -> rows().size() == 12);
		assertEquals("Harbor Lights", rows().get(11));
		assertEquals("Paper Boats", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.txtPurchaseTitle)).getText().toString());

		int points = server.getPoints("filebong1");
		choose(0, 0);
		ShadowActivity.IntentForResult again = shadowOf(tab).getNextStartedActivityForResult();
		// The detail screen is opened for a result with code 300 and the row's bbsIdx; row 0 is
		// 1012, the newest.
		assertEquals(300, again.requestCode);
		assertEquals("1012", again.intent.getStringExtra("bbsIdx"));
		ActivityContentInfo info = Robolectric.buildActivity(ActivityContentInfo.class, again.intent).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.txtContentInfoBBSIdx)).length() > 0);
		info.findViewById(R.id.ibtnContentInfoDownT).performClick();
		waitFor(info::isFinishing);
		// Downloading an item already bought leaves the points unchanged.
		assertEquals(points, server.getPoints("filebong1"));
		shadowOf(tab).receiveResult(again.intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		assertEquals("1012", app.GetDataContentInfo().GetBBSIdx());
		// The returned result stores the content info on the application and switches the main
		// activity to tab 2.
		assertEquals(2, main.getTabHost().getCurrentTab());
	}

	@Test
	public void deleteRemovesOneAndRefreshReloads() throws Exception {
		// Deletes row 1, the purchase just below the newest.
		choose(1, 1);
		waitFor(() -> rows().size() == 9);	// once the server has deleted it
		assertFalse(rows().contains("Letters in Spring"));
		buy(1013);
		tab.findViewById(R.id.btnPurchaseRefresh).performClick();
		waitFor(() -> !rows().isEmpty());
		// After refresh the new purchase 1013 leads, followed by 1012 and then the title that came
		// after the deleted one.
		assertEquals(Arrays.asList("Old Lantern", "Paper Boats", "Redline Run"), rows().subList(0, 3));
		assertEquals(9, rows().size());
	}
}
