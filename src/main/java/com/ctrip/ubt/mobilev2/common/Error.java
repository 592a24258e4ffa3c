/*
 * Value object describing an internal error: domain and message identify it, while exception text,
 * a note string and the stack trace carry details. equals and hashCode depend only on domain and
 * message, so ErrorHandler can count or deduplicate repeats of an error whatever exception is
 * attached. getStackString renders at most the top five frames, and toUserData turns the non-empty
 * detail strings into a map for reporting.
 */
package com.ctrip.ubt.mobilev2.common;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class Error {
	private String domain;
	private String message;
	private String exceptionMsg;
	private String errorIP;
	private StackTraceElement[] callstack;
	
	public Error(String domain, String message) {
		this.exceptionMsg = "";
		this.errorIP = "";
		this.domain = domain;
		this.message = message;
	}
	
	public Error(String domain, String message, Throwable e) {
		this.exceptionMsg = "";
		this.errorIP = "";
		this.domain = domain;
		this.message = message;
		if(e != null) {
			// getMessage may return null; toUserData's isEmpty check then leaves the entry out.
			this.exceptionMsg = e.getMessage();
			StackTraceElement[] s = e.getStackTrace();
			this.callstack = s;
		}
	}
	
	public Error(String domain, String message, Throwable e, String errorIP) {
		this.exceptionMsg = "";
		this.errorIP = "";
		this.domain = domain;
		this.message = message;
		if(e != null) {
			this.exceptionMsg = e.getMessage();
			StackTraceElement[] s = e.getStackTrace();
			this.callstack = s;
		}
		// Assigned after the exception details and overrides the empty default, even when null is
		// passed.
		this.errorIP = errorIP;
	}

	@Override
	public boolean equals(Object o) {
		boolean ret = false;
		if(o instanceof Error) {
			Error tmp = (Error) o;
			// Only the other object's domain and message are checked for null before they are
			// compared with this object's fields.
			if (tmp.message != null && tmp.domain != null) {
				if (tmp.domain.equals(this.domain) && tmp.message.equals(this.message)) {
					ret = true;	
				}
			}
		}
		
		return ret;
	}

	public StackTraceElement[] getCallstack() {
		return callstack;
	}

	public String getDomain() {
		return domain;
	}

	public String getErrorIP() {
		return errorIP;
	}

	public String getExceptionMsg() {
		return exceptionMsg;
	}

	public String getMessage() {
		return message;
	}
	
	public String getStackString() {
		return stackTraceToString(callstack);
	}

	@Override
	public int hashCode() {
		// String concatenation renders null fields as the text "null", so this never throws;
		// different pairs like "ab"+"c" and "a"+"bc" share a hash but are told apart by equals.
		return (domain + message).hashCode();
	}

	public void setCallstack(StackTraceElement[] callstack) {
		this.callstack = callstack;
	}
	
	public void setDomain(String domain) {
		this.domain = domain;
	}
	
	public void setErrorIP(String errorIP) {
		this.errorIP = errorIP;
	}
	
	public void setExceptionMsg(String exceptionMsg) {
		this.exceptionMsg = exceptionMsg;
	}
	
	public void setMessage(String message) {
		this.message = message;
	}
	
	public String stackTraceToString(StackTraceElement[] stackTrace) {
		StringBuilder builder = new StringBuilder();
		int index;
		if(stackTrace != null && stackTrace.length > 0) {
			// Caps output at five frames: a 12-frame trace gives five "\tat ..." lines, a 3-frame
			// trace gives three, and a null or empty trace gives an empty string.
			int maxLength = stackTrace.length < 5 ? stackTrace.length : 5;
			for (index = 0; index < maxLength; index++) {
				builder.append("\tat ").append(stackTrace[index].toString()).append("\n");
			}
		}
		return builder.toString();
	}
	
	public Map<String, Object> toUserData() {
		Map<String, Object> userData = new HashMap<String, Object>();
		if(!TextUtils.isEmpty(this.exceptionMsg)) {
			userData.put("exceptionMsg", exceptionMsg);
		}
		
		if(!TextUtils.isEmpty(this.errorIP)) {
			// The errorIP value is reported under the key "note".
			userData.put("note", errorIP);
		}
		return userData;
	}
}
