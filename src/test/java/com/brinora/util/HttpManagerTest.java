package com.brinora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;

import com.brinora.filebong.AppTestBase;
import com.brinora.filebong.R;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpManagerTest extends AppTestBase {

	@Test
	public void jsonIsNullOnRefusedConnectionAndOnNonJsonBody() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		int nFreePort;
		try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			nFreePort = socket.getLocalPort();
		}
		assertNull(HttpManager.GetJSonFromUrl("http://127.0.0.1:" + nFreePort + "/"));
		assertNull(HttpManager.GetXmlFromUrl("http://127.0.0.1:" + nFreePort + "/"));

		// An HTML page is text, but no JSON.
		String strPage = context.getString(R.string.HTTP_Notice);
		assertNotNull(HttpManager.GetXmlFromUrl(strPage));
		assertNull(HttpManager.GetJSonFromUrl(strPage));

		String strVersion = context.getString(R.string.HTTP_VersonCheck) + "&name=com.brinora.filebong&ismarket=false";
		assertEquals(100, HttpManager.GetJSonFromUrl(strVersion).getInt("error"));
	}
}
