package com.brinora.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.brinora.filebong.AppTestBase;
import com.brinora.filebong.R;

import java.net.URLDecoder;

import javax.crypto.Cipher;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class CodecTest extends AppTestBase {

	@Test
	public void appDecryptReadsTheServersEncodedReply() throws Exception {
		String url = RuntimeEnvironment.getApplication().getString(R.string.HTTP_SorketInfo) + "&UserID=filebong1";
		JSONObject info = new JSONObject(MobileCipher.decrypt(HttpManager.GetXmlFromUrl(url)));
		assertFalse(info.getBoolean("error"));
		assertEquals("127.0.0.1", info.getString("IP"));
		assertEquals(BackendServer.SOCKET_PORT, info.getInt("Port"));
	}

	@Test
	public void encryptGivesUrlSafePairsOfPrintableCharacters() throws Exception {
		StringBuilder all = new StringBuilder();
		for (char c = 0x21; c < 0x7f; c++)
			all.append(c);
		all.append(" \t\n");	// below 0x21, whatever the key
		for (int i = 0; i < 100; i++) {	// the key and the splits are random
			String enc = MobileCipher.encrypt(all.toString());
			assertFalse(enc, enc.contains("+"));
			String raw = new String(Base64.decode(URLDecoder.decode(enc, "UTF-8"), Base64.DEFAULT), "UTF-8");
			assertEquals(1 + 2 * all.length(), raw.length());
			for (char c : raw.toCharArray())
				assertTrue(c >= 0x21 && c < 0x7f);
		}
	}

	@Test
	public void desAndBase64RoundTrips() throws Exception {
		for (String s : new String[] {"pass1111", "p%40ss+w%2Fd", "비밀번호 123"}) {
			String enc = DESManager.encrypt(s);
			assertNotEquals(s, enc);
			assertEquals(s, DESManager.decrypt(enc));
			assertEquals(s, WebhardBase64.e_decode(WebhardBase64.e_encode(s)));
		}
		Cipher des = Cipher.getInstance("DES/ECB/PKCS5Padding");
		des.init(Cipher.DECRYPT_MODE, DESManager.getKey());	// the key encrypt uses
		assertEquals("pass1111", new String(des.doFinal(Base64.decode(DESManager.encrypt("pass1111"), Base64.DEFAULT)), "UTF-8"));
		assertEquals("", DESManager.encrypt(""));
		assertEquals("", DESManager.decrypt(""));
		String locked = WebhardBase64.passLock("pass1111!~");
		assertNotEquals("pass1111!~", locked);
		assertEquals("pass1111!~", WebhardBase64.passUnLock(locked));
	}
}
