/*
 * Measures the elapsed real time, in milliseconds, from construction to done() and logs it under
 * the given label.
 */
package com.elmevik.lwplib.util;

import android.os.SystemClock;
import android.util.Log;

class Timer {
	String mMsg;
	long mTime;
	
	Timer(String msg) {
		mMsg = msg;
		mTime = SystemClock.elapsedRealtime();
	}
	
	void done() {
		long time = SystemClock.elapsedRealtime() - mTime;
        Log.d("LWP", mMsg + ": " + time);
	}
}
