/*
 * Stand-in backend replacement for tests (stubs/server): the data and the state behind the web
 * API and the download socket server. It loads users, categories, contents (with their files and
 * the bytes to serve), comments and settings from a data folder, and keeps what the app changes
 * (comments, purchases, deletions, points, verification flags) in memory while it runs.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

class Store {
	static class User {
		String idx, id, pw, nick, email;
		boolean authentic, adult, thinkcall;
		int points;	// nobody has points at start: only BackendServer.grantPoints adds them

		// The encoded password the login hands out and the socket login sends back.
		String encodedPw() {
			try {
				StringBuilder b = new StringBuilder();
				for (byte x : MessageDigest.getInstance("MD5").digest(pw.getBytes(StandardCharsets.UTF_8)))
					b.append(String.format("%02x", x));
				return b.toString();
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
	}

	static class FileItem {
		long idx;
		String name;
		int size;
		File source;	// data/files/<name> when present, else the pattern of fileBytes
		Content owner;
		boolean mp4;
	}

	static class Content {
		long idx, mobileIdx;
		String cate, sub, title, nick, folder;
		int cash, creditCount;
		double creditNumber;
		boolean adult, cp;
		final List<FileItem> files = new ArrayList<FileItem>(), mp4 = new ArrayList<FileItem>();
		final List<String[]> comments = new ArrayList<String[]>();	// {nickname, comment}, oldest first
	}

	static class Purchase {
		long idx, time;
		String regdate;
		User user;
		Content content;
		boolean del;
	}

	final File dir;
	final Map<String, User> users = new LinkedHashMap<String, User>();
	final List<Content> contents = new ArrayList<Content>();	// newest (highest idx) first
	final Map<Long, Content> byIdx = new HashMap<Long, Content>();
	final Map<Long, FileItem> files = new HashMap<Long, FileItem>();
	final List<Purchase> purchases = new ArrayList<Purchase>();
	final Set<String> installRewards = new HashSet<String>();
	final JSONArray categories;
	final JSONObject settings;
	private long lastTime;

	Store(File dir) throws Exception {
		this.dir = dir;
		settings = new JSONObject(read("settings.json"));
		categories = new JSONArray(read("categories.json"));
		JSONArray arr = new JSONArray(read("users.json"));
		for (int i = 0; i < arr.length(); i++) {
			JSONObject o = arr.getJSONObject(i);
			User u = new User();
			u.idx = o.getString("idx");
			u.id = o.getString("userid");
			u.pw = o.getString("password");
			u.nick = o.getString("nickname");
			u.email = o.optString("email");
			u.authentic = o.optBoolean("authentic");
			u.adult = o.optBoolean("adult");
			u.thinkcall = o.optBoolean("thinkcall");
			users.put(u.id, u);
		}
		for (String line : read("contents.txt").split("\n"))
			if (line.trim().length() > 0 && !line.startsWith("#"))
				addContent(line.trim().split("\\|", -1));
		for (String line : read("comments.txt").split("\n"))
			if (line.trim().length() > 0 && !line.startsWith("#")) {
				String[] f = line.trim().split("\\|", 3);
				content(f[0]).comments.add(new String[] {f[1], f[2]});
			}
	}

	private String read(String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}

	// idx|category|sub|title|nickname|cash|flags|count/score|[folder/]name:size,...|m_bbs_idx:name:size
	private void addContent(String[] f) {
		Content c = new Content();
		c.idx = Long.parseLong(f[0]);
		c.cate = f[1];
		c.sub = f[2];
		c.title = f[3];
		c.nick = f[4];
		c.cash = Integer.parseInt(f[5]);
		if (c.cash < 1)
			throw new IllegalArgumentException("content " + c.idx + ": a price of at least 1 point is needed");
		c.adult = f[6].contains("A");
		c.cp = f[6].contains("C");
		String[] r = f[7].split("/");
		c.creditCount = Integer.parseInt(r[0]);
		c.creditNumber = Double.parseDouble(r[1]);
		String list = f[8];
		int slash = list.indexOf('/');
		if (slash >= 0) {
			c.folder = list.substring(0, slash);
			list = list.substring(slash + 1);
		}
		for (String spec : list.split(","))
			addFile(c, c.files, spec, false);
		if (f.length > 9 && f[9].length() > 0) {
			int colon = f[9].indexOf(':');
			c.mobileIdx = Long.parseLong(f[9].substring(0, colon));
			addFile(c, c.mp4, f[9].substring(colon + 1), true);
		}
		int at = 0;
		while (at < contents.size() && contents.get(at).idx > c.idx)
			at++;
		contents.add(at, c);
		byIdx.put(c.idx, c);
	}

	// File idx = content idx * 100 + position (1-based, original files first, then MP4).
	private void addFile(Content c, List<FileItem> list, String spec, boolean mp4) {
		int colon = spec.lastIndexOf(':');
		FileItem fi = new FileItem();
		fi.idx = c.idx * 100 + c.files.size() + c.mp4.size() + 1;
		fi.name = spec.substring(0, colon);
		fi.size = Integer.parseInt(spec.substring(colon + 1));
		File src = new File(dir, "files/" + fi.name);
		if (src.isFile()) {
			fi.source = src;
			fi.size = (int) src.length();
		}
		fi.owner = c;
		fi.mp4 = mp4;
		list.add(fi);
		files.put(fi.idx, fi);
	}

	// Byte i of file F is (F + i + i / 256) & 0xFF, unless data/files/<name> gives the bytes.
	byte[] bytes(FileItem f) throws IOException {
		if (f.source != null)
			return Files.readAllBytes(f.source.toPath());
		byte[] b = new byte[f.size];
		for (int i = 0; i < b.length; i++)
			b[i] = (byte) (f.idx + i + i / 256);
		return b;
	}

	Content content(String idx) {
		try {
			return byIdx.get(Long.parseLong(idx.trim()));
		} catch (Exception e) {
			return null;
		}
	}

	User login(String id, String pw) {
		User u = id == null ? null : users.get(id);
		return u != null && u.pw.equals(pw) ? u : null;
	}

	long validUntil(Purchase p) {
		return p.time + settings.optLong("purchase_days", 7) * 86400000L;
	}

	// The user's purchase of the content that is still in force, or null.
	Purchase owned(User u, Content c) {
		for (Purchase p : purchases)
			if (p.user == u && p.content == c && System.currentTimeMillis() < validUntil(p))
				return p;
		return null;
	}

	Purchase buy(User u, Content c) {
		Purchase p = new Purchase();
		p.idx = purchases.size() + 1;
		p.user = u;
		p.content = c;
		p.time = Math.max(System.currentTimeMillis(), lastTime + 1);	// regdates stay distinct
		lastTime = p.time;
		p.regdate = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS").format(new Date(p.time));
		u.points -= c.cash;
		purchases.add(p);
		return p;
	}

	Purchase purchase(long idx) {
		return idx >= 1 && idx <= purchases.size() ? purchases.get((int) idx - 1) : null;
	}
}
