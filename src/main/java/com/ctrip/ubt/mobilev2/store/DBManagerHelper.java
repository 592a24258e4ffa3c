/*
 * Stores UBT messages and config key/value pairs in a local SQLite file, "UBTMSG.db", opened once
 * through a lazily created singleton. Most public methods first call dbisOpen, which retries
 * dbInit when an earlier open failed, so a missing context at startup can be recovered later.
 * Messages live in two tables: ubt_msg for NORMAL and ubt_msg_rt for REALTIME, chosen by
 * getTableName for reads, deletes and retry updates, but by the priority value 99 when saving.
 * Failures are not thrown: catchError reports them to ErrorHandler and logcat, and callers get
 * empty results, defaults or false. Deletes may be followed by a VACUUM to shrink the file.
 */
package com.ctrip.ubt.mobilev2.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteFullException;
import android.text.TextUtils;

import com.ctrip.ubt.mobile.common.DispatcherContext;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.common.UBTDataType;
import com.ctrip.ubt.mobile.common.UBTPriorityType;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.common.ConfigManager;
import com.ctrip.ubt.mobilev2.common.Error;
import com.ctrip.ubt.mobilev2.common.ErrorHandler;
import com.ctrip.ubt.protobuf.Package.SubPack;
import com.squareup.wire.Wire;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DBManagerHelper {

	/**
	 * Set only after a successful dbInit; while null, getDBFileKBytes reports 0.
	 */
	private File dataBaseFile;

	/**
	 * remove runs VACUUM only when a single delete removed at least this many rows.
	 */
	private static final int CLEAN_ROW_COUNT = 100;
	private SqliteDBHelper sqliteHelper;
	/**
	 * Null after a failed init; dbisOpen treats null as a reason to retry dbInit.
	 */
	private SQLiteDatabase sqlitedb;

	private final static String INSERT_SQL = "INSERT INTO ubt_msg (type,priority,ts,msg_data) VALUES(?,?,?,?)";
	private final static String INSERT_RT_SQL = "INSERT INTO ubt_msg_rt (type,ts,msg_data) VALUES(?,?,?)";
	private final static String INSERT_CONFIG_SQL = "INSERT INTO ubt_config (configkey,configvalue) VALUES(?,?)";

	private static final String LOG_TAG = "UBTMobileAgent-DBManagerHelper";

	private static final String DB_ERROR_SQLITEERR = "SQLiteException in ";
	private static final String DB_ERROR_DISKFULL = "database or disk is full";

	/**
	 * Static flag that save sets when SQLite reports a full database; nothing in this class clears
	 * it.
	 */
	private static boolean dbIsFull = false;
	/**
	 * Set last in dbInit, so any failure part way through leaves it false and the next dbisOpen
	 * tries again.
	 */
	private static boolean dbInitSucceed = false;

	/**
	 * Holder idiom: the JVM builds INSTANCE on the first getInstance call, once and thread-safely,
	 * which also runs dbInit then.
	 */
	private static class DBManagerHelperHolder {
		private static final DBManagerHelper INSTANCE = new DBManagerHelper();
	}

	public static DBManagerHelper getInstance() {
		return DBManagerHelperHolder.INSTANCE;
	}

	/**
	 * If no Android context exists yet, nothing is opened here and the first later dbisOpen call
	 * performs the open.
	 */
	private DBManagerHelper() {
		try {
			dbInit();
		} catch (Throwable e) {
			catchError("Error occurred during DBManagerHelper Init", e, false);
		}
	}

	/**
	 * 在Message处理执行失败的情况下，对重试次数进行初始化操作,则标注重试+1<br>
	 */
	private void addRetryCount(Long msgId, UBTPriorityType type) {
		// A null msgId throws NullPointerException on unboxing; update's catch logs it and stops
		// the loop there.
		if (msgId > 0) {
			String sql = "UPDATE "
					+ getTableName(type)
					+ " SET retry = retry + 1 WHERE id = ";
			sqlitedb.execSQL(sql + msgId);
		}
	}

	/**
	 * @param methodSection
	 *            : 发生错误的方法名
	 * @param e
	 *            : Exception/Error
	 */
	private void catchError(String methodSection, Throwable e, boolean isFatal) {
		catchError(methodSection, e, isFatal, "");
	}

	/**
	 * @param methodSection
	 *            : 发生错误的方法名
	 * @param e
	 *            : Exception/Error
	 */
	private void catchError(String methodSection, Throwable e, boolean isFatal,
			String fatalMsg) {

		// Fatal errors go through sendFatalErrors with the extra fatalMsg text; all others through
		// logError without it.
		if (isFatal) {
			// 上报FATAL错误日志
			ErrorHandler.getInstance().sendFatalErrors(
					new Error("$.error.sqlite", methodSection, e, fatalMsg));
		} else {
			// 上报错误日志
			ErrorHandler.getInstance().logError(
					new Error("$.error.sqlite", methodSection, e));
		}

		// 本地打印Error
		LogCatUtil.e(LOG_TAG, "catch DBManagerHelper Error, isFatal:" + isFatal
				+ ",message:" + methodSection);
		e.printStackTrace();

	}

	/**
	 * sqlite数据库整理
	 */
	private void cleanDBSpace() {
		if (dbisOpen()) {
			try {
				// SQLite cannot VACUUM inside an open transaction, so the step is skipped rather
				// than allowed to fail.
				if (!sqlitedb.inTransaction()) {
					sqlitedb.execSQL("VACUUM");
				}
			} catch (Throwable e) {
				catchError("DB VACUUM Error", e, false);
			}
		}
	}

	/**
	 * sqlite数据库整理
	 * 
	 * @param rows
	 *            : sqlite删除的行数，如果大于等于100才整理
	 */
	private void cleanDBSpaceWithCount(int rows) {
		// For example, a remove that deletes 120 rows triggers VACUUM, while one that deletes 40
		// does not.
		if (rows < CLEAN_ROW_COUNT) {
			return;
		}

		if (dbisOpen()) {
			try {
				if (!sqlitedb.inTransaction()) {
					sqlitedb.execSQL("VACUUM");
				}
			} catch (SQLiteDatabaseLockedException e) {
				catchError("DB locked in cleanDBSpaceWithCount", e, false);
			} catch (Throwable e) {
				catchError("DB VACUUM Error", e, false);
			}
		}
	}

	/**
	 * Cursor is Closeable, so cursors are passed here from finally blocks; null entries, such as a
	 * cursor whose query threw, are skipped.
	 */
	private void close(Closeable... cList) {
		if (cList != null) {
			for (Closeable c : cList) {
				if (c != null) {
					try {
						c.close();
					} catch (IOException e) {
						catchError("DB Cursor Close Error", e, false);
					}
				}
			}
		}
	}

	/**
	 * Columns are looked up by name, so the query must return all of them, as the SELECT * queries
	 * here do. A null or unparseable msg_data blob yields a null SubPack, which query uses to mark
	 * the row as bad.
	 */
	private Message createMsgFromCursor(Cursor cursor) {
		Message msg = new Message();
		msg.setId(cursor.getLong(cursor.getColumnIndex("id")));
		msg.setTypeId(cursor.getInt(cursor.getColumnIndex("type")));
		msg.setPriority(cursor.getShort(cursor.getColumnIndex("priority")));
		msg.setOfferTime(cursor.getLong(cursor.getColumnIndex("ts")));
		msg.setSubPack(createSubPack(cursor.getBlob(cursor
				.getColumnIndex("msg_data"))));
		msg.setRetry(cursor.getInt(cursor.getColumnIndex("retry")));
		msg.setCompress(cursor.getInt(cursor.getColumnIndex("compress")));
		msg.setExt(cursor.getInt(cursor.getColumnIndex("ext")));
		msg.setRemark(cursor.getString(cursor.getColumnIndex("remark")));
		return msg;
	}

	/**
	 * Returns null both for a null blob and for bytes that fail protobuf parsing; the parse error
	 * is reported as non-fatal.
	 */
	private SubPack createSubPack(byte[] bytes) {

		SubPack pack = null;
		if (bytes != null) {
			try {
				pack = new Wire().parseFrom(bytes, SubPack.class);
			} catch (Exception e) {
				catchError("PB Deserialize Error", e, false);
			}
		}

		return pack;
	}

	private synchronized void dbInit() {

		try {
			if (DispatcherContext.getInstance().getContext() != null
					&& (!dbInitSucceed)) {
				sqliteHelper = new SqliteDBHelper(DispatcherContext
						.getInstance().getContext(), "UBTMSG.db", 2);
				sqlitedb = sqliteHelper.getWritableDatabase();
				sqlitedb.enableWriteAheadLogging();
				initSQLitePragma();

				dataBaseFile = DispatcherContext.getInstance().getContext()
						.getDatabasePath("UBTMSG.db");
				dbInitSucceed = true;
			}
		} catch (Throwable e) {
			// Nulling the handle makes dbisOpen call dbInit again on the next access.
			sqlitedb = null;
			catchError("Error occurred during DBManagerHelper Init", e, false);
		}
	}

	/**
	 * After closeDB the handle is non-null and the init flag true, so no re-init happens and this
	 * returns false from then on.
	 */
	private boolean dbisOpen() {
		if ((sqlitedb == null) || (!dbInitSucceed)) {
			dbInit();
		}

		return sqlitedb != null && sqlitedb.isOpen();
	}

	/**
	 * Returns null when the database is unavailable, and the caller must close the returned
	 * cursor. Rows come newest id first; the limit is bound as a string parameter.
	 */
	private Cursor dispatchRawQuery(int number, UBTPriorityType type) {
		if (!dbisOpen()) {
			return null;
		}

		Cursor cursor = null;
		String tableName = getTableName(type);
		String sql = "SELECT * FROM " + tableName
				+ " ORDER BY id DESC,retry ASC LIMIT ?";
		// Despite its name this holds the type ids that remain allowed; a non-empty list restricts
		// the query to those types.
		String excludeTypeStr = hasCloseTopicSql();

		if (!TextUtils.isEmpty(excludeTypeStr)) {
			StringBuilder sb = new StringBuilder();
			sb.append("SELECT * FROM ").append(tableName)
					.append(" where type IN (").append(excludeTypeStr)
					.append(")")
					.append(" ORDER BY id DESC,retry ASC LIMIT ?");
			sql = sb.toString();
		}

		cursor = sqlitedb.rawQuery(sql,
				new String[] { String.valueOf(number) });
		return cursor;
	}

	/**
	 * Produces the arguments in the same order as the placeholders from makePlaceholders.
	 */
	private String[] formatMsgIds(List<Long> ids) {
		String[] args = new String[ids.size()];
		int i = 0;
		for (Long id : ids) {
			args[i++] = String.valueOf(id);
		}

		return args;
	}

	/**
	 * Any other type gives an empty table name.
	 */
	private String getTableName(UBTPriorityType type) {
		String tableName = "";
		if (UBTPriorityType.REALTIME == type) {
			tableName = "ubt_msg_rt";
		} else if (UBTPriorityType.NORMAL == type) {
			tableName = "ubt_msg";
		}

		return tableName;
	}

	/**
	 * Lists every UBTDataType index, then textually removes each configured excluded value. With 5
	 * types and "1,3": "0,1,2,3,4," becomes "0,2,3,4,", then "0,2,4,", then trimmed to "0,2,4". If
	 * every type is excluded the result is empty, and dispatchRawQuery then runs its unfiltered
	 * query.
	 */
	private String hasCloseTopicSql() {
		// sqlite 过滤条件
		String queryFilterSql = "";
		String excludeTypes = ConfigManager.getInstance()
				.getQueryExcludeTypes();
		if (!TextUtils.isEmpty(excludeTypes)) {
			StringBuilder sb = new StringBuilder();
			UBTDataType[] types = UBTDataType.values();
			for (int i = 0; i < types.length; i++) {
				sb.append(i).append(",");
			}

			queryFilterSql = sb.toString();
			String[] arr = excludeTypes.split(",");
			for (String temp : arr) {
				queryFilterSql = queryFilterSql.replace(temp + ",", "");
			}

			if (queryFilterSql.endsWith(",")) {
				queryFilterSql = queryFilterSql.substring(0,
						queryFilterSql.length() - 1);
			}
		}

		return queryFilterSql;
	}

	private void initSQLitePragma() {
		Cursor cursor = null;

		try {
			// 控制SQLite WAL日志大小
			cursor = sqlitedb.rawQuery("PRAGMA journal_size_limit=4096", null);
		} catch (SQLiteException e) {
			catchError(DB_ERROR_SQLITEERR + "initSQLitePragma", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during initSQLitePragma", e, false);
		} finally {
			close(cursor);
		}
	}

	/**
	 * One "?" per id, e.g. 3 ids give "?,?,?"; an empty list still produces a single "?".
	 */
	private String makePlaceholders(List<Long> ids) {

		StringBuilder sb = new StringBuilder("?");
		int len = ids.size();
		for (int i = 1; i < len; i++) {
			sb.append(",?");
		}

		return sb.toString();
	}

	/**
	 * Runs inside save's transaction, and null messages or messages without a type are skipped
	 * silently. Priority 99 goes to the realtime table, whose insert stores no priority; every
	 * other priority goes to ubt_msg.
	 */
	private void saveMsg(Message msg) {
		if (!dbisOpen() || msg == null || msg.getType() == null) {
			return;
		}

		if (msg.getPriority() == 99) {
			// 保存实时消息
			sqlitedb.execSQL(INSERT_RT_SQL, new Object[] { msg.getTypeId(),
					msg.getOfferTime(), msg.getSubPack().toByteArray() });
		} else {
			// 保存排序消息
			sqlitedb.execSQL(INSERT_SQL, new Object[] { msg.getTypeId(),
					msg.getPriority(), msg.getOfferTime(),
					msg.getSubPack().toByteArray() });
		}
	}

	/**
	 * 数据库空间不足时，将seq最大序号修改为0，重置自增id计数器
	 */
	private int updateMaxSeq(long value) {
		// Deleting a table's sqlite_sequence row makes SQLite restart its AUTOINCREMENT counter
		// from the current largest id. Passing Long.MAX_VALUE - 1 limits this to counters that are
		// nearly exhausted.
		String where = " seq >= " + value;
		return sqlitedb.delete("sqlite_sequence", where, null);
	}

	/**
	 * If init never succeeded, sqliteHelper is null and the resulting exception is only logged.
	 * The init flag is not reset, so the database stays closed afterwards.
	 */
	public void closeDB() {
		try {
			sqliteHelper.close();
		} catch (Throwable e) {
			catchError("DB close Error", e, false);
		}
	}

	/**
	 * Size in kilobytes, e.g. 2048 bytes gives 2.0.
	 */
	public double getDBFileKBytes() {
		if (dataBaseFile != null && dataBaseFile.exists()) {
			return dataBaseFile.length() / 1024.0;
		}

		return 0;
	}

	public boolean getDBIsFull() {
		return dbIsFull;
	}

	// 获取DB里的消息数目
	public long getRowCount(UBTPriorityType type) {
		// No dbisOpen guard here; a null handle throws, the catch reports it, and 0 is returned.
		Cursor cursor = null;
		long rows = 0;

		String tableName = getTableName(type);
		String sql = "select count(1) from " + tableName;
		try {
			cursor = sqlitedb.rawQuery(sql, null);
			cursor.moveToFirst();
			if (cursor.getCount() > 0) {
				rows = cursor.getLong(0);
			}
		} catch (SQLiteException e) {
			catchError("SQLiteException in getRowCount", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during getRowCount", e, false);
		} finally {
			close(cursor);
		}

		return rows;
	}

	/**
	 * 获取UBT消息（按id降序、重试次数升序）<br>
	 * 解析SubPack过程中可能会出现异常，属于脏数据，根据ID信息进行剔除操作<br>
	 */
	public List<Message> query(int number, UBTPriorityType type) {
		Cursor cursor = null;
		List<Message> msgs = new ArrayList<Message>();
		List<Long> excludeMsgIds = null;
		try {
			cursor = dispatchRawQuery(number, type);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					Message m = createMsgFromCursor(cursor);
					if (m.getSubPack() == null) {
						if (excludeMsgIds == null) {
							excludeMsgIds = new ArrayList<Long>();
						}

						excludeMsgIds.add(m.getId());
					} else {
						msgs.add(m);
					}
				}

				if (msgs.size() > 0) {
					LogCatUtil.i(LOG_TAG, type.toString() +" " +  "query effect mobile-msg from sqlite, rows: " + msgs.size());
				}
			}
		} catch (SQLiteException e) {
			catchError("SQLiteException in query", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during query", e, false);
		} finally {
			close(cursor);
		}

		// 过滤数据处理
		boolean editSQL = excludeMsgIds != null && excludeMsgIds.size() > 0;
		if (editSQL) {
			remove(excludeMsgIds, type);
			LogCatUtil.d(LOG_TAG, type.toString() + " " +  "parse failed mobile-msg will be removed, rows: "
					+ excludeMsgIds.size());
		}

		return msgs;
	}

	// 查询出config表里所有配置项
	public Map<String, String> queryAllConfig() {
		// No dbisOpen guard; a null handle ends in the Throwable catch and an empty map. Empty
		// keys are skipped, and a repeated key keeps the last value read.
		Cursor configCursor = null;
		Map<String, String> configMap = new HashMap<String, String>();
		try {
			String sql = "select * from ubt_config";
			configCursor = sqlitedb.rawQuery(sql, null);
			if (configCursor != null) {
				while (configCursor.moveToNext()) {
					String key = configCursor.getString(configCursor
							.getColumnIndex("configkey"));
					String value = configCursor.getString(configCursor
							.getColumnIndex("configvalue"));
					if (!TextUtils.isEmpty(key)) {
						configMap.put(key, value);
					}
				}
				LogCatUtil.d(LOG_TAG, " " +  "queryAllConfig from sqlite, rows: "
						+ configMap.size());
			}
		} catch (SQLiteException e) {
			catchError("SQLiteException in queryAllConfig", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during queryAllConfig", e, false);
		} finally {
			close(configCursor);
		}

		return configMap;
	}

	// 根据configKey查询对应的configValue
	public String queryConfigByKey(String configKey, String defaultValue) {
		// An empty key or an unavailable database returns defaultValue without querying.
		if (TextUtils.isEmpty(configKey) || !dbisOpen()) {
			return defaultValue;
		}

		Cursor configCursor = null;
		try {
			String sql = "select configvalue from ubt_config where configkey = ?";
			configCursor = sqlitedb
					.rawQuery(sql, new String[] { configKey });
			if (configCursor != null) {
				// Only the first matching row is used; with no match defaultValue is returned
				// unchanged.
				configCursor.moveToFirst();
				if (configCursor.getCount() > 0) {
					defaultValue = configCursor.getString(0);
				}
			}
		} catch (SQLiteException e) {
			catchError("SQLiteException in queryConfigByKey", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during queryConfigByKey", e, false);
		} finally {
			close(configCursor);
		}

		return defaultValue;
	}

	/**
	 * Returns true whenever the delete ran without error, even if no rows matched; false means the
	 * database was unavailable or an exception was reported.
	 */
	public boolean remove(List<Long> ids, UBTPriorityType type) {
		if (!dbisOpen()) {
			return false;
		}

		try {
			String tableName = getTableName(type);
			String[] args = formatMsgIds(ids);
			int rows = 0;

			// The delete and the VACUUM that may follow share one lock on this object, which save
			// and saveConfig also use, so a VACUUM does not interleave with a batch insert.
			synchronized (this) {
				String where = " id IN (" + makePlaceholders(ids) + ")";
				rows = sqlitedb.delete(tableName, where, args);
				cleanDBSpaceWithCount(rows);
			}

			LogCatUtil.i(LOG_TAG, type.toString() + " " +  "ack remove mobile-msg from sqlite, rows: "
					+ rows);
			return true;
		} catch (SQLiteDatabaseLockedException e) {
			catchError("DB locked in remove", e, false);
		} catch (SQLiteException e) {
			catchError("SQLiteException in remove", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during remove", e, false);
		}

		return false;
	}

	// 删除所有priority小于等于指定值的消息
	public void removeIfLackSpace(short priority, UBTPriorityType type) {
		if (!dbisOpen()) {
			return;
		}

		try {
			String tableName = getTableName(type);
			int rows = 0;

			// where子句
			String where = " priority <= ?";
			String selectionArgs[] = { String.valueOf(priority) };
			rows = sqlitedb.delete(tableName, where, selectionArgs);
			if (rows > 0) {
				cleanDBSpace();
			}

			LogCatUtil.i(LOG_TAG, "removeIfLackSpace mobile-msg from sqlite, rows: "
					+ rows);
		} catch (SQLiteDatabaseLockedException e) {
			catchError("DB locked in removeIfLackSpace", e, false);
		} catch (SQLiteException e) {
			catchError("SQLiteException in removeIfLackSpace", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during removeIfLackSpace", e, false);
		}
	}

	// 按照ID asc删除num条
	public void removeIfOverMax(int num, UBTPriorityType type) {
		if (!dbisOpen() || num <= 0) {
			return;
		}

		try {
			String tableName = getTableName(type);

			StringBuilder sb = new StringBuilder();
			sb.append("DELETE FROM ")
					.append(tableName)
					.append(" WHERE id IN ( SELECT id FROM ")
					.append(tableName)
					.append(" ORDER BY id ASC LIMIT ?) ");

			String sql = sb.toString();

			sqlitedb.execSQL(sql, new Object[] { num });
			cleanDBSpace();

			LogCatUtil.i(LOG_TAG,type.toString() +  " " + "removeIfOverMax mobile-msg from sqlite, rows: "
					+ num);
		} catch (SQLiteDatabaseLockedException e) {
			catchError("DB locked in removeIfOverMax", e, false);
		} catch (SQLiteException e) {
			catchError("SQLiteException in removeIfOverMax", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during removeIfOverMax", e, false);
		}
	}

	// 保存消息
	public void save(List<Message> msgs) {
		if (msgs == null || msgs.isEmpty() || !dbisOpen()) {
			return;
		}

		// All messages go in one transaction; if any insert throws, setTransactionSuccessful is
		// never reached and the whole batch is rolled back.
		synchronized (this) {
			try {
				sqlitedb.beginTransaction();
				for (Message msg : msgs) {
					saveMsg(msg);
				}

				sqlitedb.setTransactionSuccessful();
			} catch (SQLiteFullException e) {
				// The transaction is ended (rolled back) before touching sqlite_sequence, so the
				// counter reset runs outside the failed transaction. The finally block then finds
				// no open transaction.
				dbIsFull = true;
				catchError(DB_ERROR_DISKFULL + " in save", e, true,
						"save list size is:" + msgs.size());
				try {
					if (sqlitedb.inTransaction()) {
						sqlitedb.endTransaction();
					}
					if (updateMaxSeq(Long.MAX_VALUE - 1) > 0) {
						LogCatUtil.e(LOG_TAG, "update to seq num to 0");
					}
				} catch (Throwable t) {
					catchError("DB update seq error in save", t, false);
				}
			} catch (SQLiteDatabaseLockedException e) {
				catchError("DB locked in save", e, false);
			} catch (SQLiteException e) {
				catchError(DB_ERROR_SQLITEERR + "save", e, false);
			} catch (IllegalStateException e) {
				catchError("DB begin transaction error in save", e, false);
			} catch (Throwable e) {
				catchError("Error occurred during save", e, false);
			} finally {
				try {
					// The null check covers the case where sqlitedb was nulled by a failed re-init
					// while this batch was running.
					if ((sqlitedb != null) && sqlitedb.inTransaction()) {
						sqlitedb.endTransaction();
					}
				} catch (Throwable e) {
					catchError("DB end transaction error in save", e, false);
				}
			}
		}
	}

	// 保存config配置
	public void saveConfig(Map<String, String> configMap) {
		if (configMap == null || configMap.isEmpty() || !dbisOpen()) {
			return;
		}

		// Plain inserts with no transaction, so each row is committed on its own; an exception
		// stops the loop but keeps the entries already written.
		synchronized (this) {
			try {
				for (Map.Entry<String, String> entry : configMap.entrySet()) {
					String key = entry.getKey();
					if (!TextUtils.isEmpty(key)) {
						sqlitedb.execSQL(INSERT_CONFIG_SQL, new Object[] {
								key, entry.getValue() });
					}
				}
			} catch (SQLiteFullException e) {
				catchError(DB_ERROR_DISKFULL + " in saveConfig", e, true,
						"save config size is:" + configMap.size());
			} catch (SQLiteDatabaseLockedException e) {
				catchError("DB locked in saveConfig", e, false);
			} catch (SQLiteException e) {
				catchError(DB_ERROR_SQLITEERR + "saveConfig", e, false);
			} catch (Throwable e) {
				catchError("Error occurred during saveConfig", e, false);
			}
		}
	}

	/**
	 * Retries are incremented one id at a time with no transaction, so a failure part way keeps
	 * the earlier increments. Returns true only after every id was processed.
	 */
	public boolean update(List<Long> ids, UBTPriorityType type) {
		if (!dbisOpen()) {
			return false;
		}

		try {
			for (Long id : ids) {
				addRetryCount(id, type);
			}

			LogCatUtil.d(LOG_TAG, type.toString() +  " " + "batch update queue-msg retry count, rows: " + ids.size());
			return true;
		} catch (SQLiteDatabaseLockedException e) {
			catchError("DB locked in update", e, false);
		} catch (SQLiteException e) {
			catchError("SQLiteException in update", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during update", e, false);
		}

		return false;
	}

	// 更新config配置项
	public boolean updateConfig(String key, String value) {
		if (TextUtils.isEmpty(key) || !dbisOpen()) {
			return false;
		}

		try {
			ContentValues values = new ContentValues();
			values.put("configkey", key);
			values.put("configvalue", value);
			long rowId = sqlitedb.replace("ubt_config", null,
					values);

			LogCatUtil.d(LOG_TAG, " " +  "batch updateConfig, rows: " + rowId);
			return rowId >= 0;
		} catch (SQLiteDatabaseLockedException e) {
			catchError("DB locked in updateConfig", e, false);
		} catch (SQLiteException e) {
			catchError("SQLiteException in updateConfig", e, false);
		} catch (Throwable e) {
			catchError("Error occurred during updateConfig", e, false);
		}

		return false;
	}
}
