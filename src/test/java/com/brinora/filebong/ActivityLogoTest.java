package com.brinora.filebong;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.brinora.data.MyApplication;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityLogoTest extends AppTestBase {

	@Test
	public void upToDateAppReachesLogin() {
		// The idx query parameter of the link is kept in MyApplication as the web board index.
		Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("filebong://content?idx=1016"));
		Robolectric.buildActivity(ActivityLogo.class, link).setup();
		MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
		assertEquals("1016", app.GetWebBBSIdx());
		// The next screen is looked up on the application's shadow, after the check has answered
		// asynchronously.
		waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(ActivityLogin.class.getName(), next.getComponent().getClassName());
	}

	/** Takes the update dialog's OK with "unknown sources" on, until the download asks to install. */
	private Activity update() {
		// The server reports version 2 under the key "verson", which makes the app offer the
		// update.
		server.setSetting("verson", 2);
		// the host's secure settings: "unknown sources" is on, so the app's query finds a row
		shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).setCursor(Settings.Secure.CONTENT_URI,
				new BaseCursor() {
					// The query's row count is all that is read: one row means the setting was
					// found. close does nothing so the app may close the cursor.
					@Override
					public int getCount() {
						return 1;
					}

					@Override
					public void close() {
					}
				});
		Activity logo = Robolectric.buildActivity(ActivityLogo.class).setup().get();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("업데이트"));
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The download finishes off the main thread before the install intent is started, so this
		// polls.
		waitFor(() -> shadowOf(logo).peekNextStartedActivity() != null);
		return logo;
	}

	@Test
	public void olderVersionGetsUpdateDialogAndDownloadsTheApk() throws Exception {
		Activity logo = update();
		Intent install = shadowOf(logo).getNextStartedActivity();
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must match, byte for byte, the APK the test server sends.
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/app.apk").toPath()),
				Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertTrue(logo.isFinishing());
	}

	@Test
	public void anApkSentWithoutLengthIsDownloadedWhole() throws Exception {
		// 20000 bytes cycling through 0 to 255, so a short or reordered read would not match.
		byte[] apk = new byte[20000];
		for (int i = 0; i < apk.length; i++)
			apk[i] = (byte) i;
		// Port 0 lets the system choose a free port, read back with getAddress for the apk_url
		// setting.
		HttpServer chunked = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		chunked.createContext("/", ex -> {
			ex.sendResponseHeaders(200, 0);	// chunked: no Content-Length
			// The whole body is written, then the exchange is closed, which ends the chunked
			// stream.
			ex.getResponseBody().write(apk);
			ex.close();
		});
		chunked.start();
		try {
			server.setSetting("apk_url", "http://127.0.0.1:" + chunked.getAddress().getPort() + "/app.apk");
			Intent install = shadowOf(update()).getNextStartedActivity();
			assertArrayEquals(apk, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		} finally {
			// Stopped in finally so a failing assertion does not leave the port bound.
			chunked.stop(0);
		}
	}

	@Test
	public void error1000ShowsServerMessageAndCloses() {
		server.setSetting("notice", "서버 점검 중입니다.");
		Activity logo = Robolectric.buildActivity(ActivityLogo.class).setup().get();
		// With a notice set the screen closes itself, and no next screen is started.
		waitFor(() -> logo.isFinishing());
		assertEquals("서버 점검 중입니다.", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}
}
