// Stand-in for the Facebook SDK, a sign-in and sharing service that cannot be reached here: only
// the members that the app calls. The "me" request answers the signed-in user.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

public class Request {
	private final GraphUserCallback callback;

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private Request(GraphUserCallback callback) {
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		// The session argument is ignored in this stub.
		return new Request(callback);
	}

	/** Answers on the main thread, as the SDK does. */
	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onCompleted(new GraphUser() {}, new Response());
			}
		});
	}
}
