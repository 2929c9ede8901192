/*
 * Stores the app's cameras, their list thumbnails, alarm log entries and saved video and picture
 * paths in one SQLite database of four tables, each row tied to a camera DID. getInstance hands
 * out the shared helper. Each query or change opens the database lazily through
 * getReadableDatabase or getWritableDatabase, so onCreate runs on the first such call. Changes
 * report success as a row count above zero, and inserts return the new row id, which SQLite gives
 * as -1 on failure. Cursors are returned open, and the caller must close them.
 */
package obvarex.p2pipcam.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * One database for the whole app, opened on the application context. The methods are
 * synchronized because snapshots are stored from worker threads, and no query returns null.
 */
public class DataBaseHelper extends SQLiteOpenHelper {

	/**
	 * SQLiteOpenHelper runs onCreate only when no database of this name exists, so a schema
	 * changed in onCreate alone will not reach databases already installed.
	 */
	private static final String DB_NAME = "ipcam.db";
	private static final int DB_VERSION = 1;
	private static final String CAMERAS = "cameras";
	private static final String FIRSTPIC = "firstpic";
	private static final String ALARMLOG = "alarmlog";
	private static final String MEDIA = "media";

	/**
	 * Shared helper, replaced whenever getInstance sees a different application context.
	 */
	private static DataBaseHelper instance = null;
	private final Context appContext;

	private DataBaseHelper(Context appContext) {
		super(appContext, DB_NAME, null, DB_VERSION);
		this.appContext = appContext;
	}

	/**
	 * Taking the application context keeps the helper from holding on to an activity, and
	 * synchronized means two threads calling at once get the same helper.
	 */
	public static synchronized DataBaseHelper getInstance(Context context) {
		Context app = context.getApplicationContext();
		// a new application (a new process, or a test) gets its own helper
		if (instance == null || instance.appContext != app)
			instance = new DataBaseHelper(app);
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Columns are read by index in this order: quality is the max channel, group_id the push
		// function ("0"/"1") and relation the last video resolution (255 = unset).
		db.execSQL("CREATE TABLE " + CAMERAS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " name TEXT, did TEXT, user TEXT, pwd TEXT, type INTEGER, quality INTEGER,"
				+ " group_id TEXT, relation INTEGER)");
		db.execSQL("CREATE TABLE " + FIRSTPIC
				+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT, filepath TEXT)");
		db.execSQL("CREATE TABLE " + ALARMLOG + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, content TEXT, createtime TEXT)");
		// type is "video" or "picture"
		db.execSQL("CREATE TABLE " + MEDIA + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
				+ " did TEXT, filepath TEXT, type TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	// ---- cameras ----

	public synchronized Cursor fetchAllCameras() {
		// Columns are listed in the order onCreate declares them, so a caller reading by index
		// finds name at 1 and relation at 8, with rows in the order the cameras were added.
		return getReadableDatabase().query(CAMERAS, new String[] { "_id", "name", "did",
				"user", "pwd", "type", "quality", "group_id", "relation" },
				null, null, null, null, "_id");
	}

	/**
	 * The order argument is stored in group_id. A duplicate DID is not rejected: a second insert
	 * adds another row, and the DID-keyed updates and deletes then touch both rows.
	 */
	public synchronized long createCamera(String name, String did, String user, String pwd,
			int type, int quality, String order, int relation) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("did", did);
		cv.put("user", user);
		cv.put("pwd", pwd);
		cv.put("type", type);
		cv.put("quality", quality);
		cv.put("group_id", order);
		cv.put("relation", relation);
		return getWritableDatabase().insert(CAMERAS, null, cv);
	}

	/**
	 * The row is found by oldDid, so the DID itself can change; type, quality, group_id and
	 * relation keep their values. Returns false when no row has oldDid.
	 */
	public synchronized boolean updateCamera(String oldDid, String name, String newDid,
			String user, String pwd) {
		ContentValues cv = new ContentValues();
		cv.put("name", name);
		cv.put("did", newDid);
		cv.put("user", user);
		cv.put("pwd", pwd);
		return updateByDid(oldDid, cv);
	}

	public synchronized boolean deleteCamera(String did) {
		return getWritableDatabase().delete(CAMERAS, "did=?", new String[] { did }) > 0;
	}

	public synchronized boolean updateCameraUserPwd(String did, String user, String pwd) {
		ContentValues cv = new ContentValues();
		cv.put("user", user);
		cv.put("pwd", pwd);
		return updateByDid(did, cv);
	}

	/**
	 * Same as updateCameraUserPwd; this method is not synchronized itself, but the call it makes
	 * is.
	 */
	public boolean updateCameraUser(String did, String user, String pwd) {
		return updateCameraUserPwd(did, user, pwd);
	}

	/**
	 * Stores the last video resolution in the relation column.
	 */
	public synchronized boolean updateVideoReso(String did, int reso) {
		ContentValues cv = new ContentValues();
		cv.put("relation", reso);
		return updateByDid(did, cv);
	}

	/**
	 * Callers already hold the lock of their synchronized method. Every camera update goes through
	 * this match on did and is true when at least one row changed.
	 */
	private boolean updateByDid(String did, ContentValues cv) {
		return getWritableDatabase().update(CAMERAS, cv, "did=?", new String[] { did }) > 0;
	}

	// ---- list thumbnails ----

	public synchronized Cursor queryFirstpic(String did) {
		return getReadableDatabase().query(FIRSTPIC, null, "did=?", new String[] { did },
				null, null, "_id");
	}

	/**
	 * Each call adds a row, so one DID can collect several thumbnails; queryFirstpic returns them
	 * oldest first by _id.
	 */
	public synchronized long addFirstpic(String did, String filePath) {
		ContentValues cv = new ContentValues();
		cv.put("did", did);
		cv.put("filepath", filePath);
		return getWritableDatabase().insert(FIRSTPIC, null, cv);
	}

	// ---- alarm log ----

	public synchronized long insertAlarmLogToDB(String did, String content, String createtime) {
		ContentValues cv = new ContentValues();
		cv.put("did", did);
		cv.put("content", content);
		cv.put("createtime", createtime);
		return getWritableDatabase().insert(ALARMLOG, null, cv);
	}

	/** Newest first. */
	public synchronized Cursor queryAllAlarmLog(String did) {
		// createtime is sorted as text, so newest first holds only if its strings sort like the
		// times they record, for example a fixed-width year-first format. _id breaks ties between
		// equal times.
		return getReadableDatabase().query(ALARMLOG, null, "did=?", new String[] { did },
				null, null, "createtime DESC, _id DESC");
	}

	/**
	 * Removes every entry of the camera with exactly this createtime, so two entries sharing a
	 * time are deleted together.
	 */
	public synchronized boolean delAlarmLog(String did, String createtime) {
		return getWritableDatabase().delete(ALARMLOG, "did=? AND createtime=?",
				new String[] { did, createtime }) > 0;
	}

	// ---- local videos and pictures ----

	public synchronized long addVideoOrPicture(String did, String filePath, String type) {
		ContentValues cv = new ContentValues();
		cv.put("did", did);
		cv.put("filepath", filePath);
		cv.put("type", type);
		return getWritableDatabase().insert(MEDIA, null, cv);
	}

	public synchronized Cursor queryAllVideo(String did) {
		return queryMedia(did, "video", "_id");
	}

	/** Newest first. */
	public synchronized Cursor queryAllPicture(String did) {
		// Pictures come newest first by _id, while queryAllVideo returns videos oldest first.
		return queryMedia(did, "picture", "_id DESC");
	}

	private Cursor queryMedia(String did, String type, String order) {
		return getReadableDatabase().query(MEDIA, null, "did=? AND type=?",
				new String[] { did, type }, null, null, order);
	}

	/** Deletes the row; flag 1 also deletes the file. */
	public synchronized boolean deleteVideoOrPicture(String did, String filePath, String type,
			int flag) {
		// The file goes before the row and the delete result is ignored, so a file that is already
		// gone still lets the row be removed.
		if (flag == 1)
			new File(filePath).delete();
		return getWritableDatabase().delete(MEDIA, "did=? AND filepath=? AND type=?",
				new String[] { did, filePath, type }) > 0;
	}
}
