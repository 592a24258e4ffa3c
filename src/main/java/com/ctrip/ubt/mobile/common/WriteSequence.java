/*
 * Keeps the session id counter under the UBT_SID key of the database config, with an older
 * file-based counter used as a second source. Creating a sid for a page view merges the file value
 * once per process. In the main process it then bumps the sid when the session is new or expired,
 * and stamps the last action time. The plain getters only read.
 */
package com.ctrip.ubt.mobile.common;

import android.content.Context;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobile.util.MsgSequenceNumFile;
import com.ctrip.ubt.mobilev2.store.DBManager;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class WriteSequence {
	public static MsgSequenceNumFile sidSequenceNumFile;
	private static final String LOG_TAG = "UBTMobileAgent-WriteSequence";
	/**
	 * Null until the first sid creation in this process; once set to true, the file value is never
	 * merged again.
	 */
	private static Boolean sidDBupdate = null;
	
	/**
	 * Synchronized on the class, so callers using this entry point do not interleave a read and an
	 * increment.
	 */
	public static synchronized long createSidNumForPV() {
		return WriteSequence.createSidNumForPVFromDB();
	}

	/**
	 * sessionid 获取逻辑 1. 进程中没有存储 sessionid 时：读取数据库，保存到进程中 2. 进程中有存储 sessionid 时，session 未过期：返回当前值 3. 进程中有存储 sessionid 时，session 已过期: sid+1，并保存到数据库
	 */
	public static long createSidNumForPVFromDB() {
		long sid = 0;
		try {
            if(DispatcherContext.getInstance().getContext() == null){
                return 0;
            }
			sid = DBManager.getConfigLong("UBT_SID", 0);
			/*
			 * 进程内首次调用时，先取文件中的sid，若大于db中的值则保存到db
			 * 之后都放在db
			 */
			if (null == sidDBupdate){
				long oldSid =  getSessionId();
				// getSessionId returns 1 for an empty or unreadable file, so 1 counts as no value.
				// For example, DB 5 and file 9 makes the DB value 9.
				if(oldSid != 1 && oldSid > sid){
					DBManager.updateConfig("UBT_SID", String.valueOf(oldSid));
					sid = oldSid;
				}
				sidDBupdate = true;
			}

			// 非主进程：只返回当前值，没有值时返回 1
			if (!UBTMobileAgent.getInstance().isRunInMainProcess()) {
				return sid != 0 ? sid : 1;
			}
			
			/**
			 * 第一次进入或达到session过期时间，sid+1，更新数据库.
			 */
			if (sid == 0 || sessionExpired()) {
				// With the DB at 9 and the last action older than SESSION_EXPIRY (default 1800000
				// ms, which is 30 minutes), the new sid is 10.
				sid += 1;
				DBManager.updateConfig("UBT_SID", String.valueOf(sid));
			}

			/*
			 * 记录最后一次活跃时间为当前时间：1. 当更新sid时，记为当前时间 2. 没有更新sid时，也更新为当前时间
			 */
			UBTMobileAgent.getInstance().lastActionTime = System.currentTimeMillis();
			updateSessionInfo(UBTMobileAgent.getInstance().lastActionTime, sid);
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
		return sid;
	}

	// sid 文件读取
	public static long getSessionId() {
		long seq = 0;
		try {
			seq = sidSequenceNumFile.read();
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
		// Before sidFileInit runs, the field is null, so the read throws and 1 is returned.
		return 0 == seq ? 1 : seq;
	}
	

	// 获取 sid
	public static long getSidSequenceNum() {

		return WriteSequence.getSidSequenceNumFromDB();
	}
	
	//从DB获取 sid
	public static long getSidSequenceNumFromDB(){
		long seq = 0;
		try {
			if(DispatcherContext.getInstance().getContext() != null){
				// Here an absent key reads as 1, while a result of 0 means there was no context.
				seq = DBManager.getConfigLong("UBT_SID", 1);
			}
		} catch (Exception e) {
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
		return seq;
	}

	// 读取文件中旧的 sid 并保存到数据库
	public static void readOldSidSaveToDB() {
		long oldSid = getSessionId();
		long sid = getSidSequenceNumFromDB();

		// 1.文件中存的值有效，即从文件读取的值不能小于当前存储在 db 中的值
		if ( oldSid != 1 && oldSid > sid) {
			// Unlike the merge in createSidNumForPVFromDB, this stores the file value plus one, so
			// file 9 over DB 5 gives 10.
			sid = oldSid + 1;
			DBManager.updateConfig("UBT_SID", String.valueOf(sid));
		}
	}

	// 关闭 sid 文件
	public static void sequenceFileClose() {
		sequenceFileClose(sidSequenceNumFile);
	}

	public static void sequenceFileClose(MsgSequenceNumFile mf) {
		try {
			if (null != mf) {
				mf.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 检查最后一次活跃时间与当前的时间差超过Seesion的过期间隔
	 */
	private static boolean sessionExpired() {
		return (System.currentTimeMillis() - UBTMobileAgent.getInstance().lastActionTime) > DispatcherContext.getInstance().getConfigInt("SESSION_EXPIRY", 1800000);
	}

	public static void sidFileInit(Context context) {
		sidSequenceNumFile = new MsgSequenceNumFile(
				context.getFilesDir().getPath() + File.separator + "sid_sequence_num_file");

	}

	/**
	 * Pushes the time and the sid to DispatcherContext's config as strings.
	 */
	private static void updateSessionInfo(long lastActionTime, long sid) {
		Map<String, String> cfgMap = new HashMap<String, String>(4);

		cfgMap.put("UBT_LAST_ACTIONTIME", String.valueOf(lastActionTime));
		cfgMap.put("UBT_SID", String.valueOf(sid));

        DispatcherContext.getInstance().updateConfig(cfgMap);
	}
}
