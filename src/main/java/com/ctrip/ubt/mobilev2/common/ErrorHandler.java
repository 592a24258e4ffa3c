/*
 * Collects internal errors in two ways. logError counts repeats of each Error, keyed by domain and
 * message, in a concurrent map until sendErrors reports every entry once as a malfunction with its
 * count and empties the map. sendFatalErrors builds a malfunction message and sends it at once
 * through SendDataUtils, remembering the error so the same domain and message go out only once,
 * until more than 20 are remembered and the set is cleared. Each method catches any Throwable and
 * logs it, so reporting failures never reach callers.
 */
package com.ctrip.ubt.mobilev2.common;

import com.ctrip.ubt.mobile.UBTMobileAgent;
import com.ctrip.ubt.mobile.common.MalfunctionType;
import com.ctrip.ubt.mobile.common.Message;
import com.ctrip.ubt.mobile.util.LogCatUtil;
import com.ctrip.ubt.mobilev2.upload.SendDataUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.ConcurrentHashMap;

public class ErrorHandler {
	///TAG
	private static final String LOG_TAG = "UBTMobileAgent-" + ErrorHandler.class.getSimpleName(); 
			
	//error map max size
	private static final int MAX_MAP_SIZE = 20;
	
	private Map<Error, Integer> errorMap;
	private HashSet<Error> fatalError;
	
	private static class ErrorHandlerHolder {
		private static final ErrorHandler INSTANCE = new ErrorHandler();
	}
	
	private ErrorHandler() {
		super();
		errorMap = new ConcurrentHashMap<Error, Integer>();
		fatalError = new HashSet<Error>();
	}
	
	public static ErrorHandler getInstance() {
		return ErrorHandlerHolder.INSTANCE;
	}
	
	public void logError(Error error) {
		try {
		if(error == null) {
			return;
		}
		
		int count;
		Integer countContainer = errorMap.get(error);
		if(countContainer != null) {
			count = countContainer.intValue();
			// The pre-increment stores the new total, so a third report of the same error stores
			// 3.
			errorMap.put(error, ++count);
		}
		else {
			errorMap.put(error, 1);
		}
		}
		catch(Throwable e) {
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	public void sendErrors() {
		try {
		if(errorMap.isEmpty()) {
			return;
		}
		
		Iterator<Entry<Error, Integer>> iterator = errorMap.entrySet().iterator();
		Entry<Error, Integer> item;
		Error key;
		int count;
		
		while(iterator.hasNext()) {
			item = iterator.next();
			key = item.getKey();
			count = item.getValue();
			
			if(key != null) {
				// Each distinct error is sent once with its accumulated count instead of once per
				// occurrence.
				UBTMobileAgent.getInstance().sendMalfunction(MalfunctionType.Error.ordinal(), "$.internal.error", key.getMessage(), key.getStackString(), key.getDomain(), count, key.toUserData());
			}
		}
		
		// The map is emptied after sending, so counts start again from zero for the next round.
		errorMap.clear();
		}
		catch(Throwable e) {
			LogCatUtil.e(LOG_TAG, e.getMessage(), e);
		}
	}
	
	public void sendFatalErrors(Error error) {
		if(error == null) {
			return;
		}
		
		try {
			// A fatal error equal by domain and message to one already sent is skipped.
			if(!fatalError.contains(error)) {
				Message message =  UBTMobileAgent.getInstance().directlySendMalfunction(MalfunctionType.Error.ordinal(), "$.internal.error.fatal", error.getMessage(), error.getStackString(), error.getDomain(), 1, error.toUserData());
				
				List<Message> directMsgs = new ArrayList<Message>();
				directMsgs.add(message);
				
				SendDataUtils directed = new SendDataUtils();
				directed.directlySend(directMsgs);
				
				fatalError.add(error);
			}
			
			// Clearing happens once the set reaches 21 entries, after which previously sent errors
			// can be sent again.
			if(fatalError.size() > MAX_MAP_SIZE) {
				fatalError.clear();
			}
			}
			catch(Throwable e) {
				LogCatUtil.e(LOG_TAG, e.getMessage(), e);
				e.printStackTrace();
			}
	}
}
