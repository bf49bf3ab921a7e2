package com.quabenex.util;

public class Helper {
	/** Runs r on a new thread. */
	public static void runOnBackgroundThread(Runnable r) {
		// Each call starts its own thread, and nothing here waits for it or joins it.
		new Thread(r).start();
	}
}
