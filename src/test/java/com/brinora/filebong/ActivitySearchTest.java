/*
 * Checks the search screen both as started from the content list and on its own. A search ends
 * with code 202 and an ItemSearch; the list, given that result, reloads to the expected idx rows
 * from the test server. Searches are saved in FileBong/Data/Search.dat and read back by each new
 * search screen, so later opens in a test see earlier searches. idx and startList come from
 * TabActivityContentListTest.
 */
package com.brinora.filebong;

import static com.brinora.filebong.TabActivityContentListTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import com.brinora.data.ItemSearch;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

@RunWith(RobolectricTestRunner.class)
public class ActivitySearchTest extends AppTestBase {

	static ActivitySearch open(String current) {
		return Robolectric.buildActivity(ActivitySearch.class, new Intent().putExtra("search", current)).setup().get();
	}

	/** Picks the key (0 title, 1 nickname, 2 idx), types the text and presses search. */
	static ActivitySearch search(ActivitySearch s, int key, String text) {
		((Spinner) s.findViewById(R.id.spinSearchSort)).setSelection(key);
		waitFor(() -> true);
		((EditText) s.findViewById(R.id.editContentSearch)).setText(text);
		s.findViewById(R.id.btnContentSearch).performClick();
		return s;
	}

	static List<String> history(ActivitySearch s) {
		List<String> l = new ArrayList<>();
		ListAdapter a = s.getListAdapter();
		for (int i = 0; i < a.getCount(); i++)
			l.add(((ItemSearch) a.getItem(i)).strSearchVal);
		return l;
	}

	static void send(TabActivityContentList list, IntentForResult r, ActivitySearch s, String... rows) {
		assertTrue(s.isFinishing());
		// 202 ends a completed search; 201 is returned when there was nothing to search.
		assertEquals(202, shadowOf(s).getResultCode());
		// r.intent is the list's original request, reused for later searches so receiveResult
		// finds its request code.
		shadowOf(list).receiveResult(r.intent, 202, shadowOf(s).getResultIntent());
		// Waits until the list's idx column equals rows exactly, in order.
		waitFor(() -> idx(list).equals(Arrays.asList(rows)));
	}

	@Test
	public void searchFromTheListComesBackAndTheListSearches() throws Exception {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		list.findViewById(R.id.btnListSearch).performClick();
		IntentForResult r = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ActivitySearch.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(300, r.requestCode);
		assertEquals("", r.intent.getStringExtra("search"));

		// Key 1 is nickname; the spaces around the text are trimmed before it is sent.
		ActivitySearch s = search(Robolectric.buildActivity(ActivitySearch.class, r.intent).setup().get(), 1, " toonland ");
		ItemSearch item = shadowOf(s).getResultIntent().getParcelableExtra("Search");
		assertEquals("toonland", item.strSearchVal);
		assertEquals("nickname", item.strSearchKey);
		send(list, r, s, "1057", "1045", "1043", "1042", "1041", "1040", "1038", "1037");

		File dat = new File(Environment.getExternalStorageDirectory(), "FileBong/Data/Search.dat");
		// The history file holds the text right after the search.
		assertTrue(new String(Files.readAllBytes(dat.toPath()), "UTF-8").contains("toonland"));
		list.findViewById(R.id.btnListSearch).performClick();
		// The list's current search text is passed back in the search extra on the next open.
		assertEquals("toonland", shadowOf(list).getNextStartedActivityForResult().intent.getStringExtra("search"));

		s = search(open("toonland"), 2, "1016");
		send(list, r, s, "1016");
		s = search(open("1016"), 0, "sky pirates");
		send(list, r, s, "1057", "1044", "1037");
	}

	@Test
	public void historyIsKeptPickableAndDeletable() {
		TabActivityContentList list = startList("filebong1", "pass1111").get();
		list.findViewById(R.id.btnListSearch).performClick();
		IntentForResult r = shadowOf(list).getNextStartedActivityForResult();

		ActivitySearch s = search(open(""), 1, "cinebox");
		search(open(""), 2, "1016");
		// The same text under another key counts as the same entry.
		s = search(open(""), 0, "cinebox");	// searched again: moves to the top, kept once
		assertEquals(Arrays.asList("cinebox", "1016"), history(s));
		s = search(open(""), 0, "  ");	// nothing typed: no search
		// Text that is blank after trimming returns 201 and adds nothing to the history.
		assertEquals(201, shadowOf(s).getResultCode());
		assertTrue(s.isFinishing());

		s = open("");
		assertEquals(Arrays.asList("cinebox", "1016"), history(s));
		ListView lv = s.getListView();
		waitFor(() -> lv.getChildCount() == 2);
		// Row 1 is 1016, saved with key idx, and a tap searches with that key, not with the
		// spinner's.
		lv.performItemClick(lv.getChildAt(1), 1, 0);
		send(list, r, s, "1016");	// picked with its own key (idx)

		s = open("");
		ListView lv2 = s.getListView();
		waitFor(() -> lv2.getChildCount() == 2);
		// The delete image on row 0 removes cinebox from the list and from the saved file, as a
		// fresh screen shows.
		lv2.getChildAt(0).findViewById(R.id.imgSearchItemDel).performClick();
		assertEquals(Arrays.asList("1016"), history(s));
		assertEquals(Arrays.asList("1016"), history(open("")));
	}
}
