/*
 * Checks the local file list screen against real files written under the external storage's
 * FileBong/Movie folder. The test clicks rows and buttons, then reads back the adapter's rows and
 * the path field. Each helper that acts on the screen calls settle() afterwards, so every
 * assertion sees a finished load or delete. A small in-memory content provider registered under
 * the media authority keeps one row per file path, so the last test can see which media row a
 * delete removed.
 */
package com.brinora.filebong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.brinora.data.AdapterFileList;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The local file list on real files under the external storage's movie folder. */
@RunWith(RobolectricTestRunner.class)
public class TabActivityFileListTest {

	/**
	 * The trailing slash matters: the path field is compared to root as it stands and to root +
	 * "old/" after entering a folder.
	 */
	private final String root = Environment.getExternalStorageDirectory().getAbsolutePath() + "/FileBong/Movie/";
	private TabActivityFileList act;

	/** The media store's file rows: one per path, deleted by their content://media/.../ID. */
	public static class MediaRows extends ContentProvider {
		/**
		 * With a null path the database lives only in memory, so every provider instance starts
		 * with an empty table.
		 */
		final SQLiteDatabase db = SQLiteDatabase.create(null);

		@Override
		public boolean onCreate() {
			// Only the id and the absolute path are kept, which is all the delete test reads back.
			db.execSQL("CREATE TABLE files (_id INTEGER PRIMARY KEY, _data TEXT)");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			// The URI is ignored and the caller's selection goes to SQLite as given, so every
			// media URI reads this one table.
			return db.query("files", columns, where, args, null, null, order);
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// The new row id is appended to the URI, e.g. the first insert on the files URI
			// returns that URI ending in /1, the form that delete() expects.
			return ContentUris.withAppendedId(uri, db.insert("files", null, values));
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			// The selection is ignored and only the row whose _id equals the URI's last segment
			// goes. The bare files URI ends in "file" rather than an id, so a delete on it removes
			// no row.
			return db.delete("files", "_id = ?", new String[] { uri.getLastPathSegment() });
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}
	}

	/**
	 * Creates the folder if needed and writes size zero bytes, then sets the modification time in
	 * milliseconds; size and time drive the sort orders checked below.
	 */
	private static File file(File dir, String name, int size, long modified) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		Files.write(f.toPath(), new byte[size]);
		f.setLastModified(modified);
		return f;
	}

	/** Runs the looper until every load or delete the screen started has finished. */
	private static void settle() {
		// The screen counts as done once none of the dialogs it has shown is still on screen.
		AppTestBase.waitFor(() -> ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
	}

	private AdapterFileList adapter() {
		return (AdapterFileList) act.getListAdapter();
	}

	private List<String> rows() {
		List<String> names = new ArrayList<String>();
		// Names come in adapter order, so comparisons check order as well as contents.
		for (int i = 0; i < adapter().getCount(); i++)
			names.add(adapter().getItem(i).GetFileName());
		return names;
	}

	private String path() {
		return ((EditText) act.findViewById(R.id.editFilePath)).getText().toString();
	}

	private void clickRow(String name) {
		ListView list = act.getListView();
		// A name that is not listed gives position -1; callers only click names they expect to be
		// there.
		list.performItemClick(null, rows().indexOf(name), 0);
		settle();
	}

	private void press(int id) {
		act.findViewById(id).performClick();
		settle();
	}

	private void sortBy(int which) {
		act.findViewById(R.id.btnFileSort).performClick();
		// The item index picks the sort order; the expectations below show 0 sorts by name, 1 by
		// size ascending and 2 by modification time ascending.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(which);
		settle();
	}

	@Test
	public void listsSortsOpensAndDeletes() throws Exception {
		File movie = new File(root);
		// clip.mp4 and my.pack.zip share size and time, so at the top level only their names can
		// order them.
		File clip = file(movie, "clip.mp4", 5, 1000);
		file(movie, "my.pack.zip", 5, 1000);
		File old = new File(movie, "old");
		// Sizes 30, 10 and 20 and times 1000000, 3000000 and 2000000 give each sort order a
		// distinct result for x, y and z.
		file(old, "x.txt", 30, 1000000);
		file(old, "y.txt", 10, 3000000);
		file(old, "z.txt", 20, 2000000);

		act = Robolectric.buildActivity(TabActivityFileList.class).setup().get();
		settle();
		assertEquals(root, path());
		// The starting folder lists no ".." row.
		assertEquals(Arrays.asList("clip.mp4", "my.pack.zip", "old"), rows());

		clickRow("old");
		assertEquals(root + "old/", path());
		assertEquals(Arrays.asList("..", "x.txt", "y.txt", "z.txt"), rows());
		sortBy(1);
		// By size: y (10), z (20), x (30); ".." stays first under every order.
		assertEquals(Arrays.asList("..", "y.txt", "z.txt", "x.txt"), rows());
		sortBy(2);
		// By time: x (1000000), z (2000000), y (3000000).
		assertEquals(Arrays.asList("..", "x.txt", "z.txt", "y.txt"), rows());
		sortBy(0);
		assertEquals(Arrays.asList("..", "x.txt", "y.txt", "z.txt"), rows());
		clickRow("..");
		assertEquals(root, path());
		assertEquals(Arrays.asList("clip.mp4", "my.pack.zip", "old"), rows());

		clickRow("clip.mp4");
		Intent view = shadowOf(act).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(clip), view.getData());
		// The MIME type follows the .mp4 extension.
		assertEquals("video/mp4", view.getType());
		clickRow("my.pack.zip");
		Intent unzip = shadowOf(act).getNextStartedActivity();
		assertEquals(ActivityExtractZip.class.getName(), unzip.getComponent().getClassName());
		assertEquals(root + "my.pack.zip", unzip.getStringExtra("zipPath"));
		// Only the final ".zip" is dropped, so the inner dot in "my.pack" stays.
		assertEquals("my.pack", unzip.getStringExtra("zipFolderName"));
		// The extraction target is the folder that holds the archive.
		assertEquals(root, unzip.getStringExtra("zipExtraFolderPath"));

		// Check all and press again to clear; then tick two rows by their own check boxes.
		press(R.id.btnFileAllCheck);
		for (int i = 0; i < adapter().getCount(); i++)
			assertTrue(adapter().getItem(i).GetChecked());
		// The same button clears all rows once they are all checked.
		press(R.id.btnFileAllCheck);
		for (int i = 0; i < adapter().getCount(); i++)
			assertFalse(adapter().getItem(i).GetChecked());
		// Each row's own check box is clicked through a freshly built row view, ticking one file
		// and one non-empty folder.
		for (String name : new String[] { "clip.mp4", "old" })
			adapter().getView(rows().indexOf(name), null, act.getListView())
					.findViewById(R.id.chkItemFileListDelCheck).performClick();
		press(R.id.btnFileDelete);
		assertEquals(Arrays.asList("my.pack.zip"), rows());
		assertFalse(clip.exists());
		// The folder goes together with its three files.
		assertFalse(old.exists());
	}

	@Test
	public void sdSwitchStartsOverAtTheOtherStorage() throws Exception {
		file(new File(root, "old"), "x.txt", 1, 1000);
		act = Robolectric.buildActivity(TabActivityFileList.class).setup().get();
		settle();
		clickRow("old");
		assertEquals(root + "old/", path());

		// The other storage keeps the same FileBong/Movie suffix under a different root, and the
		// open subfolder is left behind.
		press(R.id.btnFileSDCard);
		assertFalse(path().startsWith(root));
		assertTrue(path().endsWith("/FileBong/Movie/"));
		press(R.id.btnFileSDCard);
		// Switching back starts at the root again rather than at old/.
		assertEquals(root, path());
		assertEquals(Arrays.asList("old"), rows());
	}

	@Test
	public void deletingAFileRemovesItsOwnMediaRow() throws Exception {
		// Registering under the "media" authority routes the screen's MediaStore calls to
		// MediaRows.
		MediaRows media = Robolectric.setupContentProvider(MediaRows.class, "media");
		Uri files = MediaStore.Files.getContentUri("external");
		for (String name : new String[] { "a1b.mp4", "a_b.mp4" }) {	// "_" alone would match the other name too
			file(new File(root), name, 5, 1000);
			ContentValues row = new ContentValues();
			// Each file gets a media row keyed by its absolute path.
			row.put("_data", root + name);
			media.insert(files, row);
		}
		act = Robolectric.buildActivity(TabActivityFileList.class).setup().get();
		settle();
		adapter().getView(rows().indexOf("a_b.mp4"), null, act.getListView())
				.findViewById(R.id.chkItemFileListDelCheck).performClick();
		press(R.id.btnFileDelete);
		assertEquals(Arrays.asList("a1b.mp4"), rows());
		// Exactly one row is left and it holds the kept file's path, so the delete reached only
		// the row of the removed file.
		Cursor left = media.query(files, new String[] { "_data" }, null, null, null);
		assertEquals(1, left.getCount());
		left.moveToFirst();
		assertEquals(root + "a1b.mp4", left.getString(0));
	}
}
