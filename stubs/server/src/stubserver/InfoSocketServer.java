/*
 * Stand-in backend replacement for tests (stubs/server): the download socket server the app's
 * WebhardService talks to. Frames are int command, int total (body + 16), int body length, body,
 * 'E','P','C',0, integers little-endian. It serves 600 (login), 801 (download check), 802 (opens a
 * data connection on an ephemeral 127.0.0.1 port that sends the file from the start offset), 803
 * (download end, recorded) and 500 (keep-alive); each reply goes out in one write.
 */
package stubserver;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

class InfoSocketServer {
	private static final byte[] TAIL = {'E', 'P', 'C', 0};
	private final BackendServer owner;
	private final Store store;
	private final Set<Closeable> open = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private Thread acceptor;

	InfoSocketServer(BackendServer owner, Store store) {
		this.owner = owner;
		this.store = store;
	}

	void start(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress("127.0.0.1", port));
		acceptor = BackendServer.daemon(new Runnable() {
			public void run() {
				while (true) {
					try {
						final Socket s = server.accept();
						open.add(s);
						BackendServer.daemon(new Runnable() {
							public void run() {
								serve(s);
							}
						}).start();
					} catch (IOException e) {
						return;
					}
				}
			}
		});
		acceptor.start();
	}

	void stop() {
		close(server);
		// The port is free only once the thread blocked in accept() has left it.
		try {
			acceptor.join(2000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Closeable c : open)
			close(c);
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (IOException e) {
		}
	}

	private void serve(Socket s) {
		Store.User user = null;
		try {
			DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			OutputStream out = s.getOutputStream();
			byte[] head = new byte[12];
			while (true) {
				try {
					in.readFully(head);
				} catch (EOFException e) {
					return;
				}
				ByteBuffer h = ByteBuffer.wrap(head).order(ByteOrder.LITTLE_ENDIAN);
				int cmd = h.getInt(0), total = h.getInt(4), len = h.getInt(8);
				if (len < 0 || len > 4096 || total != len + 16) {
					owner.socketCommands.add(cmd + ":bad");
					return;
				}
				byte[] body = new byte[len], tail = new byte[4];
				in.readFully(body);
				in.readFully(tail);
				if (!Arrays.equals(tail, TAIL)) {
					owner.socketCommands.add(cmd + ":bad");
					return;
				}
				owner.socketCommands.add(cmd + ":" + len);
				ByteBuffer b = ByteBuffer.wrap(Arrays.copyOf(body, Math.max(len, 144))).order(ByteOrder.LITTLE_ENDIAN);
				switch (cmd) {
				case 600: {	// PaketInfoAuth: uid 0-7, ID 8-71, encoded password 72-135, result (16 bits) 140
					String id = text(b, 8, 64), pw = text(b, 72, 64);
					int result;
					synchronized (store) {
						Store.User u = store.users.get(id);
						result = u == null ? 4 : !u.encodedPw().equals(pw) ? 5 : !u.idx.equals(String.valueOf(b.getLong(0))) ? 2 : 1;
						user = result == 1 ? u : null;
					}
					ByteBuffer r = reply(144);
					r.put(Arrays.copyOf(body, Math.min(len, 144))).putShort(140, (short) result);
					send(out, 600, r);
					break;
				}
				case 801: {	// PaketLoadDownPre: purchase 10, board 18, file 26 -> result at 0
					ByteBuffer r = reply(100);
					r.putInt(0, check(user, b.getLong(10), b.getLong(18), b.getLong(26)));
					send(out, 801, r);
					break;
				}
				case 802: {	// PaketDownLoad: purchase 10, board 18, file 26, start 36 -> result 0, "a,b,c,d,hi,lo" at 44
					ByteBuffer r = reply(94);
					int result = check(user, b.getLong(10), b.getLong(18), b.getLong(26));
					long start = b.getLong(36);
					byte[] data = null;
					if (result == 4) {
						synchronized (store) {
							data = store.bytes(store.files.get(b.getLong(26)));
						}
						if (start < 0 || start > data.length)
							result = 3;
					}
					r.putInt(0, result);
					if (result == 4) {
						int port = openData(data, (int) start);
						r.position(44);
						r.put(String.format("127,0,0,1,%d,%d", port / 256, port % 256).getBytes(StandardCharsets.US_ASCII));
					}
					send(out, 802, r);
					break;
				}
				case 803:	// PaketEndDownLoad: purchase 4, board 12, file 20, end 36
					owner.downloadEnds.add(b.getLong(4) + "," + b.getLong(12) + "," + b.getLong(20) + "," + b.getLong(36));
					break;
				default:	// 500 keep-alive: nothing to answer
					break;
				}
			}
		} catch (IOException e) {
		} finally {
			open.remove(s);
			close(s);
		}
	}

	private static String text(ByteBuffer b, int at, int max) {
		int n = 0;
		while (n < max && b.get(at + n) != 0)
			n++;
		return new String(b.array(), at, n, StandardCharsets.UTF_8);
	}

	private static ByteBuffer reply(int len) {
		return ByteBuffer.allocate(len).order(ByteOrder.LITTLE_ENDIAN);
	}

	private static void send(OutputStream out, int cmd, ByteBuffer body) throws IOException {
		int len = body.capacity();
		ByteBuffer f = ByteBuffer.allocate(len + 16).order(ByteOrder.LITTLE_ENDIAN);
		f.putInt(cmd).putInt(len + 16).putInt(len).put(body.array()).put(TAIL);
		out.write(f.array());
		out.flush();
	}

	// 4 when the purchase is this user's, in force, for this content, and the file is one of its
	// original files; else a DataErrorMsg.getDownloadResultMsg code.
	private int check(Store.User user, long purchaseIdx, long board, long fileIdx) {
		synchronized (store) {
			Store.Purchase p = store.purchase(purchaseIdx);
			if (user == null)
				return 10;
			if (p == null || p.user != user || p.content.idx != board)
				return 14;
			if (System.currentTimeMillis() >= store.validUntil(p))
				return 11;
			Store.FileItem f = store.files.get(fileIdx);
			return f == null || f.owner != p.content || f.mp4 ? 1 : 4;
		}
	}

	private int openData(final byte[] data, final int start) throws IOException {
		final ServerSocket ds = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		ds.setSoTimeout(30000);
		open.add(ds);
		BackendServer.daemon(new Runnable() {
			public void run() {
				Socket c = null;
				try {
					c = ds.accept();
					open.add(c);
					owner.pump(c.getOutputStream(), data, start);
				} catch (Exception e) {
				} finally {
					open.remove(ds);
					close(ds);
					if (c != null) {
						open.remove(c);
						close(c);
					}
				}
			}
		}).start();
		return ds.getLocalPort();
	}
}
