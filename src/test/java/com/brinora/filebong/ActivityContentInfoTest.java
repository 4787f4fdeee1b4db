/*
 * Exercises the content detail screen end to end against the test server: header fields, the
 * original and MP4 file lists, the downloaded thumbnail, paged comments and posting one, the share
 * link and a missing content. It also covers buying with and without points, handing the bought
 * item back to the list tabs, and streaming playback. The helpers open the screen and wait out its
 * progress dialog, and buy confirms a partner-content notice when one appears. The list and login
 * helpers come from TabActivityContentListTest.
 */
package com.brinora.filebong;

import static com.brinora.filebong.TabActivityContentListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinora.data.DataContentInfo;
import com.brinora.interfase.AndroidStreamingCall;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityContentInfoTest extends AppTestBase {

	static ActivityContentInfo open(Intent intent) {
		ActivityContentInfo info = Robolectric.buildActivity(ActivityContentInfo.class, intent).setup().get();
		// The screen loads its data behind a ProgressDialog, so the helper returns only once no
		// such dialog is showing.
		waitFor(() -> !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return info;
	}

	static ActivityContentInfo open(String bbsIdx) {
		return open(new Intent().putExtra("bbsIdx", bbsIdx));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Each row of these lists is a child layout, and the text sits in a view inside that row,
	 * found by id.
	 */
	static String line(LinearLayout layout, int row, int id) {
		return ((TextView) layout.getChildAt(row).findViewById(id)).getText().toString();
	}

	/** Clicks a buy button, confirms the partner-content notice if asked, waits for the answer. */
	static void buy(ActivityContentInfo info, int id) {
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		info.findViewById(id).performClick();
		AlertDialog notice = ShadowAlertDialog.getLatestAlertDialog();
		// A different latest dialog right after the click means the notice appeared; confirming it
		// lets the purchase request go out.
		if (notice != before && notice.isShowing())
			press(notice, DialogInterface.BUTTON_POSITIVE);
		waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Done when the screen closes with a result, or when the server's answer shows as a
			// new dialog other than the notice, the earlier one or a progress dialog.
			return info.isFinishing() || d != notice && d != before && !(d instanceof ProgressDialog);
		});
	}

	@Test
	public void detailShowsTheContentFilesAndCommentsByPage() {
		login("filebong1", "pass1111");
		ActivityContentInfo info = open("1001");
		assertEquals("Harbor Lights", text(info, R.id.txtContentInfoTitle));
		assertEquals("cinebox", text(info, R.id.txtContentInfoNickName));
		// The header rounds the size to one decimal, where the file row below gives two, 1.36KB.
		assertEquals("200P / 1.4KB", text(info, R.id.txtContentInfoCashSize));
		assertEquals("1001", text(info, R.id.txtContentInfoBBSIdx));
		assertEquals("9.0 (참여 3명)", text(info, R.id.txtInfoCredit));
		LinearLayout original = info.findViewById(R.id.layoutContentInfoOriginalList);
		LinearLayout mp4 = info.findViewById(R.id.layoutContentInfoMP4List);
		assertEquals("harbor_lights.avi", line(original, 0, R.id.txtContentInfoItemTitle));
		assertEquals("1.36KB", line(original, 0, R.id.txtContentInfoItemSize));
		assertEquals("harbor_lights.mp4", line(mp4, 0, R.id.txtContentInfoItemTitle));
		assertEquals(View.VISIBLE, mp4.getVisibility());
		// The MP4 list is shown first, and the original-list button swaps which list is visible.
		info.findViewById(R.id.btnContentInfoOriginalList).performClick();
		assertEquals(View.VISIBLE, original.getVisibility());
		assertEquals(View.GONE, mp4.getVisibility());
		ImageView thumb = info.findViewById(R.id.imgContentInfo);
		// The thumbnail is done when it is a bitmap not created from a resource, meaning the
		// downloaded image has replaced the placeholder.
		waitFor(() -> thumb.getDrawable() instanceof BitmapDrawable && shadowOf(thumb.getDrawable()).getCreatedFromResId() == -1);

		LinearLayout cmt = info.findViewById(R.id.layoutContentInfoCmt);
		waitFor(() -> "1/3".equals(text(info, R.id.txtCommentPage)));	// 12 comments, 5 a page, newest first
		assertEquals(5, cmt.getChildCount());
		assertEquals("기다릴게요", line(cmt, 0, R.id.txtContentInfoItemComment));
		info.findViewById(R.id.btnCommentNext).performClick();
		waitFor(() -> "2/3".equals(text(info, R.id.txtCommentPage)));
		assertEquals("clipper", line(cmt, 0, R.id.txtContentInfoItemNickname));
		info.findViewById(R.id.btnCommentNext).performClick();
		waitFor(() -> "3/3".equals(text(info, R.id.txtCommentPage)));
		// The last page holds the remainder: 12 - 2 × 5 = 2.
		assertEquals(2, cmt.getChildCount());
		info.findViewById(R.id.btnCommentRew).performClick();
		waitFor(() -> "2/3".equals(text(info, R.id.txtCommentPage)));

		((EditText) info.findViewById(R.id.editContentInfoCmt)).setText("잘 받았어요 & 감사");
		// The ampersand and the Hangul check that the comment is encoded for the request. Posting
		// returns to page 1, shows the new comment first under the user's nickname, and clears the
		// field.
		info.findViewById(R.id.btnContentInfoCmt).performClick();
		waitFor(() -> "1/3".equals(text(info, R.id.txtCommentPage)));
		assertEquals("봉이", line(cmt, 0, R.id.txtContentInfoItemNickname));
		assertEquals("잘 받았어요 & 감사", line(cmt, 0, R.id.txtContentInfoItemComment));
		assertEquals("", text(info, R.id.editContentInfoCmt));

		info.findViewById(R.id.btnInfoKakao).performClick();
		Uri kakao = shadowOf(info).getNextStartedActivity().getData();
		assertEquals("kakaolink", kakao.getScheme());
		assertEquals("Harbor Lights", kakao.getQueryParameter("msg"));
		// The shared url carries this content's idx, 1001.
		assertEquals("filebong://content?idx=1001", kakao.getQueryParameter("url"));
	}

	@Test
	public void unknownContentShowsTheServerMessageAndCloses() {
		login("filebong1", "pass1111");
		ActivityContentInfo info = open("9999");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("존재하지 않는 자료입니다.", shadowOf(d).getMessage().toString());
		press(d, DialogInterface.BUTTON_POSITIVE);
		assertTrue(info.isFinishing());
	}

	@Test
	public void buyingNeedsPointsThenReturnsTheItemToTheList() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		// Row 5 of the list is content 1055; the intent it started is reused to open the detail
		// screen twice.
		IntentForResult r = clickRow(list, 5);
		ActivityContentInfo info = open(r.intent);
		assertEquals("River Town Ep05-08", text(info, R.id.txtContentInfoTitle));

		buy(info, R.id.ibtnContentInfoDownT);	// nobody has points at start
		AlertDialog refusal = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(refusal).getMessage().toString().startsWith("포인트가 부족합니다."));
		press(refusal, DialogInterface.BUTTON_POSITIVE);
		// Confirming the refusal opens the auto-login address whose url parameter is the point
		// page, and the detail screen stays open.
		Uri charge = shadowOf(info).getNextStartedActivity().getData();
		assertTrue(charge.toString().startsWith(info.getString(R.string.HTTP_AutoLogin)));
		assertEquals(info.getString(R.string.HTTP_Point), charge.getQueryParameter("url"));
		assertFalse(info.isFinishing());

		server.grantPoints("filebong1", 1000);
		// With 1000 points before and 800 after, this MP4 purchase costs 200. The result carries
		// the parceled content with GetClick true for the MP4 choice.
		buy(info, R.id.ibtnContentInfoMP4DownB);
		assertEquals(202, shadowOf(info).getResultCode());
		DataContentInfo item = shadowOf(info).getResultIntent().getParcelableExtra("BBSItem");
		assertEquals("1055", item.GetBBSIdx());
		assertTrue(item.GetClick());	// the MP4
		assertEquals("river_town_ep05_08.mp4", item.GetDataFileMobile().get(0).Name);
		assertEquals(800, server.getPoints("filebong1"));

		TabActivityMain tabs = (TabActivityMain) list.getParent();
		assertEquals(0, tabs.getTabHost().getCurrentTab());
		// Feeding the 202 result to the list switches the tab host from tab 0 to tab 2 and stores
		// the item in MyApplication.
		shadowOf(list).receiveResult(r.intent, 202, shadowOf(info).getResultIntent());
		assertEquals(2, tabs.getTabHost().getCurrentTab());
		assertEquals("1055", app().GetDataContentInfo().GetBBSIdx());

		ActivityContentInfo again = open(r.intent);
		// A second purchase of the same content is free: the balance stays 800, and GetClick is
		// false for the original.
		buy(again, R.id.ibtnContentInfoDownT);	// bought already: the original costs nothing more
		item = shadowOf(again).getResultIntent().getParcelableExtra("BBSItem");
		assertEquals(202, shadowOf(again).getResultCode());
		assertFalse(item.GetClick());
		assertEquals(800, server.getPoints("filebong1"));
	}

	@Test
	public void playOpensTheStreamingPageWhichPlaysItsUrl() throws Exception {
		login("filebong1", "pass1111");
		server.grantPoints("filebong1", 1000);
		ActivityContentInfo info = open("1001");
		buy(info, R.id.ibtnContentInfoPlayT);	// partner content: the notice is confirmed first
		// Streaming also costs 200 points here, 1000 down to 800, before the streaming screen
		// starts with the same bbsIdx.
		assertEquals(800, server.getPoints("filebong1"));
		Intent next = shadowOf(info).getNextStartedActivity();
		assertEquals(ActivityWebStreaming.class.getName(), next.getComponent().getClassName());
		assertEquals("1001", next.getStringExtra("bbsIdx"));

		ActivityWebStreaming web = Robolectric.buildActivity(ActivityWebStreaming.class, next).setup().get();
		WebView view = web.findViewById(R.id.webStreaming);
		// Robolectric's WebView does not run the page, so the test searches the text of the loaded
		// URL for the argument of android.callStreaming. It then invokes the registered bridge
		// with that argument directly.
		Matcher m = Pattern.compile("android.callStreaming\\('([^']*)'\\)").matcher(get(shadowOf(view).getLastLoadedUrl()));
		assertTrue(m.find());
		((AndroidStreamingCall) shadowOf(view).getJavascriptInterface("android")).callStreaming(m.group(1));
		Intent play = shadowOf(web).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("video/*", play.getType());
		assertEquals(m.group(1), play.getDataString());
		assertTrue(web.isFinishing());
	}
}
