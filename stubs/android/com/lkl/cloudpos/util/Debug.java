// POS device SDK stand-in (LKL cloud POS debug logger, not on Maven Central): logs to android.util.Log.
package com.lkl.cloudpos.util;

import android.util.Log;

public class Debug {

	public static void d(String msg) {
		Log.d("lkl", msg);
	}
}
