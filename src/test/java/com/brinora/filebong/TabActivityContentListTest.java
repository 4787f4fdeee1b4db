package com.brinora.filebong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.brinora.data.AdapterContentList;
import com.brinora.data.MyApplication;
import com.brinora.util.MultiDirectionSlidingDrawer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class TabActivityContentListTest extends AppTestBase {

	static MyApplication app() {
		return (MyApplication) RuntimeEnvironment.getApplication();
	}

	/** Logs in through ActivityLogin; returns the intent it opens the main tabs with. */
	static Intent login(String id, String pw) {
		ActivityLogin login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
		ActivityLoginTest.login(login, id, pw);
		return ActivityLoginTest.next(login);
	}

	/** Logs in, runs the main tabs and the list as their child until the first page shows. */
	static ActivityController<TabActivityContentList> startList(String id, String pw) {
		TabActivityMain tabs = Robolectric.buildActivity(TabActivityMain.class, login(id, pw)).setup().get();
		ActivityController<TabActivityContentList> c = Robolectric.buildActivity(TabActivityContentList.class);
		// The parent is set before setup, so the list already has the tab activity as its parent
		// when its create and resume run.
		shadowOf(c.get()).setParent(tabs);
		c.setup();
		// The first page loads behind a progress dialog, and the dialog closing marks that page as
		// shown.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return c;
	}

	static AdapterContentList rows(TabActivityContentList list) {
		return (AdapterContentList) list.getListAdapter();
	}

	static List<String> idx(TabActivityContentList list) {
		List<String> l = new ArrayList<>();
		for (int i = 0; i < rows(list).getCount(); i++)
			l.add(rows(list).getItem(i).GetBBSIdx());
		return l;
	}

	/** Clicks and waits until the progress dialog closes with the rows starting as given. */
	static void tap(TabActivityContentList list, View v, String... first) {
		v.performClick();
		// Checks the dialog first, then a prefix of the idx list. With no expected rows,
		// subList(0, 0) is empty, so any row count passes once the dialog closes.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing() && idx(list).size() >= first.length
				&& idx(list).subList(0, first.length).equals(Arrays.asList(first)));
	}

	static View category(TabActivityContentList list, String code) {
		return ((ViewGroup) list.findViewById(R.id.layoutmCategory)).findViewWithTag(code);
	}

	/** Clicks row i (list position i + 1: the header spacer is position 0). */
	static IntentForResult clickRow(TabActivityContentList list, int i) {
		// For example, row 2 is list position 3. The click goes through the ListView's item-click
		// path with a null view and id 0.
		list.getListView().performItemClick(null, i + 1, 0);
		return shadowOf(list).getNextStartedActivityForResult();
	}

	/** GETs a page as the WebView would, following redirects. */
	static String get(String url) throws Exception {
		// Java's URL stream follows HTTP redirects by default when they stay within the same
		// protocol.
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			in.transferTo(out);
			return out.toString("UTF-8");
		}
	}

	/** Loads a verification page and follows its confirm link, as the user would tap it. */
	static String confirmPage(String url) throws Exception {
		// Takes the first link ending in confirm=1. The link comes HTML-escaped, so &amp; is
		// turned back into & before the link is appended to the server root.
		Matcher m = Pattern.compile("href=\"([^\"]*confirm=1)\"").matcher(get(url));
		assertTrue(m.find());
		return get("http://127.0.0.1:18080/" + m.group(1).replace("&amp;", "&"));
	}

	static int thumbRes(TabActivityContentList list, int i) {
		// Builds row i fresh from the adapter, with no convert view, to read which resource its
		// thumbnail came from.
		View row = rows(list).getView(i, null, list.getListView());
		return shadowOf(((ImageView) row.findViewById(R.id.imgContentHome)).getDrawable()).getCreatedFromResId();
	}

	static void press(AlertDialog d, int which) {
		d.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static boolean stopSent() {
		// True if any broadcast so far carries the service stop action. backAsksBeforeExiting
		// clears this log before its second check.
		return shadowOf(app()).getBroadcastIntents().stream().anyMatch(i -> "com.brinora.filebong.StopServiceReciver".equals(i.getAction()));
	}

	@Test
	public void browseShowsTenRowsAndMoreWhileScrolling() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		// A page is ten rows, so the 60 rows below mean six pages were added before the last-item
		// toast.
		assertEquals(10, rows(list).getCount());
		assertEquals("1066", rows(list).getItem(0).GetBBSIdx());
		ListView lv = list.getListView();
		waitFor(() -> {	// scrolls to the end again and again: the adapter asks for more as its third-last row is built
			lv.setSelection(lv.getCount() - 1);
			return "마지막 게시물입니다.".equals(ShadowToast.getTextOfLatestToast());
		});
		List<String> all = idx(list);
		assertEquals(60, all.size());
		// The distinct count matching the size shows that no page was appended twice.
		assertEquals(60, all.stream().distinct().count());
		assertFalse(all.contains("1059"));	// no adult items for a user who is not adult
	}

	@Test
	public void copyrightCategoryAndSubCategoryFilterTheList() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		// The adult button stays hidden for this account.
		assertEquals(View.GONE, list.findViewById(R.id.btnContentListAdult).getVisibility());
		View copy = list.findViewById(R.id.btnContentListCopy);
		tap(list, copy, "1066", "1053");
		assertEquals(Arrays.asList("1066", "1053", "1046", "1037", "1027", "1016", "1010", "1004", "1001"), idx(list));
		assertTrue(app().GetCopyRight());
		tap(list, copy, "1066", "1065", "1058");
		assertEquals(10, rows(list).getCount());
		assertFalse(app().GetCopyRight());

		tap(list, category(list, "MOV"), "1066", "1065", "1054");
		MultiDirectionSlidingDrawer drawer = list.findViewById(R.id.sliSubCategory);
		LinearLayout subs = list.findViewById(R.id.layoutSubCategory);
		assertEquals(View.VISIBLE, drawer.getVisibility());
		assertEquals(5, subs.getChildCount());	// 15 sub-categories in rows of 3
		assertEquals(3, ((ViewGroup) subs.getChildAt(4)).getChildCount());
		assertEquals(Arrays.asList("1066", "1065", "1054", "1053", "1015", "1014", "1013", "1012", "1011", "1010"), idx(list));

		// The handle opens the drawer, and picking a sub-category closes it and loads that filter.
		list.findViewById(R.id.btnHandle).performClick();
		assertTrue(drawer.isOpened());
		tap(list, subs.findViewWithTag("MOV_002"), "1065");
		assertFalse(drawer.isOpened());
		assertEquals(Arrays.asList("1065", "1004", "1003"), idx(list));
		// Setting bContentEnd after a single page means no later scroll asks for more rows.
		tap(list, subs.findViewWithTag("top100"), "1054", "1053");	// most rated first, one page only
		assertTrue(app().bContentEnd);

		// Tapping the header's home image brings back the unfiltered ten-row page. Afterwards the
		// sub-category layout still holds a top100 tag but no MOV_002 one.
		tap(list, list.findViewById(R.id.layoutHeader).findViewById(R.id.imgContentHome), "1066", "1065", "1058");
		assertEquals(10, rows(list).getCount());
		assertNotNull(subs.findViewWithTag("top100"));
		assertNull(subs.findViewWithTag("MOV_002"));
	}

	@Test
	public void aPageStillLoadingIsDroppedWhenAnotherCategoryIsPicked() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		List<Runnable> held = new ArrayList<>();
		// AsyncTasks submitted from here on are only collected, not run, until the forEach below
		// runs them.
		ShadowPausedAsyncTask.overrideExecutor(held::add);	// page loads wait until run below
		rows(list).getView(7, null, list.getListView());	// building the third-last row asks for page 2
		category(list, "MOV").performClick();
		// Iterates over a copy because running a task can add more tasks to held.
		new ArrayList<>(held).forEach(Runnable::run);	// page 2 of the old list arrives after the click
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		// Only the MOV rows remain; the late page 2 of the unfiltered list must not be appended to
		// them.
		assertEquals(Arrays.asList("1066", "1065", "1054", "1053", "1015", "1014", "1013", "1012", "1011", "1010"), idx(list));
	}

	@Test
	public void adultFilterAndNothingFound() {
		// This account sees adult rows, including 1059, which the first account never gets.
		TabActivityContentList list = startList("lotuser@filelot", "pass3333").get();
		String[] adt = {"1062", "1061", "1060", "1059"};
		tap(list, category(list, "ADT"), adt);
		assertEquals(Arrays.asList(adt), idx(list));
		View adult = list.findViewById(R.id.btnContentListAdult);
		tap(list, adult);	// the first tap hides adult rows
		assertEquals(0, rows(list).getCount());
		assertEquals("검색된 자료가 없습니다.", ShadowToast.getTextOfLatestToast());
		// A second tap turns the hiding off, and the same four adult rows return.
		tap(list, adult, adt);
	}

	@Test
	public void rowAndKeptLinkOpenTheDetail() {
		ActivityController<TabActivityContentList> c = startList("filebong1", "pass1111");
		// Row 2 is item 1058. The detail is opened for a result with request code 200, and the
		// board index is passed as bbsIdx.
		IntentForResult r = clickRow(c.get(), 2);
		assertEquals(ActivityContentInfo.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(200, r.requestCode);
		assertEquals("1058", r.intent.getStringExtra("bbsIdx"));

		// A kept web index is picked up on resume: the list opens that item's detail, then clears
		// the stored value to empty.
		app().SetWebBBSIdx("1016");
		c.pause().resume();
		r = shadowOf(c.get()).getNextStartedActivityForResult();
		assertEquals(200, r.requestCode);
		assertEquals("1016", r.intent.getStringExtra("bbsIdx"));
		assertEquals("", app().GetWebBBSIdx());
	}

	@Test
	public void adultRowNeedsTheAdultCheckFirst() throws Exception {
		TabActivityContentList list = startList("lotuser@filelot", "pass3333").get();
		tap(list, category(list, "ADT"), "1062");
		// Before the check, adult rows show the placeholder thumbnail and open ActivityAdult with
		// request 400 instead of the detail.
		assertEquals(R.drawable.img_adult, thumbRes(list, 0));
		IntentForResult r = clickRow(list, 0);
		assertEquals(ActivityAdult.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(400, r.requestCode);

		ActivityAdult check = Robolectric.buildActivity(ActivityAdult.class, r.intent).setup().get();
		String url = shadowOf((android.webkit.WebView) check.findViewById(R.id.webAdult)).getLastLoadedUrl();
		assertEquals(r.intent.getStringExtra("LoadURL"), url);
		// Fetching the page and following its confirm link only shows that the server answers with
		// the ok call. The bridge call below is what the activity actually receives.
		assertTrue(confirmPage(url).contains("android.setMessage('ok')"));
		((ActivityAdult.AndroidBridge) shadowOf((android.webkit.WebView) check.findViewById(R.id.webAdult))
				.getJavascriptInterface("android")).setMessage("ok");
		assertTrue(check.isFinishing());
		// 202 is the result the list accepts as passed. After receiveResult the authentic flag is
		// set, and the same row now opens the detail.
		assertEquals(202, shadowOf(check).getResultCode());

		shadowOf(list).receiveResult(r.intent, 202, shadowOf(check).getResultIntent());
		assertTrue(app().GetAuthentic());
		assertNotEquals(R.drawable.img_adult, thumbRes(list, 0));
		assertEquals(ActivityContentInfo.class.getName(), clickRow(list, 0).intent.getComponent().getClassName());
	}

	@Test
	public void adultRowNeedsTheThinkCallOnceAuthentic() throws Exception {
		TabActivityContentList list = startList("lotuser@filelot", "pass3333").get();
		// With the flag already set, an adult row starts ActivityThinkCall as a plain start, not
		// for a result.
		app().SetAuthentic(true);	// as a login after the adult check leaves it
		tap(list, category(list, "ADT"), "1062");
		list.getListView().performItemClick(null, 1, 0);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals(ActivityThinkCall.class.getName(), next.getComponent().getClassName());

		ActivityThinkCall call = Robolectric.buildActivity(ActivityThinkCall.class, next).setup().get();
		android.webkit.WebView web = call.findViewById(R.id.webThinkCall);
		assertTrue(confirmPage(shadowOf(web).getLastLoadedUrl()).contains("android.setMessage('ok')"));
		((com.brinora.interfase.AndroidThinkCall) shadowOf(web).getJavascriptInterface("android")).setMessage("ok");
		assertTrue(call.isFinishing());
		// After the ok call the think-call flag is set, and the same row now opens the detail.
		assertTrue(app().GetThinkCall());
		assertEquals(ActivityContentInfo.class.getName(), clickRow(list, 0).intent.getComponent().getClassName());
	}

	@Test
	public void backAsksBeforeExiting() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		// onKeyDown returns true, so back is consumed and only the question shows. The list keeps
		// running until it is answered.
		assertTrue(list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("종료 하시겠습니까?", shadowOf(d).getMessage().toString());
		assertFalse(list.isFinishing());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(list.isFinishing());
		// Answering yes to the plain question finishes the list and broadcasts the service stop.
		assertTrue(stopSent());

		// A true down flag in the down preferences turns the question into a downloading warning.
		// That warning's positive button leaves the download running and sends no stop.
		list.getSharedPreferences("down", Context.MODE_PRIVATE).edit().putBoolean("down", true).commit();
		shadowOf(app()).clearBroadcastIntents();
		list.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		d = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(d).getMessage().toString().startsWith("파일을 다운로드 중입니다."));
		press(d, DialogInterface.BUTTON_POSITIVE);	// keep downloading
		assertFalse(stopSent());
	}
}
