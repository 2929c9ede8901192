/*
 * Runs one P2P session per device. connectDev opens the session with a Link callback. onDeviceMsg
 * caches login, version and pairing data on the device object and routes each reply by channel to
 * the matching channel object. The request methods pack int and fixed-width string fields into
 * byte arrays and send them through the device's session. Channel and battery objects forward
 * identity, status and session lookups to their parent through root(). Video flags, the last JPEG,
 * the audio and talk threads and MP4 recording stay per object, and onFrameData feeds recording,
 * audio playback and image decoding.
 */
package com.example.samplesep2p_appsdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import com.imn.IMN_API;
import com.p2p.CAM_PAIR_INFO;
import com.p2p.MSG_BATTERY_CAM_PAIR_INFO_REPORT;
import com.p2p.P2PApi;
import com.p2p.STREAM_HEAD;
import com.utility.SE_AudioCodec;
import com.utility.SE_MP4;

import obvarex.p2pipcam.bean.RecFileInfo;
import obvarex.p2pipcam.utils.DataBaseHelper;
import obvarex.p2pwificam.client.BatteryCameraPlayActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * One camera: identity, the device info cached at login, its P2P session and every request the
 * screens make. NVR channels (m_nvrChannelObj) and battery cameras (m_batteryCameraObj) are
 * CamObjs of their own that share the device's session and identity. Replies reach the
 * IAVListeners (live-view side) and CallbackService's IMsg listeners (settings side) on the
 * library's thread.
 */
public class CamObj {
	public static final int X_ROLE_ID_ADMIN = 1;
	public static final int X_ROLE_ID_GUEST = 2;
	public static final int X_ROLE_ID_USER = 3;

	public static String GCMTOKEN = null;
	public static int checkSDStatu = 0;
	public static int m_nScreenWidth = 0;
	public static int m_nScreenHeigh = 0;
	public static float m_fScreenWHScale = 1.0f;
	public static IMN_API imn_api = null;
	public static boolean IS_RUN = false;
	public static String PBUNDELID = "";
	public static int ENSERVICETYPE = 1; // push service: Firebase
	public static int ESUBOSTYPE = 1; // phone system: Android

	// passed on to the IAVListeners of the channel they concern (256, 425 and 481 in their own cases)
	private static final int[] AV_MSGS = { 277, 289, 297, 423, 483 };
	/**
	 * Replies forwarded to CallbackService together with the device's DID. 289 is in both lists,
	 * so it reaches both sides.
	 */
	private static final int[] SETTING_MSGS = { 289, 291, 325, 327, 353, 355, 357, 369, 371, 385, 387, 401, 403 };

	public int m_nDeviceType = 0;
	public CamObj[] m_nvrChannelObj = null;
	public CamObj[] m_batteryCameraObj = null;
	public boolean m_isRecording = false;
	public boolean isChangeLUser = false;

	private final Context m_context;
	private CamObj m_parent = null; // set on NVR channels and battery cameras
	private int m_nChannel = -1; // -1 is the device itself
	private final CopyOnWriteArrayList<IAVListener> m_arrListeners = new CopyOnWriteArrayList<IAVListener>();

	private long m_nDBId = 0;
	private String m_strName = "";
	private String m_strDid = "";
	private String m_strUser = "";
	private String m_strPwd = "";
	private volatile int m_nStatus = 0xFFFFFF;
	private int m_nMode = -1;
	private boolean m_bSelected = false;
	private Bitmap m_bmp = null;
	private int m_nMaxChannel = 1;
	private int m_nImnPushFuction = 0;
	private int m_nVideoReso = 255;

	// device info from the login
	private int m_nRole = 0;
	private int m_nChannels = 0;
	private int m_nProductSeries = 0;
	private String m_strProductSeries = "";
	private String m_strAdminName = "";
	private int m_nVideoCodecID = 1;
	private int m_nAudioCodecID = 258;
	private boolean m_bMJpeg = false;
	private int m_nHasMICVolume = 0;
	private int m_nDelAdd = 0;
	/**
	 * Replaced in onLoginInfo by a copy of login bytes 80 to 86.
	 */
	private byte[] m_avCharmeter = new byte[7];
	private String[] m_arrVersions = { "", "", "", "" };
	private String m_pTokenPublished = null;
	private int m_nPushEnable = 0;

	// base station and its battery cameras
	private int m_nPairNum = 0;
	private byte[] m_arrPairIndex = new byte[4];
	private String m_strAlias = "";
	private int m_nBatteryStatus = 0;
	private int m_nBatteryPower = 0;

	/**
	 * Only the device's list is used: getRecFileInfoList reads it through root(), and message 425
	 * fills it on the main thread.
	 */
	private final ArrayList<RecFileInfo> m_arrRecFiles = new ArrayList<RecFileInfo>();

	/**
	 * -1 means no session, and send then returns -1 without calling the library. Only the device
	 * (root) object ever holds a session.
	 */
	private volatile int m_nSession = -1;
	private volatile Link m_link = null;

	private volatile boolean m_bVideo = false;
	private volatile boolean m_bPlayback = false;
	/**
	 * False until the first frame decoded after startVideo or startPlayback; onFrameData uses it
	 * to send updateFrameInfo once.
	 */
	private volatile boolean m_bFirstFrame = false;
	/**
	 * JPEG bytes of the last frame that decoded, kept for getSnapshot.
	 */
	private volatile byte[] m_lastJpeg = null;
	/**
	 * Guards m_nRecHandle and m_isRecording between the library's frame thread and the recording
	 * calls.
	 */
	private final Object m_recLock = new Object();
	private int m_nRecHandle = -1;
	private String m_strRecPath = null;
	/**
	 * Encoded audio payloads queued by onFrameData and consumed by the audio thread.
	 */
	private final LinkedBlockingQueue<byte[]> m_audioQueue = new LinkedBlockingQueue<byte[]>();
	private volatile Thread m_audioThread = null;
	private volatile boolean m_bAudioPlay = false;
	private volatile Thread m_talkThread = null;

	public CamObj(Context ctx) {
		// Falls back to ctx when getApplicationContext returns null.
		m_context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
	}

	private CamObj root() {
		// Channel and battery objects have a parent, so fields read through root() are shared with
		// the device; fields read directly belong to each object.
		return m_parent != null ? m_parent : this;
	}

	/**
	 * Creates a channel object that shares this device's context. The parent link sends its
	 * identity, status and session lookups to this device.
	 */
	private CamObj sub(int channel, int type) {
		CamObj obj = new CamObj(m_context);
		obj.m_parent = this;
		obj.m_nChannel = channel;
		obj.m_nDeviceType = type;
		return obj;
	}

	// ---- library set-up

	public static synchronized int initAPI(String packageName) {
		PBUNDELID = packageName;
		// Created only once; later calls only update PBUNDELID.
		if (imn_api == null)
			imn_api = new IMN_API();
		return 0;
	}

	public static synchronized void deinitAPI() {
		P2PApi.deinit();
	}

	public static String getP2PAPIVer() {
		return P2PApi.VERSION;
	}

	public static void startSearchInLAN() {
		P2PApi.searchStart(new P2PApi.SearchCallback() {
			@Override
			public void onFound(byte[] resp, int len) {
				CallbackService.onLANSearch(resp, len);
			}
		});
	}

	public static void stopSearchInLAN() {
		P2PApi.searchStop();
	}

	// ---- identity and list bookkeeping

	public long getDBId() { return m_nDBId; }
	public void setDBId(long id) { m_nDBId = id; }
	public String getName() { return root().m_strName; }
	public void setName(String name) { root().m_strName = name; }
	public String getDid() { return root().m_strDid; }
	public void setDid(String did) { root().m_strDid = did; }
	public String getUser() { return root().m_strUser; }
	public void setUser(String user) { root().m_strUser = user; }
	public String getPwd() { return root().m_strPwd; }
	public void setPwd(String pwd) { root().m_strPwd = pwd; }
	public int getStatus() { return root().m_nStatus; }
	public void setStatus(int status) { root().m_nStatus = status; }
	public int getMode() { return m_nMode; }
	public void setMode(int mode) { m_nMode = mode; }
	public boolean isSelected() { return m_bSelected; }
	public void setSelected(boolean selected) { m_bSelected = selected; }
	public Bitmap getBmp() { return m_bmp; }
	public void setBmp(Bitmap bmp) { m_bmp = bmp; }
	public int getM_nDeviceType() { return m_nDeviceType; }
	public void setnMaxChannel(int n) { m_nMaxChannel = n; }
	public int getImnPushFuction() { return root().m_nImnPushFuction; }
	public void setImnPushFuction(int n) { root().m_nImnPushFuction = n; }
	public int getnVideoReso() { return m_nVideoReso; }
	public void setnVideoReso(int reso) { m_nVideoReso = reso; }

	/** A base station (type 3) gets its four battery cameras here. */
	public void setM_nDeviceType(int type) {
		m_nDeviceType = type;
		// Only on the device object, and only the first time, so a second login keeps the existing
		// battery objects and their listeners.
		if (type == 3 && m_parent == null && m_batteryCameraObj == null) {
			CamObj[] objs = new CamObj[4];
			for (int i = 0; i < objs.length; i++)
				objs[i] = sub(i, 3);
			m_batteryCameraObj = objs;
		}
	}

	public int getNVRMaxChannelNum() {
		CamObj r = root();
		// The channel count from login is used once it is positive; before that, the value from
		// setnMaxChannel is used.
		return r.m_nChannels > 0 ? r.m_nChannels : r.m_nMaxChannel;
	}

	/** Keeps the channel objects that exist and adds the missing ones. */
	public void createNVRObjList() {
		// Example: with 4 existing channels and a count of 8, objects 0 to 3 are kept and 4 to 7
		// are created. With a count of 2, objects 0 and 1 are kept and the rest are dropped. At
		// least one slot is made even when the count is 0.
		CamObj[] objs = new CamObj[Math.max(getNVRMaxChannelNum(), 1)];
		for (int i = 0; i < objs.length; i++)
			objs[i] = m_nvrChannelObj != null && i < m_nvrChannelObj.length ? m_nvrChannelObj[i] : sub(i, 1);
		m_nvrChannelObj = objs;
	}

	// ---- device info

	public int getProductSeriesInt() { return root().m_nProductSeries; }
	public String getProductSeriesStr() { return root().m_strProductSeries; }
	public int getm_nCurVideoCodecID() { return root().m_nVideoCodecID; }
	public int getm_nCurAudioCodecID() { return root().m_nAudioCodecID; }
	public byte[] getAVcharmeter() { return root().m_avCharmeter; }
	public String getDevAdminName() { return root().m_strAdminName; }
	public boolean isMJpegVideo() { return root().m_bMJpeg; }
	public boolean isOperatePTZ() { return root().m_nRole != X_ROLE_ID_USER; }
	public boolean isAdmin() { return root().m_nRole == X_ROLE_ID_ADMIN; }
	public int getnDelAdd() { return root().m_nDelAdd; }
	public int getbHasMICVolume() { return root().m_nHasMICVolume; }
	public String getFWDdnsAppVer() { return root().m_arrVersions[0]; }
	public String getP2pAppVer() { return root().m_arrVersions[1]; }
	public String getP2pAPIVer() { return root().m_arrVersions[2]; }
	public String getP2pAppBuildTime() { return root().m_arrVersions[3]; }
	public String getpTokenPublished() { return root().m_pTokenPublished; }
	public void setpTokenPublished(String token) { root().m_pTokenPublished = token; }
	public int getPush_value_enable() { return root().m_nPushEnable; }
	public int getnBatteryCameraPairNum() { return root().m_nPairNum; }
	public byte[] getArrPairIndex() { return root().m_arrPairIndex; }
	public String getBatteryAliasName() { return m_strAlias; }
	public int getBatteryCameraStatus() { return m_nBatteryStatus; }
	public void setBatteryCameraStatus(int status) { m_nBatteryStatus = status; }
	public int getBatteryCameraPower() { return m_nBatteryPower; }
	public void setBatteryCameraPower(int power) { m_nBatteryPower = power; }
	public int getBatteryCameraIndex() { return m_nChannel; }
	public boolean isStartVideo() { return m_bVideo; }
	public ArrayList<RecFileInfo> getRecFileInfoList() { return root().m_arrRecFiles; }

	// ---- connection and listeners

	public void regAVListener(IAVListener l) {
		m_arrListeners.addIfAbsent(l);
	}

	public void unregAVListener(IAVListener l) {
		m_arrListeners.remove(l);
	}

	/** Asynchronous: the result arrives as message 256. */
	public int connectDev() {
		if (m_parent != null)
			return m_parent.connectDev();
		synchronized (this) {
			// Any previous session is closed before a new one opens. Status stays 0 until message
			// 256 reports the outcome.
			if (m_nSession >= 0)
				P2PApi.disconnect(m_nSession);
			m_nStatus = 0;
			// A fresh Link is installed before connect, so callbacks still arriving for the old
			// Link fail the m_link check.
			m_link = new Link();
			m_nSession = P2PApi.connect(m_strDid, m_strUser, m_strPwd, m_link);
		}
		return 0;
	}

	/** Closes the session; a failure status (5, 8, ...) stays for the list to show. */
	public int disconnectDev() {
		if (m_parent != null)
			return m_parent.disconnectDev();
		synchronized (this) {
			if (m_nSession >= 0)
				P2PApi.disconnect(m_nSession);
			// Clearing m_link makes callbacks of the closed session drop. Status 11 becomes 4; any
			// other status is left as it is.
			m_nSession = -1;
			m_link = null;
			if (m_nStatus == 11)
				m_nStatus = 4;
		}
		return 0;
	}

	private int send(int type, int channel, byte[] data) {
		// Channel objects send through the device's session; channel picks the target on the
		// device.
		CamObj r = root();
		int session = r.m_nSession;
		return session < 0 ? -1 : P2PApi.send(session, type, channel, data);
	}

	private static byte[] ints(int... v) {
		// Each int takes 4 bytes in argument order. For example, ints(cmd, param) gives 8 bytes,
		// with cmd at offset 0 and param at offset 4.
		byte[] b = new byte[v.length * 4];
		for (int i = 0; i < v.length; i++)
			P2PApi.i32(b, i * 4, v[i]);
		return b;
	}

	/** The callbacks of one session; those of an older session are dropped. */
	private class Link implements P2PApi.Callback {
		@Override
		public void onMsg(int type, int channel, byte[] data, int len) {
			if (m_link == this)
				onDeviceMsg(type, channel, data, len);
		}

		@Override
		public void onFrame(int channel, byte[] frame, int len) {
			if (m_link == this)
				target(channel).onFrameData(frame, len);
		}
	}

	private CamObj target(int channel) {
		// NVRs (type 1) route by index into m_nvrChannelObj and base stations (type 3) into
		// m_batteryCameraObj. Channel -1, an index out of range, or any other type falls back to
		// this device object.
		CamObj[] objs = m_nDeviceType == 1 ? m_nvrChannelObj : m_nDeviceType == 3 ? m_batteryCameraObj : null;
		return objs != null && channel >= 0 && channel < objs.length ? objs[channel] : this;
	}

	private ArrayList<CamObj> withChannels() {
		// The device first, then each NVR channel and battery camera object, for messages that
		// every view of the device must see.
		ArrayList<CamObj> all = new ArrayList<CamObj>();
		all.add(this);
		for (CamObj[] objs : new CamObj[][] { m_nvrChannelObj, m_batteryCameraObj })
			if (objs != null)
				all.addAll(Arrays.asList(objs));
		return all;
	}

	private void deliver(int type, byte[] data, int len) {
		for (IAVListener l : m_arrListeners)
			l.updateMsg(this, type, data, len, 0);
	}

	private static boolean contains(int[] arr, int v) {
		for (int i : arr)
			if (i == v)
				return true;
		return false;
	}

	private void onDeviceMsg(int type, int channel, byte[] data, int len) {
		// Runs on the device object, because only root objects own a Link; t is the channel object
		// the reply concerns.
		CamObj t = target(channel);
		switch (type) {
		case 257:
			// Login info is cached and not passed to listeners.
			onLoginInfo(data);
			return;
		case 256:
			// Status is the first int of the payload. It is stored before delivery, so listeners
			// that read getStatus see the new value.
			m_nStatus = P2PApi.i32(data, 0);
			for (CamObj obj : withChannels())
				obj.deliver(type, data, len);
			if (m_nStatus == 11) {
				// Only on status 11. It asks for a snapshot and, when the login set push function
				// 1, queries the push token for this DID.
				send(0x0128, -1, null); // snapshot for the camera list
				if (m_nImnPushFuction == 1 && imn_api != null)
					imn_api.IMN_QueryToken(m_strDid);
			}
			return;
		case 0x0131:
			// Four 32-byte strings at offsets 0, 32, 64 and 96, read by getFWDdnsAppVer,
			// getP2pAppVer, getP2pAPIVer and getP2pAppBuildTime.
			for (int i = 0; i < 4; i++)
				m_arrVersions[i] = P2PApi.str(data, i * 32, 32);
			return;
		case 0x0137:
			m_nPushEnable = P2PApi.u8(data, 0);
			return;
		case 481:
			// Pair data is stored before delivery, so listeners read the updated alias, status and
			// power.
			onPairReport(data);
			for (CamObj obj : withChannels())
				obj.deliver(type, data, len);
			return;
		case 425:
			// Entries are 136 bytes each, starting at offset 4: a 128-byte name, then an int.
			// Entry 0 uses bytes 4 to 131 with its int at 132; entry 1 has its name at 140 and its
			// int at 268. A negative count adds nothing and is delivered with length -1.
			int n = P2PApi.i32(data, 0);
			ArrayList<RecFileInfo> page = new ArrayList<RecFileInfo>();
			for (int i = 0; i < n; i++)
				page.add(new RecFileInfo(P2PApi.str(data, 4 + i * 136, 128), P2PApi.i32(data, 132 + i * 136)));
			// the screens read and clear the list on the UI thread: it grows there too, before this
			// reply reaches their Handlers
			new Handler(Looper.getMainLooper()).post(() -> m_arrRecFiles.addAll(page));
			// Delivered only to the channel object the page belongs to.
			t.deliver(type, data, n < 0 ? -1 : len);
			return;
		case 289:
			// Byte 32 refreshes the MIC volume flag. It uses break, not return, so 289 still
			// passes through both forwarding lists below.
			m_nHasMICVolume = P2PApi.u8(data, 32);
			break;
		}
		if (contains(AV_MSGS, type))
			t.deliver(type, data, len);
		if (contains(SETTING_MSGS, type))
			CallbackService.onMsg(m_strDid, type, data, len);
	}

	private void onLoginInfo(byte[] d) {
		// Layout: role at 0, device type at 8, channel count at 12, product series at 16 and 20,
		// admin name at 36, codec IDs at 68 and 72, single-byte flags at 76 to 79, and 7 bytes
		// from 80.
		m_nRole = P2PApi.i32(d, 0);
		m_nChannels = P2PApi.i32(d, 12);
		m_nProductSeries = P2PApi.i32(d, 16);
		m_strProductSeries = P2PApi.str(d, 20, 16);
		m_strAdminName = P2PApi.str(d, 36, 32);
		m_nVideoCodecID = P2PApi.i32(d, 68);
		m_nAudioCodecID = P2PApi.i32(d, 72);
		m_bMJpeg = d[76] != 0;
		m_nHasMICVolume = d[77];
		m_nDelAdd = d[78];
		m_nImnPushFuction = d[79];
		m_avCharmeter = Arrays.copyOfRange(d, 80, 87);
		// The device type is applied after the channel count is read, so createNVRObjList below
		// sizes the list from the login's count.
		setM_nDeviceType(P2PApi.i32(d, 8));
		// The list only grows here: a device that reports fewer channels than already exist keeps
		// its objects.
		if (m_nDeviceType == 1 && (m_nvrChannelObj == null || m_nvrChannelObj.length < m_nChannels))
			createNVRObjList();
	}

	private void onPairReport(byte[] data) {
		MSG_BATTERY_CAM_PAIR_INFO_REPORT report = new MSG_BATTERY_CAM_PAIR_INFO_REPORT(data);
		m_nPairNum = report.getnPairNum();
		m_arrPairIndex = report.getByt_nPairIndex();
		if (m_batteryCameraObj == null)
			return;
		for (CAM_PAIR_INFO info : report.getStCameraPairInfo()) {
			int ch = info.getnCamIndex();
			// Indexes past the end of the battery object array are ignored.
			if (ch < m_batteryCameraObj.length) {
				m_batteryCameraObj[ch].m_strAlias = info.getByt_chAlias();
				m_batteryCameraObj[ch].m_nBatteryStatus = info.getCamOnline();
				m_batteryCameraObj[ch].m_nBatteryPower = info.getByt_CamnPower();
			}
		}
	}

	/** A frame of this object's channel: STREAM_HEAD and payload. */
	private void onFrameData(byte[] frame, int len) {
		STREAM_HEAD head = new STREAM_HEAD();
		head.setData(frame);
		// The payload follows a 24-byte head; size is its length.
		int size = head.getStreamDataLen();
		synchronized (m_recLock) {
			// Every frame, audio or video, is written while a recording is open, before any
			// filtering below.
			if (m_nRecHandle >= 0)
				SE_MP4.SEMP4Write_WriteFrame(m_nRecHandle, frame, len);
		}
		if (head.getCodecID() == 258) {
			// Audio is queued only while an audio thread exists; without one, the payload is
			// dropped.
			if (m_audioThread != null)
				m_audioQueue.offer(Arrays.copyOfRange(frame, 24, 24 + size));
			return;
		}
		// Video frames are decoded only while live video or playback is on.
		if (!m_bVideo && !m_bPlayback)
			return;
		Bitmap bmp = BitmapFactory.decodeByteArray(frame, 24, size);
		if (bmp == null)
			return;
		m_lastJpeg = Arrays.copyOfRange(frame, 24, 24 + size);
		// first is true for the first decoded frame after a start; each listener then gets the
		// frame size before that frame.
		boolean first = !m_bFirstFrame;
		m_bFirstFrame = true;
		for (IAVListener l : m_arrListeners) {
			if (first)
				l.updateFrameInfo(this, bmp.getWidth(), bmp.getHeight());
			l.updateBmpFrame(this, null, bmp);
			if (m_bPlayback)
				l.updateFrameTimestamp(this, head.getTimestamp(), 0, 0);
		}
	}

	// ---- live video, audio and talk

	public int startVideo(int codecId, int resolution, int channel) {
		m_bFirstFrame = false;
		// resolution is sent as one 4-byte int. m_bVideo turns on only when the request was sent,
		// so with no session (send returns -1) frames are still ignored.
		int ret = send(0x0110, channel, ints(resolution));
		m_bVideo = ret >= 0;
		return ret;
	}

	public int stopVideo(int channel) {
		// Cleared before the request, so frames still in flight are no longer decoded.
		m_bVideo = false;
		return send(0x0112, channel, null);
	}

	public int reqStartAudio(int codecId, int channel) {
		return send(0x011A, channel, null);
	}

	public int reqStopAudio(int channel) {
		return send(0x011C, channel, null);
	}

	/** Decodes the audio frames and plays them while audioPlayStart is on. */
	public void beginAudioThread() {
		if (m_audioThread != null)
			return;
		// Drops stale payloads left from an earlier run.
		m_audioQueue.clear();
		m_audioThread = new Thread("audio-" + getDid()) {
			@Override
			public void run() {
				AudioTrack track = null;
				byte[] pcm = new byte[2048];
				int[] size = new int[1];
				// The loop ends on interrupt, or within about 100 ms (the poll timeout) of
				// endAudioThread; the track is released after it.
				while (m_audioThread == this) {
					byte[] enc;
					try {
						enc = m_audioQueue.poll(100, TimeUnit.MILLISECONDS);
					} catch (InterruptedException e) {
						break;
					}
					// While play is off, the queue is still drained so payloads are discarded
					// instead of piling up, and a running track is paused.
					if (!m_bAudioPlay) {
						if (track != null)
							track.pause();
						continue;
					}
					if (enc == null)
						continue;
					if (track == null) {
						// 8000 Hz mono 16-bit. The 3200-byte floor holds 1600 samples, which is
						// 200 ms of sound.
						int min = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
						track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
								AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200), AudioTrack.MODE_STREAM);
					}
					if (track.getPlayState() != AudioTrack.PLAYSTATE_PLAYING)
						track.play();
					// size is in-out: it carries pcm's capacity in and the decoded byte count
					// back.
					size[0] = pcm.length;
					SE_AudioCodec.SEAudio_Decode(0, enc, enc.length, pcm, size);
					track.write(pcm, 0, size[0]);
				}
				if (track != null) {
					track.stop();
					track.release();
				}
			}
		};
		m_audioThread.start();
	}

	public void endAudioThread() {
		// Only clears the field; the thread sees this on its next pass and stops.
		m_audioThread = null;
	}

	public void audioPlayStart() {
		m_bAudioPlay = true;
	}

	public void audioPlayStop() {
		m_bAudioPlay = false;
	}

	/** The answer is message 277: byte 0 is 0 when granted, 1 when someone else talks. */
	public int reqStartTalk() {
		return reqStartTalk(m_nChannel);
	}

	public int reqStartTalk(int channel) {
		return send(0x0114, channel, null);
	}

	public int reqStopTalk() {
		return reqStopTalk(m_nChannel);
	}

	public int reqStopTalk(int channel) {
		return send(0x0116, channel, null);
	}

	/** Sends the microphone's sound, encoded, until endTalkData. */
	public void beginTalkData() {
		if (m_talkThread != null)
			return;
		m_talkThread = new Thread("talk-" + getDid()) {
			@Override
			public void run() {
				int min = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
				AudioRecord rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO,
						AudioFormat.ENCODING_PCM_16BIT, Math.max(min, 3200));
				// 640 bytes of 16-bit mono at 8000 Hz are 320 samples, or 40 ms, which sets the
				// pacing below.
				byte[] pcm = new byte[640];
				byte[] enc = new byte[320];
				int[] size = new int[1];
				rec.startRecording();
				long start = System.currentTimeMillis();
				// Runs until m_talkThread no longer points at this thread, a read returns 0 or
				// less, or the sleep is interrupted.
				for (int chunk = 1; m_talkThread == this; chunk++) {
					int n = rec.read(pcm, 0, pcm.length);
					if (n <= 0)
						break;
					size[0] = enc.length;
					SE_AudioCodec.SEAudio_Encode(0, pcm, n, enc, size);
					send(0x0118, m_nChannel, Arrays.copyOf(enc, size[0]));
					// keeps to real time (40 ms a chunk) where read does not block
					long wait = start + chunk * 40L - System.currentTimeMillis();
					try {
						Thread.sleep(Math.max(wait, 0));
					} catch (InterruptedException e) {
						break;
					}
				}
				rec.stop();
				rec.release();
			}
		};
		m_talkThread.start();
	}

	public void endTalkData() {
		// Like endAudioThread, this only clears the field; sending stops after the current chunk.
		m_talkThread = null;
	}

	// ---- snapshot and recording

	private static String now() {
		// Resolution is one second, so two calls within the same second give the same name;
		// mediaFile adds the suffix.
		return new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US).format(new Date());
	}

	/** A new file named by the time; a second one within the same second gets "_1", "_2" and so on. */
	private File mediaFile(String dir, String ext) {
		String name = "IPcamer/" + dir + "/" + getDid() + "/" + now();
		File file = new File(Environment.getExternalStorageDirectory(), name + ext);
		// Example: if <time>.jpg exists, the next file is <time>_1.jpg, then <time>_2.jpg.
		for (int i = 1; file.exists(); i++)
			file = new File(Environment.getExternalStorageDirectory(), name + "_" + i + ext);
		file.getParentFile().mkdirs();
		return file;
	}

	/**
	 * Writes the current frame to IPcamer/picture/<did>/ and records it; with lastFrame it becomes
	 * the battery overview's thumbnail of the channel instead (<did>/<channel>.jpg in
	 * BatteryCameraPlayActivity.LAST_FRAME_DIR). Below 0 when no frame has arrived yet or the
	 * file fails.
	 */
	public int getSnapshot(int channel, boolean lastFrame) {
		// The last JPEG is set only by onFrameData while video or playback runs, so a snapshot
		// before the first decoded frame returns -1.
		byte[] jpeg = m_lastJpeg;
		if (jpeg == null)
			return -1;
		File file = lastFrame ? new File(Environment.getExternalStorageDirectory(),
				BatteryCameraPlayActivity.LAST_FRAME_DIR + getDid() + "/" + channel + ".jpg") : mediaFile("picture", ".jpg");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(jpeg);
		} catch (IOException e) {
			return -1;
		}
		// Thumbnails are not added to the media database; ordinary snapshots are.
		if (!lastFrame)
			DataBaseHelper.getInstance(m_context).addVideoOrPicture(getDid(), file.getAbsolutePath(), "picture");
		return 0;
	}

	/** Records the received frames and audio into IPcamer/video/<did>/<date>.mp4. */
	public void startStopRecord() {
		// Toggles: a second call closes the open recording.
		if (m_isRecording) {
			stopRecord();
			return;
		}
		String path = mediaFile("video", ".mp4").getAbsolutePath();
		synchronized (m_recLock) {
			m_nRecHandle = SE_MP4.SEMP4Write_Open(path);
			// A negative handle from the library leaves recording off, so onFrameData writes
			// nothing.
			m_isRecording = m_nRecHandle >= 0;
			m_strRecPath = path;
		}
	}

	public void stopRecord() {
		synchronized (m_recLock) {
			if (!m_isRecording)
				return;
			SE_MP4.SEMP4Write_Close(m_nRecHandle);
			m_nRecHandle = -1;
			m_isRecording = false;
		}
		// Registered after the lock is released; this point is reached only when a recording was
		// open.
		DataBaseHelper.getInstance(m_context).addVideoOrPicture(getDid(), m_strRecPath, "video");
	}

	public void bs_startStopRecord(int channel) {
		startStopRecord();
	}

	public void bs_stopRecord() {
		stopRecord();
	}

	// ---- PTZ and image

	public int PTZCtrol(int cmd, int param, int channel) {
		return send(0x0126, channel, ints(cmd, param));
	}

	public int getCameraParam() {
		return send(0x0120, m_nChannel, null);
	}

	/** Only the values whose mask bit is set are applied (see the library's layout). */
	public int setCameraParam(int resolution, int bright, int contrast, int hue, int saturation, int freq,
			int flip, int led, int mic, int speaker, int mask) {
		// Eleven ints, 44 bytes, in parameter order.
		return send(0x0122, m_nChannel, ints(resolution, bright, contrast, hue, saturation, freq, flip, led, mic, speaker, mask));
	}

	public int setDefaultValue() {
		return send(0x0124, m_nChannel, null);
	}

	// ---- settings

	public int getAlarmInfo() { return send(0x0180, m_nChannel, null); }
	public int setAlarmInfo_new(byte[] alarmInfo) { return send(0x0182, m_nChannel, alarmInfo); }
	public int getSDCardInfo() { return send(0x0190, m_nChannel, null); }
	public int formatSDcard() { return send(0x0194, m_nChannel, null); }

	public int setSDcardInfo(int cover, int minutes, int timeRecord, int channel) {
		return send(0x0192, m_nChannel, ints(cover, minutes, timeRecord, channel));
	}

	public int getEmailInfo() { return send(0x0170, m_nChannel, null); }

	public int setEmailInfo(String smtpSvr, String user, String pwd, String sender, String recv1, String recv2,
			String recv3, String recv4, String subject, int port, int ssl, String text) {
		// 584 bytes: sender at 0, server at 64, port at 128, user at 132, password at 196, ssl at
		// 260, four receivers in 64-byte slots from 264, and subject at 520.
		byte[] b = new byte[584];
		P2PApi.str(b, 0, 64, sender);
		P2PApi.str(b, 64, 64, smtpSvr);
		P2PApi.i32(b, 128, port);
		P2PApi.str(b, 132, 64, user);
		P2PApi.str(b, 196, 64, pwd);
		P2PApi.i32(b, 260, ssl);
		String[] recv = { recv1, recv2, recv3, recv4 };
		for (int i = 0; i < 4; i++)
			P2PApi.str(b, 264 + i * 64, 64, recv[i]);
		P2PApi.str(b, 520, 64, subject);
		return send(0x0172, m_nChannel, b);
	}

	public int getFTPInfo() { return send(0x0160, m_nChannel, null); }

	/** isTest 1 makes the camera try the server; getTestFTP asks for the outcome. */
	public int setFTPInfo(String svr, String user, String pwd, String dir, int port, int mode, int uploadInterval,
			int isTest, int hasTestFunction) {
		// 340 bytes: server at 0, port at 64, user at 68, password at 132, a 128-byte directory at
		// 196, then four ints from 324.
		byte[] b = new byte[340];
		P2PApi.str(b, 0, 64, svr);
		P2PApi.i32(b, 64, port);
		P2PApi.str(b, 68, 64, user);
		P2PApi.str(b, 132, 64, pwd);
		P2PApi.str(b, 196, 128, dir);
		P2PApi.i32(b, 324, mode);
		P2PApi.i32(b, 328, uploadInterval);
		P2PApi.i32(b, 332, isTest);
		P2PApi.i32(b, 336, hasTestFunction);
		return send(0x0162, m_nChannel, b);
	}

	public int getTestFTP() { return send(0x0164, m_nChannel, null); }
	public int getUserInfo2() { return send(0x0144, m_nChannel, null); }

	/** op 1 adds (uid 0), 2 deletes, 3 edits; the answer is message 327. */
	public int setUserInfo2(int a, int op, String name, String pwd, int role, int uid) {
		// 76 bytes: op, role and uid as ints, then a 32-byte name at 12 and a 32-byte password at
		// 44.
		byte[] b = new byte[76];
		P2PApi.i32(b, 0, op);
		P2PApi.i32(b, 4, role);
		P2PApi.i32(b, 8, uid);
		P2PApi.str(b, 12, 32, name);
		P2PApi.str(b, 44, 32, pwd);
		return send(0x0146, m_nChannel, b);
	}

	/**
	 * Device-wide requests use channel -1, whatever object they are called on.
	 */
	public int setRebootDevice() { return send(0x0132, -1, null); }
	public int setRestoreFactory() { return send(0x0134, -1, null); }
	public int getVersionInfo() { return send(0x0130, -1, null); }
	public int get_push_info() { return send(0x0136, -1, null); }

	public int set_push_info(int enable) {
		// Cached before sending, so getPush_value_enable shows the new value even when the send
		// fails.
		root().m_nPushEnable = enable;
		return send(0x0138, -1, new byte[] { (byte) enable });
	}

	// ---- recordings on the SD card

	public int getRemote_rec_day_by_yyyymm(int yyyymm, int recType) {
		return send(0x01A6, m_nChannel, ints(yyyymm, recType));
	}

	/** firstPage starts a new listing; later calls fetch its next page (-1 length at the end). */
	public int getRemote_rec_file_by_yyyymmdd(int yyyymmdd, int recType, boolean firstPage) {
		if (firstPage)
			getRecFileInfoList().clear();
		return send(0x01A8, m_nChannel, ints(yyyymmdd, recType, firstPage ? 1 : 0));
	}

	public int startPlayback(int a, int beginSec, String filePath) {
		byte[] b = new byte[132];
		P2PApi.i32(b, 0, beginSec);
		P2PApi.str(b, 4, 128, filePath);
		m_bFirstFrame = false;
		// Playback requests always go to channel 0.
		int ret = send(0x01AA, 0, b);
		m_bPlayback = ret >= 0;
		return ret;
	}

	public int stopPlayback(String filePath) {
		m_bPlayback = false;
		return send(0x01AC, 0, null);
	}

	// ---- battery cameras

	public int getBatteryParam(byte channel) {
		return send(0x01E2, channel, null);
	}

	/** a0 channel, a2 flip, a3/a4 PIR on and sensitivity, a14 mask: bit 0 flip, bit 1 PIR. */
	public int setBatteryParam(int a0, int a1, int a2, int a3, int a4, int a5, int a6, int a7, int a8, int a9,
			int a10, int a11, int a12, int a13, int a14) {
		// a0 is both the target channel and the first of the 15 ints, which make 60 bytes.
		return send(0x01E4, a0, ints(a0, a1, a2, a3, a4, a5, a6, a7, a8, a9, a10, a11, a12, a13, a14));
	}
}
