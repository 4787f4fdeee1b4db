/*
 * Runs the download tab and the download service together against the backend. host logs in with
 * the server's real reply, grants points, fakes free space and a Wi-Fi connection, builds and
 * binds the service, then starts the tab under the main tabs. queue buys an item through the
 * detail screen and hands the result over the way the list does. The tests then poll the service's
 * list through the stub, its statuses joined into a comma string, and check saved files, socket
 * frames, notifications, menus and error messages.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.PowerManager;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.brinora.data.DataLoginInfo;
import com.brinora.data.ItemDownload;
import com.brinora.data.MyApplication;
import com.brinora.interfase.IWebhardStub;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;
import com.brinora.util.SDCardManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TabActivityDownloadTest extends AppTestBase {
	MyApplication app;
	WebhardService service;
	IWebhardStub stub;
	TabActivityMain main;
	TabActivityDownload tab;
	File movie;

	/** Sets the user fields from a real Login reply, as ActivityLogin does. */
	static void login(MyApplication app, String id, String pw) throws Exception {
		// The id and password are encrypted with MobileCipher in the query. The reply's user
		// object supplies the index, id and stored password, and the plain password is kept
		// alongside them.
		JSONObject user = HttpManager.GetJSonFromUrl(String.format("%s&UserID=%s&UserPW=%s", app.getString(R.string.HTTP_Login),
				MobileCipher.encrypt(id), MobileCipher.encrypt(pw))).getJSONObject("user");
		app.SetUserIDX(user.getString("idx"));
		app.SetUserID(user.getString("userid"));
		app.SetUserPW(pw);
		app.SetUserEncodedPW(user.getString("userpw"));
	}

	/**
	 * Logged in with points, free space and Wi-Fi; the service made and bound as the host would; the download tab
	 * under the main tabs.
	 */
	@Before
	public void host() throws Exception {
		app = (MyApplication) RuntimeEnvironment.getApplication();
		login(app, "filebong1", "pass1111");
		server.grantPoints("filebong1", 5000);
		// Every download in these tests is checked under FileBong/Movie on the emulated external
		// storage.
		movie = new File(Environment.getExternalStorageDirectory(), "FileBong/Movie");
		space(1000);
		network(ConnectivityManager.TYPE_WIFI);
		stub = newService();
		main = Robolectric.buildActivity(TabActivityMain.class).setup().get();
		tab = Robolectric.buildActivity(TabActivityDownload.class).setup().get();
		shadowOf(tab).setParent(main);
		// Binding is asynchronous, so nothing is tapped until the tab reports that it is bound.
		waitFor(tab::IsBinded);
	}

	IWebhardStub newService() {
		service = Robolectric.buildService(WebhardService.class).create().get();
		// The binder from onBind is registered with the shadow app, so every later bind for this
		// component gets this very service. Calling newService again swaps in a fresh instance,
		// which is how the reload tests start over.
		IWebhardStub binder = (IWebhardStub) service.onBind(new Intent(app, WebhardService.class));
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, WebhardService.class), binder.asBinder());
		return binder;
	}

	static void space(int freeBlocks) {
		// 1000 blocks in all, with freeBlocks both free and available. space(0) later makes the
		// storage full.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000, freeBlocks, freeBlocks);
	}

	void network(int type) {
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(
				ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** The detail's buy-and-download, then the list's hand-over of its result (SetDataContentInfo, then the tab switch). */
	void queue(int bbsIdx, boolean mp4) {
		ActivityContentInfo info = Robolectric.buildActivity(ActivityContentInfo.class,
				new Intent(app, ActivityContentInfo.class).putExtra("bbsIdx", String.valueOf(bbsIdx))).setup().get();
		waitFor(() -> ((TextView) info.findViewById(R.id.txtContentInfoBBSIdx)).length() > 0);
		info.findViewById(mp4 ? R.id.ibtnContentInfoMP4DownT : R.id.ibtnContentInfoDownT).performClick();
		waitFor(info::isFinishing);
		assertEquals(202, shadowOf(info).getResultCode());
		// Result 202 carries the item as the BBSItem parcelable. Setting it on the app and
		// switching to tab 2 is what queues it.
		app.SetDataContentInfo(shadowOf(info).getResultIntent().getParcelableExtra("BBSItem"));
		main.getTabHost().setCurrentTab(2);
	}

	String list(boolean idx) {
		StringBuilder b = new StringBuilder();
		try {
			for (ItemDownload item : stub.ListGetAll())
				b.append(b.length() > 0 ? "," : "").append(idx ? item.GetFileIDX() : String.valueOf(item.GetStatus()));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return b.toString();
	}

	void waitStatuses(String s) {
		waitFor(() -> list(false).equals(s));
	}

	/** Taps a row and picks a label from the menu it offers; returns the labels. */
	List<CharSequence> choose(int row, String label) {
		ListView rows = tab.getListView();
		rows.performItemClick(rows.getAdapter().getView(row, null, rows), row, row);
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		List<CharSequence> labels = Arrays.asList(menu.getItems());
		assertTrue(labels + " has " + label, labels.contains(label));
		// The pick goes by label, so menu order matters only to the label list the tests compare.
		menu.clickOnItem(labels.indexOf(label));
		return labels;
	}

	byte[] saved(String name) throws Exception {
		return Files.readAllBytes(new File(movie, name).toPath());
	}

	Notification notification(int id) {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
	}

	@Test
	public void queuedFolderDownloadsOverSocketOneAfterAnotherThenNotifies() throws Exception {
		queue(1006, false);
		// The folder item yields three files, which the service fetches one after another until
		// each one reads status 4.
		waitStatuses("4,4,4");
		String[] names = {"orbit_nine_part1.avi", "orbit_nine_part2.avi", "orbit_nine.smi"};
		for (int i = 0; i < 3; i++)
			assertArrayEquals(server.fileBytes(100601 + i), saved("orbit_nine/" + names[i]));
		assertEquals(Arrays.asList("1,1006,100601,926", "1,1006,100602,1981", "1,1006,100603,249"), server.getDownloadEnds());
		waitFor(() -> notification(WebhardService.Noti_DownloadComplement_Ref) != null);
		Intent open = shadowOf(notification(WebhardService.Noti_DownloadComplement_Ref).contentIntent).getSavedIntent();
		// Tapping the completion notification opens with SendCode 11 and the login info; the
		// in-progress notification in another test uses 10.
		assertEquals(11, open.getIntExtra("SendCode", 0));
		assertEquals("filebong1", ((DataLoginInfo) open.getParcelableExtra("LoginInfo")).GetUserID());
		assertEquals("3개의 파일 다운로드를 완료하였습니다.", ((TextView) tab.findViewById(R.id.txtInfo)).getText().toString());
	}

	@Test
	public void mp4ItemResumesOverHttpFromPartialFile() throws Exception {
		byte[] full = server.fileBytes(100702);
		movie.mkdirs();
		// The first 500 bytes are already on disk. The finished file equals the full server copy,
		// and no socket command was used, so the rest came over HTTP.
		Files.write(new File(movie, "glass_planet.mp4").toPath(), Arrays.copyOf(full, 500));
		queue(1007, true);
		waitStatuses("4");
		assertArrayEquals(full, saved("glass_planet.mp4"));
		assertTrue(server.getSocketCommands().isEmpty());
	}

	@Test
	public void keepAliveAndDownloadEndFramesArriveInStep() throws Exception {
		// A throttled rate keeps the transfer running long enough for its frames to be checked in
		// order.
		server.setDataRate(150);
		queue(1003, false);
		waitFor(() -> notification(WebhardService.Noti_Downloading_Ref) != null);
		Intent progress = shadowOf(notification(WebhardService.Noti_Downloading_Ref).contentIntent).getSavedIntent();
		assertEquals(10, progress.getIntExtra("SendCode", 0));
		waitFor(() -> server.getSocketCommands().contains("803:44"));
		List<String> frames = server.getSocketCommands();
		assertTrue(frames.toString(), frames.contains("500:0") && frames.indexOf("500:0") < frames.indexOf("803:44"));
		assertFalse(frames.toString(), frames.toString().contains(":bad"));
		waitStatuses("4");
		assertArrayEquals(server.fileBytes(100301), saved("content_1003.avi"));
	}

	@Test
	public void stopThenPriorityDownloadThenStoppedItemResumes() throws Exception {
		// Rate 400 keeps the first file running long enough to stop it from its menu.
		server.setDataRate(400);
		queue(1006, false);
		waitStatuses("2,0,0");
		tab.findViewById(R.id.btnDownload).performClick();
		// While a file is running, the tab's download button only shows a message asking for that
		// download to be stopped first.
		assertEquals("다운로드 중입니다. 다운로드를 중지 시켜 주세요.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// A running row offers stop, run and delete, while the waiting row below offers priority
		// download and delete.
		assertEquals(Arrays.asList("중지", "실행", "삭제"), choose(0, "중지"));
		waitStatuses("3,0,0");
		server.setDataRate(0);
		assertEquals(Arrays.asList("우선다운로드", "삭제"), choose(2, "우선다운로드"));
		waitStatuses("4,4,4");
		// The priority pick moves 100603 to the front, and the stopped 100601 resumes after it, so
		// the final order is 100603, 100601, 100602.
		assertEquals("100603,100601,100602", list(true));
		assertArrayEquals(server.fileBytes(100601), saved("orbit_nine/orbit_nine_part1.avi"));
	}

	@Test
	public void finishedRowsOpenDeleteAndClearAndFullStorageRefuses() throws Exception {
		String[] names = {"orbit_nine_part1.avi", "orbit_nine_part2.avi", "orbit_nine.smi"};
		new File(movie, "orbit_nine").mkdirs();
		for (int i = 0; i < 3; i++)
			Files.write(new File(movie, "orbit_nine/" + names[i]).toPath(), server.fileBytes(100601 + i));
		queue(1006, false);
		waitStatuses("4,4,4");
		assertTrue(server.getSocketCommands().isEmpty());
		assertEquals(Arrays.asList("실행", "삭제"), choose(0, "실행"));
		Intent view = shadowOf(tab).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(new File(movie, "orbit_nine/" + names[0])), view.getData());
		// Row 2 is the subtitle file, and choosing run on it gives a toast instead of a viewer.
		choose(2, "실행");
		assertEquals("자막파일입니다.", ShadowToast.getTextOfLatestToast());
		choose(2, "삭제");
		waitStatuses("4,4");

		// With no free blocks, the next item fails with -1, and the full-storage message appears
		// both on the item and in its row.
		space(0);
		queue(1003, false);
		waitStatuses("4,4,-1");
		assertEquals("저장 용량이 부족합니다.", stub.ListGet(2).GetErrMsg());
		ListView rows = tab.getListView();
		assertEquals("저장 용량이 부족합니다.",
				((TextView) rows.getAdapter().getView(2, null, rows).findViewById(R.id.txtDownSpeed)).getText().toString());
		// The contents button clears the finished rows and leaves the failed one. The download
		// button then clears that one too, and the info line reports an empty history.
		tab.findViewById(R.id.btnContents).performClick();
		waitStatuses("-1");
		tab.findViewById(R.id.btnDownload).performClick();
		waitStatuses("");
		waitFor(() -> ((TextView) tab.findViewById(R.id.txtInfo)).getText().toString().equals("다운로드 내역이 없습니다."));
	}

	@Test
	public void cardItemWithTheCardGoneIsRefusedAsFull() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		app.SetUseSDCard(true);	// no removable card on this host: df lists none
		queue(1003, false);
		waitStatuses("-1");
		assertEquals("저장 용량이 부족합니다.", stub.ListGet(0).GetErrMsg());
		assertEquals(0, SDCardManager.getTotalExternalMemorySize());	// the card's, as its free space, not the phone's
	}

	@Test
	public void mobileNetworkBlockedUntil3GAllowedAndSettingsReachService() throws Exception {
		network(ConnectivityManager.TYPE_MOBILE);
		queue(1003, false);
		// On a mobile network with 3G blocked, the item stays at 3 and a dialog explains why. Its
		// positive button switches to tab 4.
		waitStatuses("3");
		waitFor(() -> "3G/LTE 다운로드가 차단 되어있습니다.\n3G/LTE 설정을 허용해주세요."
				.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, main.getTabHost().getCurrentTab());

		// Settings changed on the app reach the running service through the stub, including the SD
		// card flag of an item already queued.
		app.SetUse3G(true);
		assertTrue(stub.GetUse3G());
		app.SetUseSDCard(true);
		assertTrue(stub.GetUseSDCard() && stub.ListGet(0).GetSDCard());
		app.SetUseSDCard(false);
		// With the block lifted, a stopped row offers download and delete, and the download now
		// completes.
		assertEquals(Arrays.asList("다운로드", "삭제"), choose(0, "다운로드"));
		waitStatuses("4");
	}

	@Test
	public void stopBroadcastSavesListAndStopsService() throws Exception {
		server.setDataRate(200);
		queue(1003, false);
		waitStatuses("2");
		choose(0, "중지");
		waitStatuses("3");
		choose(0, "다운로드");	// a download the user starts keeps the screen on until the tab is left
		waitStatuses("2");
		PowerManager.WakeLock screen = ShadowPowerManager.getLatestWakeLock();
		assertTrue(screen.isHeld());
		// Back releases the wake lock at once and opens the exit dialog. The neutral button is the
		// one that stops the service.
		tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(screen.isHeld());
		AlertDialog exit = ShadowAlertDialog.getLatestAlertDialog();
		// The worker thread is read by reflection before the stop, so the test can wait for it to
		// end.
		Thread worker = ReflectionHelpers.getField(service, "m_downThread");
		exit.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		waitFor(() -> shadowOf(service).isStoppedBySelf());
		worker.join(20000);	// on a device the stop kills the process; here the download thread runs on and saves once more
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
		String saved = new String(Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "FileBong/Data/download.dat").toPath()));
		// The saved list is JSON in FileBong/Data/download.dat, and the stopped item is recorded
		// there with status 3.
		assertTrue(saved, saved.contains("\"FileIDX\":\"100301\"") && saved.contains("\"Status\":3"));

		// A fresh service reloads that file and gets back the single stopped item.
		IWebhardStub again = newService();
		assertEquals(1, again.ListSize());
		assertEquals("100301", again.ListGet(0).GetFileIDX());
		assertEquals(ItemDownload.IsStoped, again.ListGet(0).GetStatus());
	}

	@Test
	public void tabBindsOnceAndReleasesTheServiceWhenDestroyed() throws Exception {
		// Counts drop only through the tab's own unbind, because no disconnect callback removes
		// anything.
		shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);	// as on a device
		ActivityController<TabActivityDownload> other = Robolectric.buildActivity(TabActivityDownload.class).create();
		// Two clicks before start must not bind twice: afterwards one connection and one callback
		// remain for each tab, two in all.
		other.get().onItemClick(null, null, 0, 0);
		other.get().onItemClick(null, null, 0, 0);	// taps while the binding is pending
		other.start().resume();
		waitFor(other.get()::IsBinded);
		assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(2, service.mCallbacks.getRegisteredCallbackCount());
		other.pause().stop().destroy();
		assertEquals(1, shadowOf(app).getBoundServiceConnections().size());
		assertEquals(1, service.mCallbacks.getRegisteredCallbackCount());
	}

	@Test
	public void savedListKeepsKoreanFolderNamesPastItsFirstKilobyte() throws Exception {
		// Five items, all with a Korean folder path. Every path must come back unchanged from a
		// new service that reloads the saved list.
		for (int i = 1; i <= 5; i++) {
			ItemDownload item = new ItemDownload();
			item.SetBBsIDX("1006");
			item.SetFileIDX("10060" + i);
			item.SetFilename("movie" + i + ".avi");
			item.SetFilesize("1000");
			item.SetPath("영화/");
			stub.ListAdd(item);
		}
		IWebhardStub again = newService();
		for (int i = 0; i < 5; i++)
			assertEquals("영화/", again.ListGet(i).GetPath());
	}
}
