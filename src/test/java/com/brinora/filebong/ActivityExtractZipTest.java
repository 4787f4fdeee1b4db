/*
 * Drives the extraction screen through Robolectric on archives written into FileBong/Movie on
 * external storage. Each test builds an archive and opens the screen with the three extras it
 * reads. It waits for the loading spinner to close, then presses buttons and waits for the message
 * dialog. Helpers read the last message dialog, press its positive button to learn whether the
 * screen finishes, and read the progress bar's text by reflection. Results arrive asynchronously,
 * so checks after a press poll with AppTestBase.waitFor.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.brinora.util.TextProgressBar;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.progress.ProgressMonitor;
import net.lingala.zip4j.util.Zip4jConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** The extraction screen on real archives under the movie folder. */
@RunWith(RobolectricTestRunner.class)
public class ActivityExtractZipTest {

	/**
	 * Expected messages, compared whole with the dialog text; BAD_ARCHIVE serves both for a file
	 * that is not a zip and for an archive with an entry leaving the target folder.
	 */
	private static final String BAD_ARCHIVE = "잘못 압축된 파일이거나 앱에서 풀수 없는 파일입니다.";
	private static final String DONE = "압축 파일을 해제 하였습니다.";
	/**
	 * One folder holds the test archives and is also passed as zipExtraFolderPath, so the
	 * extraction folder is created under it.
	 */
	private final File dir = new File(Environment.getExternalStorageDirectory(), "FileBong/Movie");

	/** Opens the screen as the file list does, and waits until the archive has been read. */
	private ActivityExtractZip open(File zip) {
		// zipFolderName "pics" becomes the default folder name, which shows as "/pics/" in the
		// name field and as dir/pics on disk.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityExtractZip.class)
				.putExtra("zipPath", zip.getAbsolutePath())
				.putExtra("zipFolderName", "pics")
				.putExtra("zipExtraFolderPath", dir.getAbsolutePath() + "/");
		ActivityExtractZip act = Robolectric.buildActivity(ActivityExtractZip.class, intent).setup().get();
		// Right after setup the spinner is the latest dialog; once it hides, the archive has been
		// read and either the input view or an error dialog is up.
		ProgressDialog spinner = (ProgressDialog) ShadowAlertDialog.getLatestAlertDialog();
		AppTestBase.waitFor(() -> !spinner.isShowing());
		return act;
	}

	private ActivityExtractZip askPassword(File zip) {
		ActivityExtractZip act = open(zip);
		View passwordView = act.findViewById(R.id.popupZipPasswordView);
		// For an encrypted archive the password view may become visible only after the spinner
		// closes, so this polls for it.
		AppTestBase.waitFor(() -> passwordView.getVisibility() == View.VISIBLE);
		return act;
	}

	/** The message dialog the app shows last, if one is showing. */
	private static AlertDialog shown() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// ProgressDialog is an AlertDialog subclass and is filtered out; a dismissed dialog also
		// counts as none, which waitFor(() -> shown() != null) relies on.
		return d == null || d instanceof ProgressDialog || !d.isShowing() ? null : d;
	}

	private static String message() {
		// Fails with NullPointerException when no message dialog is showing, so callers wait
		// first.
		return shadowOf(shown()).getMessage().toString();
	}

	/** Presses the dialog's button and tells whether that closed the screen. */
	private static boolean confirmCloses(ActivityExtractZip act) {
		shown().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Running the main looper lets the click's handler, which may finish the activity, act
		// before isFinishing is read.
		shadowOf(Looper.getMainLooper()).idle();
		return act.isFinishing();
	}

	private static void ok(ActivityExtractZip act, String password) {
		// null leaves the password field as it is, so the first encrypted attempt sends it empty.
		if (password != null)
			((EditText) act.findViewById(R.id.popupZipPasswordEditTV)).setText(password);
		act.findViewById(R.id.popupZipOKBtn).performClick();
	}

	private File zip(String name, Charset names, String... entryText) throws Exception {
		File zip = new File(dir, name);
		zip.getParentFile().mkdirs();
		// The charset only encodes entry names, and ZipOutputStream sets the UTF-8 name flag only
		// for UTF-8, so EUC-KR gives unflagged names; contents are always UTF-8.
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip), names)) {
			// entryText alternates name and content; an odd count throws
			// ArrayIndexOutOfBoundsException on the last name.
			for (int i = 0; i < entryText.length; i += 2) {
				out.putNextEntry(new ZipEntry(entryText[i]));
				out.write(entryText[i + 1].getBytes(StandardCharsets.UTF_8));
				out.closeEntry();
			}
		}
		return zip;
	}

	private File encrypted() throws Exception {
		File src = new File(dir, "secret.txt");
		src.getParentFile().mkdirs();
		Files.write(src.toPath(), "hidden".getBytes(StandardCharsets.UTF_8));
		// Standard zip encryption with the password "right"; the tests try none, "wrong", then
		// "right".
		ZipParameters p = new ZipParameters();
		p.setEncryptFiles(true);
		p.setEncryptionMethod(Zip4jConstants.ENC_METHOD_STANDARD);
		p.setPassword("right");
		File zip = new File(dir, "locked.zip");
		// The archive holds secret.txt alone, so the right password extracts it to
		// dir/pics/secret.txt.
		new ZipFile(zip).addFile(src, p);
		return zip;
	}

	/** The "done/all percent%" text on the progress bar. */
	private static String count(ActivityExtractZip act) {
		try {
			// The text the bar draws is read from its private field m_strText; if that field is
			// renamed, this throws RuntimeException.
			Field text = TextProgressBar.class.getDeclaredField("m_strText");
			text.setAccessible(true);
			return (String) text.get(act.findViewById(R.id.popupZipWorkingProgressBar));
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}

	private static String read(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void zipExtractsIntoTheNamedFolderWithCountAndScan() throws Exception {
		// EUC-KR names without the UTF-8 flag: ASCII shows broken names, so EUC-KR is picked.
		File zip = zip("pics.zip", Charset.forName("EUC-KR"), "a.txt", "alpha", "사진/b.txt", "beta");
		ActivityExtractZip act = open(zip);

		EditText name = act.findViewById(R.id.popupZipExtractEditTV);
		name.setText("my_pics 1!");
		// The field filters input as it is set: underscore, space and "!" are dropped, leaving
		// only letters and digits.
		assertEquals("mypics1", name.getText().toString());
		ok(act, null);
		AppTestBase.waitFor(() -> shown() != null);

		assertEquals(DONE, message());
		File out = new File(dir, "mypics1");
		assertEquals("alpha", read(new File(out, "a.txt")));
		assertEquals("beta", read(new File(out, "사진/b.txt")));
		// Two of two entries done; on failure the assertion message shows the actual text.
		assertTrue(count(act), count(act).startsWith("2/2 "));
		Application app = RuntimeEnvironment.getApplication();
		// The first broadcast is the media scan of the new folder, sent as ACTION_MEDIA_MOUNTED
		// with the folder path as data.
		Intent scan = shadowOf(app).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_MOUNTED, scan.getAction());
		assertEquals(out.getAbsolutePath(), scan.getData().getPath());
		assertTrue(confirmCloses(act));
	}

	@Test
	public void aFolderNameOfOnlySlashesFallsBackToTheArchivesName() throws Exception {
		ActivityExtractZip act = open(zip("pics.zip", StandardCharsets.UTF_8, "a.txt", "alpha"));
		EditText name = act.findViewById(R.id.popupZipExtractEditTV);
		// Deleting from index 1 to length-1 keeps only the first and last characters.
		name.getText().delete(1, name.length() - 1);	// "/pics/" with its letters erased
		assertEquals("//", name.getText().toString());
		ok(act, null);
		AppTestBase.waitFor(() -> shown() != null);
		assertEquals(DONE, message());
		assertEquals("alpha", read(new File(dir, "pics/a.txt")));
		// The file must not land directly in dir, where an empty folder name would point.
		assertFalse(new File(dir, "a.txt").exists());
	}

	@Test
	public void fileCountIsTheWorkingEntrysPositionAndACancelEndsAsCancelled() throws Exception {
		ActivityExtractZip act = open(zip("four.zip", StandardCharsets.UTF_8, "1.txt", "a", "2.txt", "b", "3.txt", "c", "4.txt", "d"));
		// The test owns this monitor, so the file name, state and result the poller reads are set
		// by hand instead of by a real extraction.
		ProgressMonitor monitor = new ProgressMonitor();	// driven here as zip4j's extraction drives it
		monitor.setState(ProgressMonitor.STATE_BUSY);
		// An inner class, so it needs the activity instance; thread.join below shows it stops once
		// the state is no longer BUSY.
		ActivityExtractZip.ZipProgessMonitor poll = act.new ZipProgessMonitor();
		poll.setProgressMonitor(monitor);
		Thread thread = new Thread(poll);
		thread.start();
		monitor.setFileName("1.txt");
		// The count is the working file's zero-based position among the entries: 1.txt is 0 of 4
		// and 3.txt is 2 of 4, no matter which names were seen before.
		AppTestBase.waitFor(() -> count(act).startsWith("0/4 "));
		monitor.setFileName("3.txt");	// 2.txt went by between two polls
		AppTestBase.waitFor(() -> count(act).startsWith("2/4 "));
		monitor.cancelAllTasks();	// a cancel, which zip4j 1.3.3 then ends as a success
		// The cancel flag is set before a success result, and the screen still reports a cancel.
		monitor.setResult(ProgressMonitor.RESULT_SUCCESS);
		monitor.setState(ProgressMonitor.STATE_READY);
		thread.join();
		AppTestBase.waitFor(() -> shown() != null);
		assertEquals("압축 파일 해제를 취소하였습니다.", message());
	}

	@Test
	public void encryptedZipNeedsTheRightPassword() throws Exception {
		File zip = encrypted();
		ActivityExtractZip act = askPassword(zip);
		ok(act, null);
		assertEquals("해당 압축 파일은 비밀번호로 암호화 되어 있습니다. 비밀번호를 입력해주세요!", message());
		// The missing-password message leaves the screen open so a password can be typed.
		assertFalse(confirmCloses(act));

		ok(act, "wrong");
		AppTestBase.waitFor(() -> shown() != null);
		// zip4j 1.3.3 reports this as a wrapped CRC error without the wrong-password code.
		assertTrue(message(), message().startsWith("알수 없는 오류가 발생 하였습니다.\n") && message().contains("Wrong Password"));
		// After a wrong password the screen finishes, so a fresh screen is opened for the right
		// one.
		assertTrue(confirmCloses(act));

		act = askPassword(zip);
		ok(act, "right");
		AppTestBase.waitFor(() -> shown() != null);
		assertEquals(DONE, message());
		assertEquals("hidden", read(new File(dir, "pics/secret.txt")));
	}

	@Test
	public void badArchivesAreRefused() throws Exception {
		File notZip = new File(dir, "fake.zip");
		notZip.getParentFile().mkdirs();
		Files.write(notZip.toPath(), "just text".getBytes(StandardCharsets.UTF_8));
		// A non-zip fails while the archive is read: the message is up as soon as the spinner
		// closes, with no OK press.
		ActivityExtractZip act = open(notZip);
		assertEquals(BAD_ARCHIVE, message());
		assertTrue(confirmCloses(act));

		// One entry climbing out of the folder stops the whole archive before any write.
		act = open(zip("climb.zip", StandardCharsets.UTF_8, "ok.txt", "fine", "../evil.txt", "bad"));
		// The message is read without waiting, so the entry check completes before this click
		// returns.
		ok(act, null);
		assertEquals(BAD_ARCHIVE, message());
		assertFalse(new File(dir, "evil.txt").exists());
		// The target folder exists but is empty, so even ok.txt, listed before the bad entry, was
		// not written.
		assertEquals(0, new File(dir, "pics").list().length);
		assertFalse(confirmCloses(act));
		// Nothing was started, so cancel just closes.
		act.findViewById(R.id.popupZipCancelBtn).performClick();
		assertTrue(act.isFinishing());
	}
}
