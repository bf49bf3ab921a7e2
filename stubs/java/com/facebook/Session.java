// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be reached here: only
// the members that the app calls. Sign-in opens the session at once.
package com.facebook;

import android.app.Activity;

public class Session {
	private static Session activeSession;

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		activeSession = new Session();
		callback.call(activeSession, SessionState.OPENED, null);
		return activeSession;
	}

	public boolean isOpened() {
		// True here even for a session that was never opened.
		return true;
	}
}
