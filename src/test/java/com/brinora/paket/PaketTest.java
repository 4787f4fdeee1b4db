package com.brinora.paket;

import static org.junit.Assert.assertEquals;

import com.brinora.util.ByteUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/** The packets' fields, little-endian at the offsets the socket server reads and writes. */
public class PaketTest {

	private static ByteBuffer le(byte[] b) {
		return ByteBuffer.wrap(b).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A received frame: 12-byte header, then the body. */
	private static byte[] frame(byte[] body) {
		return le(new byte[12 + body.length]).putInt(800).putInt(body.length + 16).putInt(body.length).put(body).array();
	}

	@Test
	public void byteUtilsAreLittleEndianAndUnsigned() {
		byte[] b = ByteUtils.intToByteArray(0x80A0B0C0);
		assertEquals(0x80A0B0C0, le(b).getInt(0));
		assertEquals(0x80A0B0C0, ByteUtils.byteArrayToInt(b));
		byte[] l = new byte[12];
		ByteUtils.longToByteArray(l, 3, 0x8070605040302010L);
		assertEquals(0x8070605040302010L, le(l).getLong(3));
		assertEquals(0x8070605040302010L, ByteUtils.byteArrayToLong(l, 3));
		ByteUtils.intToByteArray(l, 1, -2);
		assertEquals(-2, ByteUtils.byteArrayToInt(l, 1));
	}

	@Test
	public void authPacketLayout() {
		PaketInfoAuth p = new PaketInfoAuth();
		p.setUID(101);
		p.setUserID("filebong1");
		p.setUserPW("0123456789012345678901234567890123456789012345678901234567890123456789");
		p.setLoginMode(3);
		p.setProcess(0x0102);
		ByteBuffer b = le(p.data);
		assertEquals(144, p.data.length);
		assertEquals(101L, b.getLong(0));
		assertEquals("filebong1", new String(p.data, 8, 9, StandardCharsets.US_ASCII));
		assertEquals(0, p.data[17]);
		// the password is cut at 64 bytes and stops before the mode
		assertEquals("0123456789012345678901234567890123456789012345678901234567890123",
				new String(p.data, 72, 64, StandardCharsets.US_ASCII));
		assertEquals(3, b.getInt(136));
		assertEquals(0x0102, b.getShort(142));

		byte[] reply = new byte[144];
		le(reply).putShort(140, (short) 0x0201);
		assertEquals(0x0201, new PaketInfoAuth(frame(reply), 156).getResult());
	}

	@Test
	public void downloadRequestLayouts() {
		PaketLoadDownPre pre = new PaketLoadDownPre();
		pre.setFileType(7);
		pre.setBoardIndex_(5001);
		pre.setBoardIndex(1016);
		pre.setFileIdx(101601);
		PaketDownLoad down = new PaketDownLoad();
		down.setFileType(7);
		down.setBoardIndex_(5001);
		down.setBoardIndex(1016);
		down.setFileIdx(101601);
		down.setDownStartPoint(0x123456789L);
		assertEquals(100, pre.data.length);
		assertEquals(94, down.data.length);
		for (byte[] d : new byte[][] {pre.data, down.data}) {
			ByteBuffer b = le(d);
			assertEquals(7, b.getInt(2));
			assertEquals(5001L, b.getLong(10));
			assertEquals(1016L, b.getLong(18));
			assertEquals(101601L, b.getLong(26));
		}
		assertEquals(0x123456789L, le(down.data).getLong(36));

		byte[] reply = new byte[94];
		le(reply).putInt(0, 4);
		System.arraycopy("127,0,0,1,160,10".getBytes(StandardCharsets.US_ASCII), 0, reply, 44, 16);
		PaketDownLoad got = new PaketDownLoad(frame(reply), 106);
		assertEquals(4, got.getResult());
		assertEquals("127,0,0,1,160,10", got.getServerInfo().trim());
		assertEquals(50, got.getServerInfo().length());
		assertEquals(4, new PaketLoadDownPre(frame(new byte[] {4, 0, 0, 0}), 16).getResult());
	}

	@Test
	public void endPacketLayout() {
		PaketEndDownLoad p = new PaketEndDownLoad();
		p.setFileType(1);
		p.setPurchaseIdx(5001);
		p.setBoardIndex(1016);
		p.setFileIdx(101601);
		p.setSizeBegin(0);
		p.setSizeEnd(0x100000000L);
		ByteBuffer b = le(p.data);
		assertEquals(44, p.data.length);
		assertEquals(1, b.getInt(0));
		assertEquals(5001L, b.getLong(4));
		assertEquals(1016L, b.getLong(12));
		assertEquals(101601L, b.getLong(20));
		assertEquals(0L, b.getLong(28));
		assertEquals(0x100000000L, b.getLong(36));
		PaketEndDownLoad read = new PaketEndDownLoad(p.data);
		assertEquals(1, read.getFileType());
		assertEquals(5001L, read.getPurchaseIdx());
		assertEquals(1016L, read.getBoardIndex());
		assertEquals(101601L, read.getFileIdx());
		assertEquals(0L, read.getSizeBegin());
		assertEquals(0x100000000L, read.getSizeEnd());
	}
}
