package com.newland.mtms.imp.util;

import android.util.Log;

/**
 * Debug log tagged with the name of the class that owns it.
 */
public class Logger {

	private final String tag;

	public Logger(Class<?> cls) {
		this.tag = cls.getName();
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}
}
