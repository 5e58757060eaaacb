package milator.util;

import android.util.Log;

/**
 * Debug output to the Android log.
 */
public class Dbg {
	public static void println(String s) {
		Log.d("milator", s);
	}
}
