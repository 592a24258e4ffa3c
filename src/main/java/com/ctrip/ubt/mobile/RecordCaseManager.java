/*
 * Keeps one process-wide record-case listener behind a holder-class singleton. The tracker reads
 * it after building a click path and passes it the clicked view and that path.
 */
package com.ctrip.ubt.mobile;

import com.ctrip.ubt.mobile.common.IRecordCaseListener;

public class RecordCaseManager {
	private static IRecordCaseListener  mRecordCaseListener = null;


	private static class SingletonHolder {
		private static final RecordCaseManager INSTANCE = new RecordCaseManager();
	}


	public static RecordCaseManager getInstance() {

		return SingletonHolder.INSTANCE;
	}

	public IRecordCaseListener getRecordCaseListener() {
		return mRecordCaseListener;
	}



	public void setRecordCaseListener(IRecordCaseListener recordCaseListener) {
		RecordCaseManager.mRecordCaseListener = recordCaseListener;
	}
}
