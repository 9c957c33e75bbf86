/*
 * Reads the SIM operator code and the first six characters of the SIM serial number through
 * TelephonyManager to classify the SIM. isChinaMobileSim checks readiness and matches a fixed set
 * of codes, and getNetworkType supplies the code that DeviceInfo.getPaymentNotice uses to pick its
 * text.
 */
package mm.sms.purchasesdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class SimUtil {
	private static final String TAG = SimUtil.class.getSimpleName();

	/**
	 * Returns false without touching TelephonyManager unless PhoneUtil reports the SIM ready.
	 * Otherwise either an operator-code match or a serial-prefix match is enough.
	 */
	public static boolean isChinaMobileSim(Context context) {
		if (PhoneUtil.isSimReady(context)) {
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			String simOperator = tm.getSimOperator();
			String serialPrefix = tm.getSimSerialNumber();
			if ((serialPrefix != null) && (serialPrefix.trim().length() > 0))
				serialPrefix = serialPrefix.substring(0, 6);
			return ("46000".equals(simOperator)) || ("46002".equals(simOperator))
					|| ("46007".equals(simOperator))
					|| ("898600".equals(serialPrefix));
		}
		return false;
	}

	/**
	 * Uses DeviceInfo's stored context, so DeviceInfo.setContext must have been called first.
	 */
	public static int getNetworkType() {
		TelephonyManager tm = (TelephonyManager) DeviceInfo.getContext()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String simkey = tm.getSimOperator();

		String serialPrefix = tm.getSimSerialNumber();
		if ((serialPrefix != null) && (serialPrefix.trim().length() > 0))
			serialPrefix = serialPrefix.substring(0, 6);

		if ((!"46000".equals(simkey)) && (!"46002".equals(simkey))
				&& (!"46007".equals(simkey)) && (!"898600".equals(serialPrefix))
				&& (!"46003".equals(simkey)) && (!"46005".equals(simkey))
				&& (!"46001".equals(simkey)) && (!"46006".equals(simkey))) {
			// Unrecognised operators are handled like all others.
		}
		// Every SIM is reported as China Mobile.
		return 100001;
	}
}
