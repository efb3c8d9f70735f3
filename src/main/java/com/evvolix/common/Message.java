package com.evvolix.common;

import javax.servlet.http.HttpServletRequest;

import org.nutz.mvc.Mvcs;

/**
 * The JSON reply of an admin action: whether it worked, and the localized text of its message
 * key.
 */
public class Message {

	private boolean success;

	private String message;

	public Message(boolean success, String message) {
		this.success = success;
		this.message = message;
	}

	public static Message success(String key, HttpServletRequest req) {
		return new Message(true, text(key, req));
	}

	public static Message error(String key, HttpServletRequest req) {
		return new Message(false, text(key, req));
	}

	private static String text(String key, HttpServletRequest req) {
		// A key with no message in the request's locale is shown as the key itself. The reply
		// never carries null text for a non-null key.
		String text = Mvcs.getMessage(req, key);
		return text == null ? key : text;
	}

	public boolean isSuccess() {
		return success;
	}

	public String getMessage() {
		return message;
	}
}
