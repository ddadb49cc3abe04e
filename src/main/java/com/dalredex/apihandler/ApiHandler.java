/*
 * Single entry point shared by handlers that each process one incoming data string.
 */
package com.dalredex.apihandler;

public interface ApiHandler {
	/**
	 * Both implementations shown return at once, parsing and reacting inside an AsyncTask.
	 */
	public void handleApiResponse(String data);
}
