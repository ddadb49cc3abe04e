// Stand-in for Umeng feedback's FeedbackAgent: sync accepts and finds no new replies.
package com.umeng.fb;

import android.content.Context;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	/**
	 * This contacts no server, unlike Umeng's sync, which fetches new replies.
	 */
	public void sync() {
	}
}
