/*
 * Contract for sending a titled message to one recipient, returning a boolean outcome.
 */
package com.evvolix.service;

public interface EmailService {
	public boolean send(String title, String msg, String to);
}
