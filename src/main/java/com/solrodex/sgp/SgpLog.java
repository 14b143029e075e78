/*
 * Writes every message at debug level to the Android log under the given tag.
 */
package com.solrodex.sgp;

import android.util.Log;

/**
 * ログ出力
 */
public class SgpLog {

	public static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
