/*
 * Reports whether the SIM is ready, using the telephony service of the given context.
 */
package mm.sms.purchasesdk.device;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtil {
	public static boolean isSimReady(Context context) {
		TelephonyManager tm = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSimState() == TelephonyManager.SIM_STATE_READY;
	}
}
