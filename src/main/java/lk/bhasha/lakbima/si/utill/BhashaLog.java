/*
 * Debug logging wrapper that forwards to Log.d only while AppConfig.showLog is true.
 */
package lk.bhasha.lakbima.si.utill;

import android.util.Log;

import lk.bhasha.lakbima.si.configs.AppConfig;

public class BhashaLog {
	public static void d(String tag, String msg) {
		if (AppConfig.showLog)
			Log.d(tag, msg);
	}
}
