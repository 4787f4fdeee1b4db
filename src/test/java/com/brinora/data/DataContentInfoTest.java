/*
 * Checks that a content's details survive a write to and read from a Parcel, including both typed
 * file lists. The details are fetched from the test server's info endpoint and parsed by MyData.
 */
package com.brinora.data;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.os.Parcel;

import com.brinora.filebong.AppTestBase;
import com.brinora.filebong.R;
import com.brinora.util.HttpManager;
import com.brinora.util.MobileCipher;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataContentInfoTest extends AppTestBase {

	@Test
	public void fileListsSurviveAParcel() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		// 1010 is a folder item with an MP4 file.
		String strUrl = String.format("%s&bbsIdx=1010&UserID=%s", context.getString(R.string.HTTP_BBSInfo), MobileCipher.encrypt("filebong1"));
		DataContentInfo info = new MyData().GetContentInfo(HttpManager.GetJSonFromUrl(strUrl));

		Parcel parcel = Parcel.obtain();
		info.writeToParcel(parcel, 0);
		// Rewinding is required: after writing, the read position sits at the end and the CREATOR
		// would read nothing.
		parcel.setDataPosition(0);
		DataContentInfo back = DataContentInfo.CREATOR.createFromParcel(parcel);
		parcel.recycle();

		assertEquals(info.GetBBSTitle(), back.GetBBSTitle());
		assertSameFiles(info.GetDataFile(), back.GetDataFile());
		assertSameFiles(info.GetDataFileMobile(), back.GetDataFileMobile());
	}

	/**
	 * DataFile has no equals, so the lists are compared field by field in order; a swapped or
	 * missing entry fails.
	 */
	private static void assertSameFiles(ArrayList<DataFile> expected, ArrayList<DataFile> actual) {
		assertEquals(expected.size(), actual.size());
		for (int i = 0; i < expected.size(); i++) {
			assertEquals(expected.get(i).Idx, actual.get(i).Idx);
			assertEquals(expected.get(i).Name, actual.get(i).Name);
			assertEquals(expected.get(i).Size, actual.get(i).Size);
		}
	}
}
