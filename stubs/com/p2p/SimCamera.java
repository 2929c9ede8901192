// Stand-in for the camera devices behind the P2P library: simulated cameras listed in a settings file (system property p2p.cameras, else the packaged cameras.json).
package com.p2p;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.imn.PushServer;
import com.utility.SE_AudioCodec;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Each camera keeps its settings in memory and answers every request from them; all of them run
 * on one worker thread, which also makes the library's callbacks.
 *
 * Settings file: {"cameras": [ { "did", "type" (0 IPC, 1 NVR, 3 battery base), "series" ("M1",
 * "L", ...), "channels" (NVR), "online" (default true), "lan" (answers the LAN search),
 * "awaitingSetup" (offline and unseen until joinWifi), "resolutions" ([2, 4]: the stream codes),
 * "users": [{"name", "pwd", "role": "admin" | "operator" | "viewer", "uid"}],
 * "caps": {"mjpeg", "micVolume", "push", "tempHumi", "userAddDel"},
 * "paired" (type 3): [{"channel", "online", "power" 0..5, "alias"}],
 * "recordings": [{"path", "day" yyyymmdd (0 or less: that many days from today), "seconds",
 * "type" 1 timed | 2 alarm}] } ]}
 *
 * Control surface for tests (all static, by DID): reset() puts every camera back to the file's
 * values and closes all sessions; setOnline(did, on); raiseAlarm(did, bitmask) pushes an alarm
 * when the camera has push and it is switched on; setPairedOnline(did, channel, on);
 * joinWifi(ssid, pwd) lets cameras awaiting setup join; state(did) returns the current settings
 * as JSON: "online", "params" (resolution, bright, contrast, hue, saturation, freq, flip, led, mic,
 * speaker), "pan", "tilt", "tour", "talkBytes", "push", "streams" (video and audio
 * streams being sent), "users" and "battery".
 */
public class SimCamera {
	static final int ROLE_ADMIN = 1, ROLE_OPERATOR = 2, ROLE_VIEWER = 3;
	static final String[] PARAM_NAMES = { "resolution", "bright", "contrast", "hue", "saturation",
			"freq", "flip", "led", "mic", "speaker" };
	static final int[] PARAM_MASKS = { 1, 2, 4, 8, 0x10, 0x40, 0x80, 0x100, 0x400, 0x800 };
	static final int PAGE = 5;

	static final ScheduledExecutorService ex = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "simulated-cameras");
		t.setDaemon(true);
		return t;
	});
	static final Map<Integer, Session> sessions = new ConcurrentHashMap<>();
	static final AtomicInteger nextSession = new AtomicInteger(1);
	static Map<String, SimCamera> cams;
	static Future<?> searchTask;

	static class Session {
		final int id;
		final String did, user, pwd;
		final P2PApi.Callback cb;
		SimCamera cam;
		int[] account;
		volatile boolean up, closed;
		final Map<Integer, Future<?>> video = new ConcurrentHashMap<>(), audio = new ConcurrentHashMap<>();
		Future<?> playback;
		List<JSONObject> listing;
		int listPos, tone;

		Session(int id, String did, String user, String pwd, P2PApi.Callback cb) {
			this.id = id;
			this.did = did;
			this.user = user;
			this.pwd = pwd;
			this.cb = cb;
		}
	}

	final JSONObject conf;
	final String did;
	final int type;
	boolean online, lan, awaiting, push;
	final List<Session> linked = new ArrayList<>();
	List<int[]> users; // role, uid
	List<String[]> userNames; // name, pwd (same order)
	int nextUid;
	int[] param;
	byte[] alarm, mail, ftp;
	int[] sd;
	int ftpTest, osd;
	int pan, tilt, tour, dirH = 1, dirV = 1;
	int[][] presets = new int[16][];
	Future<?> tourTask;
	Session talker;
	long talkBytes;
	boolean[] paired = new boolean[4], pairOnline = new boolean[4];
	int[] power = new int[4], flip = new int[4], pir = new int[4], pirSens = new int[4];
	String[] alias = new String[4];

	SimCamera(JSONObject conf) {
		this.conf = conf;
		did = conf.optString("did");
		type = conf.optInt("type");
		online = conf.optBoolean("online", true);
		lan = conf.optBoolean("lan");
		awaiting = conf.optBoolean("awaitingSetup");
		if (awaiting)
			online = false;
		apply();
	}

	/** Puts the settings back to the file's values and the built-in defaults. */
	void apply() {
		users = new ArrayList<>();
		userNames = new ArrayList<>();
		JSONArray u = conf.optJSONArray("users");
		nextUid = 10001;
		for (int i = 0; u != null && i < u.length(); i++) {
			JSONObject o = u.optJSONObject(i);
			String role = o.optString("role");
			int uid = o.optInt("uid", nextUid);
			users.add(new int[] { "admin".equals(role) ? ROLE_ADMIN : "operator".equals(role) ? ROLE_OPERATOR : ROLE_VIEWER, uid });
			userNames.add(new String[] { o.optString("name"), o.optString("pwd") });
			nextUid = Math.max(nextUid, uid + 1);
		}
		param = new int[] { 2, 128, 128, 128, 128, 0, 0, 0, 50, 50 };
		alarm = new byte[MSG_GET_ALARM_INFO_RESP.SIZE];
		alarm[4] = 5;
		alarm[61] = (byte) (cap("tempHumi") ? 1 : 0);
		mail = new byte[584];
		ftp = new byte[340];
		P2PApi.i32(ftp, 64, 21);
		JSONArray res = conf.optJSONArray("resolutions");
		osd = 3;
		sd = new int[] { 1, 5, 0, 1, 30000, 12000, res == null ? 2 : Math.min(res.length(), 3), 0 };
		push = cap("push");
		pan = tilt = tour = 0;
		presets = new int[16][];
		JSONArray p = conf.optJSONArray("paired");
		for (int i = 0; i < 4; i++) {
			paired[i] = pairOnline[i] = false;
			flip[i] = pir[i] = 0;
			pirSens[i] = 5;
			alias[i] = "";
		}
		for (int i = 0; p != null && i < p.length(); i++) {
			JSONObject o = p.optJSONObject(i);
			int ch = o.optInt("channel", i) & 3;
			paired[ch] = true;
			pairOnline[ch] = o.optBoolean("online", true);
			power[ch] = o.optInt("power", 5);
			alias[ch] = o.optString("alias");
		}
	}

	/** A capability of the settings file's "caps". */
	boolean cap(String name) {
		JSONObject caps = conf.optJSONObject("caps");
		return caps != null && caps.optBoolean(name);
	}

	static synchronized Map<String, SimCamera> cams() {
		if (cams == null) {
			cams = new LinkedHashMap<>();
			String path = System.getProperty("p2p.cameras");
			try (InputStream in = path != null ? new FileInputStream(path) : SimCamera.class.getResourceAsStream("cameras.json")) {
				JSONArray a = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getJSONArray("cameras");
				for (int i = 0; i < a.length(); i++) {
					SimCamera c = new SimCamera(a.getJSONObject(i));
					cams.put(c.did, c);
				}
			} catch (Exception e) {
				throw new IllegalStateException("simulated cameras: cannot read " + (path != null ? path : "cameras.json"), e);
			}
		}
		return cams;
	}

	static <T> T call(Callable<T> c) {
		try {
			return ex.submit(c).get();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ---- the library side

	static int connect(String did, String user, String pwd, P2PApi.Callback cb) {
		Session s = new Session(nextSession.getAndIncrement(), did, user, pwd, cb);
		sessions.put(s.id, s);
		ex.schedule(() -> login(s), 20, TimeUnit.MILLISECONDS);
		return s.id;
	}

	static void disconnect(int id) {
		Session s = sessions.remove(id);
		if (s != null) {
			s.closed = true;
			ex.execute(() -> {
				if (s.cam != null) {
					s.cam.stop(s);
					s.cam.linked.remove(s);
				}
			});
		}
	}

	static int request(int id, int type, int ch, byte[] data) {
		Session s = sessions.get(id);
		if (s == null || !s.up)
			return -1;
		ex.execute(() -> {
			if (s.up && !s.closed)
				s.cam.handle(s, type, ch, data);
		});
		return 0;
	}

	static void search(P2PApi.SearchCallback cb) {
		ex.execute(() -> {
			cancel(searchTask);
			searchTask = cb == null ? null : ex.scheduleWithFixedDelay(() -> {
				for (SimCamera c : cams().values()) {
					if (c.online && c.lan) {
						byte[] r = new byte[72];
						P2PApi.str(r, 0, 32, c.did);
						P2PApi.str(r, 32, 16, "127.0.0.1");
						P2PApi.i32(r, 68, 32108);
						cb.onFound(r, r.length);
					}
				}
			}, 50, 500, TimeUnit.MILLISECONDS);
		});
	}

	static void closeAll() {
		for (Integer id : sessions.keySet())
			disconnect(id);
		search(null);
	}

	static void login(Session s) {
		if (s.closed)
			return;
		SimCamera c = cams().get(s.did);
		int status = 11;
		int u = c == null ? -1 : c.findUser(s.user);
		if (c == null)
			status = 5;
		else if (!c.online)
			status = 6;
		else if (u < 0 || !c.userNames.get(u)[1].equals(s.pwd))
			status = 8;
		if (status != 11) {
			sessions.remove(s.id);
			if (c != null)
				c.linked.remove(s);
			send(s, 256, -1, status(status));
			return;
		}
		s.cam = c;
		s.account = c.users.get(u);
		if (!c.linked.contains(s))
			c.linked.add(s);
		s.up = true;
		send(s, 257, -1, c.loginInfo(s));
		send(s, 256, -1, status(11));
		if (c.type == 3)
			send(s, 481, -1, c.pairReport());
	}

	static byte[] status(int status) {
		byte[] b = new byte[4];
		P2PApi.i32(b, 0, status);
		return b;
	}

	static void send(Session s, int type, int ch, byte[] d) {
		if (s.closed)
			return;
		try {
			s.cb.onMsg(type, ch, d, d.length);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	static void frame(Session s, int codec, int ch, long ts, byte[] payload) {
		byte[] f = new byte[24 + payload.length];
		P2PApi.i32(f, 0, codec);
		P2PApi.i32(f, 4, payload.length);
		P2PApi.i32(f, 8, (int) ts);
		P2PApi.i32(f, 12, (int) (ts >>> 32));
		P2PApi.i32(f, 16, ch);
		System.arraycopy(payload, 0, f, 24, payload.length);
		if (s.closed)
			return;
		try {
			s.cb.onFrame(ch, f, f.length);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	// ---- the device

	int findUser(String name) {
		for (int i = 0; i < userNames.size(); i++)
			if (userNames.get(i)[0].equals(name))
				return i;
		return -1;
	}

	int findUid(int uid) {
		for (int i = 0; i < users.size(); i++)
			if (users.get(i)[1] == uid)
				return i;
		return -1;
	}

	byte[] loginInfo(Session s) {
		String series = conf.optString("series", "M1");
		byte[] b = new byte[112];
		P2PApi.i32(b, 0, s.account[0]);
		P2PApi.i32(b, 4, s.account[1]);
		P2PApi.i32(b, 8, type);
		P2PApi.i32(b, 12, type == 1 ? conf.optInt("channels", 4) : type == 3 ? 4 : 1);
		P2PApi.i32(b, 16, series.isEmpty() ? 0 : series.charAt(0));
		P2PApi.str(b, 20, 16, series);
		for (int i = 0; i < users.size(); i++)
			if (users.get(i)[0] == ROLE_ADMIN) {
				P2PApi.str(b, 36, 32, userNames.get(i)[0]);
				break;
			}
		P2PApi.i32(b, 68, 1);
		P2PApi.i32(b, 72, 258);
		b[76] = (byte) (cap("mjpeg") ? 1 : 0);
		b[77] = (byte) (cap("micVolume") ? 1 : 0);
		b[78] = (byte) (cap("userAddDel") ? 1 : 0);
		b[79] = (byte) (cap("push") ? 1 : 0);
		JSONArray res = conf.optJSONArray("resolutions");
		for (int i = 0; i < 7; i++)
			b[80 + i] = (byte) (res == null ? (i == 0 ? 2 : i == 1 ? 4 : 0) : res.optInt(i));
		return b;
	}

	byte[] pairReport() {
		byte[] b = new byte[8 + 4 * CAM_PAIR_INFO.SIZE];
		int n = 0;
		for (int ch = 0; ch < 4; ch++) {
			b[4 + ch] = -1;
			int o = 8 + ch * CAM_PAIR_INFO.SIZE;
			b[o + 39] = (byte) ch;
			if (!paired[ch])
				continue;
			b[4 + n++] = (byte) ch;
			P2PApi.str(b, o, 16, "127.0.1." + (ch + 1));
			P2PApi.str(b, o + 16, 20, String.format("02:00:00:00:%02x:%02x", did.hashCode() & 0xff, ch));
			b[o + 36] = (byte) (pairOnline[ch] ? 1 : 0);
			b[o + 37] = 1;
			b[o + 38] = (byte) power[ch];
			P2PApi.str(b, o + 40, 32, alias[ch]);
		}
		P2PApi.i32(b, 0, n);
		return b;
	}

	void handle(Session s, int type, int ch, byte[] d) {
		byte[] r = null;
		switch (type) {
		case 0x0110: // START_VIDEO
			if (P2PApi.i32(d, 0) > 0)
				param[0] = P2PApi.i32(d, 0);
			if (!s.video.containsKey(ch) && (this.type != 3 || pairOnline[ch & 3]))
				s.video.put(ch, ex.scheduleAtFixedRate(() -> frame(s, 1, ch, System.currentTimeMillis(),
						jpeg(ch, String.format("PTZ %d,%d", pan, tilt))), 0, 100, TimeUnit.MILLISECONDS));
			break;
		case 0x0112:
			cancel(s.video.remove(ch));
			break;
		case 0x011A: // START_AUDIO
			if (!s.audio.containsKey(ch))
				s.audio.put(ch, ex.scheduleAtFixedRate(() -> frame(s, 258, ch, System.currentTimeMillis(), tone(s)),
						0, 40, TimeUnit.MILLISECONDS));
			break;
		case 0x011C:
			cancel(s.audio.remove(ch));
			break;
		case 0x0114: // START_TALK
			if (talker == null || talker.closed || !talker.up)
				talker = s;
			r = new byte[] { (byte) (talker == s ? 0 : 1) };
			break;
		case 0x0116:
			if (talker == s)
				talker = null;
			break;
		case 0x0118:
			if (talker == s)
				talkBytes += d.length;
			break;
		case 0x0120:
			r = cameraParam();
			break;
		case 0x0122: {
			int mask = P2PApi.i32(d, 40);
			for (int i = 0; i < 10; i++)
				if ((mask & PARAM_MASKS[i]) != 0)
					param[i] = P2PApi.i32(d, i * 4);
			if ((mask & 0x200) != 0)
				osd = P2PApi.i32(d, 28);
			r = new byte[1];
			break;
		}
		case 0x0124: // SET_DEFAULT: bright, contrast, hue, saturation, flip
			for (int i : new int[] { 1, 2, 3, 4 })
				param[i] = 128;
			param[6] = 0;
			break;
		case 0x0126:
			ptz(P2PApi.i32(d, 0), P2PApi.i32(d, 4));
			break;
		case 0x0128:
			r = jpeg(Math.max(ch, 0), "snapshot");
			break;
		case 0x0130: {
			r = new byte[128];
			P2PApi.str(r, 0, 32, "3.2.1." + (did.hashCode() & 0xff));
			P2PApi.str(r, 32, 32, "2.4.0");
			P2PApi.str(r, 64, 32, P2PApi.VERSION);
			P2PApi.str(r, 96, 32, "2025-01-15 10:00");
			break;
		}
		case 0x0132:
			reboot();
			break;
		case 0x0134:
			apply();
			reboot();
			break;
		case 0x0136:
			r = new byte[] { (byte) (push ? 1 : 0) };
			break;
		case 0x0138:
			push = d.length > 0 && d[0] != 0;
			break;
		case 0x0144:
			r = userList(s);
			break;
		case 0x0146:
			r = setUser(s, d);
			break;
		case 0x0160:
			r = ftp.clone();
			P2PApi.i32(r, 336, 1);
			break;
		case 0x0162:
			ftp = java.util.Arrays.copyOf(d, 340);
			r = new byte[1];
			if (P2PApi.i32(ftp, 332) == 1) {
				ftpTest = 4;
				ex.schedule(() -> {
					ftpTest = P2PApi.str(ftp, 0, 64).isEmpty() || P2PApi.i32(ftp, 64) <= 0 ? 1 : 0;
				}, 100, TimeUnit.MILLISECONDS);
			}
			break;
		case 0x0164:
			r = new byte[] { (byte) ftpTest };
			break;
		case 0x0170:
			r = mail.clone();
			break;
		case 0x0172:
			mail = java.util.Arrays.copyOf(d, 584);
			r = new byte[1];
			break;
		case 0x0180:
			r = alarm.clone();
			break;
		case 0x0182: {
			byte has = alarm[61];
			alarm = java.util.Arrays.copyOf(d, MSG_GET_ALARM_INFO_RESP.SIZE);
			alarm[61] = has;
			r = new byte[1];
			break;
		}
		case 0x0190:
			r = new byte[26];
			for (int i = 0; i < 6; i++)
				P2PApi.i32(r, i * 4, sd[i]);
			r[24] = (byte) sd[6];
			r[25] = (byte) sd[7];
			break;
		case 0x0192:
			sd[0] = P2PApi.i32(d, 0);
			sd[1] = P2PApi.i32(d, 4);
			sd[2] = P2PApi.i32(d, 8);
			sd[7] = P2PApi.i32(d, 12);
			r = new byte[1];
			break;
		case 0x0194:
			sd[5] = sd[4];
			break;
		case 0x01A6:
			r = recDays(P2PApi.i32(d, 0), P2PApi.i32(d, 4));
			break;
		case 0x01A8:
			r = recPage(s, P2PApi.i32(d, 0), P2PApi.i32(d, 4), P2PApi.i32(d, 8) != 0);
			break;
		case 0x01AA:
			playback(s, P2PApi.i32(d, 0), P2PApi.str(d, 4, 128));
			break;
		case 0x01AC:
			cancel(s.playback);
			break;
		case 0x01E2:
			r = new byte[] { (byte) ch, (byte) flip[ch & 3], (byte) pir[ch & 3], (byte) pirSens[ch & 3] };
			break;
		case 0x01E4: {
			int c = P2PApi.i32(d, 0) & 3, mask = P2PApi.i32(d, 56);
			if ((mask & 1) != 0)
				flip[c] = P2PApi.i32(d, 8);
			if ((mask & 2) != 0) {
				pir[c] = P2PApi.i32(d, 12);
				pirSens[c] = P2PApi.i32(d, 16);
			}
			break;
		}
		}
		if (r != null)
			send(s, type + 1, ch, r);
	}

	static void cancel(Future<?> f) {
		if (f != null)
			f.cancel(false);
	}

	void stop(Session s) {
		for (Future<?> f : s.video.values())
			cancel(f);
		for (Future<?> f : s.audio.values())
			cancel(f);
		s.video.clear();
		s.audio.clear();
		cancel(s.playback);
		if (talker == s)
			talker = null;
	}

	byte[] cameraParam() {
		byte[] b = new byte[36];
		for (int i = 0; i < 8; i++)
			P2PApi.i32(b, i * 4, param[i]);
		b[32] = (byte) (cap("micVolume") ? 1 : 0);
		b[33] = (byte) param[8];
		b[34] = (byte) param[9];
		b[35] = (byte) osd;
		return b;
	}

	byte[] userList(Session s) {
		byte[] b = new byte[12 + users.size() * USER_INFO.SIZE];
		P2PApi.i32(b, 0, users.size());
		P2PApi.i32(b, 4, s.account[0]);
		P2PApi.i32(b, 8, s.account[1]);
		for (int i = 0; i < users.size(); i++) {
			int o = 12 + i * USER_INFO.SIZE;
			P2PApi.str(b, o, 32, userNames.get(i)[0]);
			P2PApi.str(b, o + 32, 32, userNames.get(i)[1]);
			P2PApi.i32(b, o + 64, users.get(i)[0]);
			P2PApi.i32(b, o + 68, users.get(i)[1]);
		}
		return b;
	}

	/** Only an admin changes accounts; adding and deleting need the capability, uid 10001 stays. */
	byte[] setUser(Session s, byte[] d) {
		int op = P2PApi.i32(d, 0), role = P2PApi.i32(d, 4), uid = P2PApi.i32(d, 8);
		String name = P2PApi.str(d, 12, 32), pwd = P2PApi.str(d, 44, 32);
		boolean addDel = cap("userAddDel");
		int i = findUid(uid), result = 1;
		if (s.account[0] == ROLE_ADMIN && !name.isEmpty()) {
			if (op == 1 && addDel && findUser(name) < 0) {
				uid = nextUid++;
				users.add(new int[] { role, uid });
				userNames.add(new String[] { name, pwd });
				result = 0;
			} else if (op == 2 && addDel && i >= 0 && uid != 10001) {
				users.remove(i);
				userNames.remove(i);
				result = 0;
			} else if (op == 3 && i >= 0 && (findUser(name) < 0 || findUser(name) == i)) {
				users.set(i, new int[] { uid == 10001 ? ROLE_ADMIN : role, uid });
				userNames.set(i, new String[] { name, pwd });
				result = 0;
			}
		}
		byte[] r = new byte[20];
		r[0] = (byte) result;
		r[1] = (byte) s.account[0];
		r[2] = (byte) s.account[1];
		P2PApi.i32(r, 16, uid);
		return r;
	}

	void ptz(int cmd, int p) {
		if (cmd == 0 || cmd == 48 || cmd == 49) {
			tour = cmd;
			cancel(tourTask);
			tourTask = cmd == 0 ? null : ex.scheduleAtFixedRate(() -> {
				if (tour == 48) {
					pan += 5 * dirH;
					if (Math.abs(pan) >= 100)
						dirH = -dirH;
				} else {
					tilt += 5 * dirV;
					if (Math.abs(tilt) >= 50)
						dirV = -dirV;
				}
			}, 100, 100, TimeUnit.MILLISECONDS);
		} else if (cmd == 64 && p >= 0 && p < 16) {
			presets[p] = new int[] { pan, tilt };
		} else if (cmd == 65 && p >= 0 && p < 16 && presets[p] != null) {
			ptz(0, 0);
			pan = presets[p][0];
			tilt = presets[p][1];
		}
	}

	List<JSONObject> recordings(int day, int type) {
		List<JSONObject> l = new ArrayList<>();
		JSONArray a = conf.optJSONArray("recordings");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			int d = day(o);
			if ((day < 10000000 ? d / 100 : d) == day && (type == 3 || o.optInt("type", 1) == type))
				l.add(o);
		}
		return l;
	}

	static int day(JSONObject o) {
		int d = o.optInt("day");
		if (d > 0)
			return d;
		java.util.Calendar c = java.util.Calendar.getInstance();
		c.add(java.util.Calendar.DAY_OF_MONTH, d);
		return Integer.parseInt(new SimpleDateFormat("yyyyMMdd").format(c.getTime()));
	}

	byte[] recDays(int yyyymm, int type) {
		StringBuilder days = new StringBuilder();
		for (JSONObject o : recordings(yyyymm, type)) {
			String day = String.valueOf(day(o) % 100);
			if (!("," + days + ",").contains("," + day + ","))
				days.append(days.length() > 0 ? "," : "").append(day);
		}
		byte[] b = new byte[132];
		P2PApi.i32(b, 0, yyyymm);
		P2PApi.str(b, 4, 128, days.toString());
		return b;
	}

	byte[] recPage(Session s, int day, int type, boolean first) {
		if (first) {
			s.listing = recordings(day, type);
			s.listPos = 0;
		} else if (s.listing == null || s.listPos >= s.listing.size()) {
			return status(-1);
		}
		int n = Math.min(PAGE, s.listing.size() - s.listPos);
		byte[] b = new byte[4 + n * 136];
		P2PApi.i32(b, 0, n);
		for (int i = 0; i < n; i++) {
			JSONObject o = s.listing.get(s.listPos++);
			P2PApi.str(b, 4 + i * 136, 128, o.optString("path"));
			P2PApi.i32(b, 132 + i * 136, o.optInt("seconds"));
			P2PApi.i32(b, 136 + i * 136, o.optInt("type", 1));
		}
		return b;
	}

	void playback(Session s, int beginSec, String path) {
		cancel(s.playback);
		JSONArray a = conf.optJSONArray("recordings");
		for (int i = 0; a != null && i < a.length(); i++) {
			JSONObject o = a.optJSONObject(i);
			if (!o.optString("path").equals(path))
				continue;
			long end = o.optInt("seconds") * 1000L;
			long[] pos = { beginSec * 1000L };
			String name = path.substring(path.lastIndexOf('/') + 1);
			s.playback = ex.scheduleAtFixedRate(() -> {
				if (pos[0] >= end) {
					cancel(s.playback);
					return;
				}
				frame(s, 1, 0, pos[0], jpeg(0, String.format("%s %02d:%02d", name, pos[0] / 60000, pos[0] / 1000 % 60)));
				pos[0] += 100;
			}, 0, 100, TimeUnit.MILLISECONDS);
		}
	}

	void reboot() {
		goOffline();
		ex.schedule(this::goOnline, 300, TimeUnit.MILLISECONDS);
	}

	/** Links drop with status 4 and log in again once the camera is back. */
	void goOffline() {
		online = false;
		for (Session s : new ArrayList<>(linked)) {
			stop(s);
			s.up = false;
			send(s, 256, -1, status(4));
		}
	}

	void goOnline() {
		online = true;
		for (Session s : new ArrayList<>(linked))
			if (!s.closed && !s.up)
				login(s);
	}

	byte[] jpeg(int ch, String line) {
		int[][] sizes = { { 160, 120 }, { 160, 120 }, { 320, 240 }, { 320, 240 }, { 320, 180 }, { 320, 180 }, { 480, 270 }, { 512, 288 } };
		int[] wh = sizes[param[0] >= 0 && param[0] < 8 ? param[0] : 2];
		Bitmap bmp = Bitmap.createBitmap(wh[0], wh[1], Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		int h = did.hashCode(), k = type == 3 ? flip[ch & 3] : param[6];
		c.drawColor(Color.rgb((h & 0x7f) * param[1] / 255, (h >> 8 & 0x7f) * param[1] / 255, 64 + ch * 40));
		c.scale((k & 2) != 0 ? -1 : 1, (k & 1) != 0 ? -1 : 1, wh[0] / 2f, wh[1] / 2f);
		Paint p = new Paint();
		p.setColor(Color.WHITE);
		p.setTextSize(wh[1] / 10f);
		if ((osd & 2) != 0)
			c.drawText(did + " CH" + ch, 8, wh[1] / 4f, p);
		if ((osd & 1) != 0)
			c.drawText(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()), 8, wh[1] / 2f, p);
		c.drawText(line, 8, wh[1] * 3 / 4f, p);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 60, out);
		bmp.recycle();
		return out.toByteArray();
	}

	/** 40 ms of a 440 Hz tone, G.711 mu-law. */
	static byte[] tone(Session s) {
		byte[] pcm = new byte[640], enc = new byte[320];
		for (int i = 0; i < 320; i++, s.tone++) {
			short v = (short) (8000 * Math.sin(2 * Math.PI * 440 * s.tone / 8000));
			pcm[2 * i] = (byte) v;
			pcm[2 * i + 1] = (byte) (v >> 8);
		}
		int[] size = { enc.length };
		SE_AudioCodec.SEAudio_Encode(0, pcm, pcm.length, enc, size);
		return enc;
	}

	/** For the push service (on its own thread): whether the camera has push. */
	public static boolean hasPush(String did) {
		return call(() -> {
			SimCamera c = cams().get(did);
			return c != null && c.cap("push");
		});
	}

	// ---- control surface for tests

	public static void reset() {
		closeAll();
		call(() -> {
			if (cams != null)
				for (SimCamera c : cams.values())
					cancel(c.tourTask);
			cams = null;
			return null;
		});
		call(() -> cams());
		PushServer.reset();
	}

	public static void setOnline(String did, boolean on) {
		call(() -> {
			SimCamera c = cams().get(did);
			if (on && !c.online)
				c.goOnline();
			else if (!on && c.online)
				c.goOffline();
			return null;
		});
	}

	public static void raiseAlarm(String did, int bits) {
		call(() -> {
			SimCamera c = cams().get(did);
			if (c.online && c.push)
				PushServer.publish(did, bits);
			return null;
		});
	}

	public static void setPairedOnline(String did, int channel, boolean on) {
		call(() -> {
			SimCamera c = cams().get(did);
			c.pairOnline[channel] = on;
			for (Session s : c.linked)
				if (s.up) {
					if (!on)
						cancel(s.video.remove(channel));
					send(s, 481, -1, c.pairReport());
				}
			return null;
		});
	}

	/** Cameras awaiting setup join the Wi-Fi: online and on the LAN. Returns their DIDs. */
	public static List<String> joinWifi(String ssid, String pwd) {
		return call(() -> {
			List<String> joined = new ArrayList<>();
			for (SimCamera c : cams().values())
				if (c.awaiting && !ssid.isEmpty()) {
					c.awaiting = false;
					c.lan = true;
					c.goOnline();
					joined.add(c.did);
				}
			return joined;
		});
	}

	public static JSONObject state(String did) {
		return call(() -> {
			SimCamera c = cams().get(did);
			JSONObject o = new JSONObject(), params = new JSONObject();
			for (int i = 0; i < 10; i++)
				params.put(PARAM_NAMES[i], c.param[i]);
			JSONArray users = new JSONArray(), battery = new JSONArray();
			for (int i = 0; i < c.users.size(); i++)
				users.put(new JSONObject().put("name", c.userNames.get(i)[0]).put("pwd", c.userNames.get(i)[1])
						.put("role", c.users.get(i)[0]).put("uid", c.users.get(i)[1]));
			for (int i = 0; i < 4; i++)
				battery.put(new JSONObject().put("paired", c.paired[i]).put("online", c.pairOnline[i])
						.put("flip", c.flip[i]).put("pir", c.pir[i]).put("pirSensitivity", c.pirSens[i]));
			int streams = 0;
			for (Session s : c.linked)
				streams += s.video.size() + s.audio.size();
			return o.put("online", c.online).put("params", params).put("pan", c.pan).put("tilt", c.tilt)
					.put("tour", c.tour).put("talkBytes", c.talkBytes).put("push", c.push)
					.put("streams", streams).put("users", users).put("battery", battery);
		});
	}
}
