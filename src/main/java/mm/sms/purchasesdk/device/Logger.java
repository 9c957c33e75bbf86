package mm.sms.purchasesdk.device;

import android.util.Log;

/**
 * Debug output of the SDK. Level 0 is the only level the code uses; it writes at debug priority.
 */
public class Logger {
	public static void debug(String tag, String message) {
		Log.d(tag, message);
	}

	public static void log(int level, String tag, String message) {
		Log.d(tag, message);
	}
}
