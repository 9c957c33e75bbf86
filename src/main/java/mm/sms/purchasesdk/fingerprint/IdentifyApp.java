package mm.sms.purchasesdk.fingerprint;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class IdentifyApp {
	/**
	 * Joins the parts in the order given and appends a check that ties the id to the app: the
	 * first 8 upper-case hex digits of the MD5 of the joined parts followed by appKey.
	 */
	public static String generateTransactionID(String orderId, String cpId,
			String tradeNo, String mac, String imei, String imsi, String appKey) {
		String id = orderId + cpId + tradeNo + mac + imei + imsi;
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(
					(id + appKey).getBytes(StandardCharsets.UTF_8));
			StringBuilder check = new StringBuilder();
			for (int i = 0; i < 4; i++)
				check.append(String.format("%02X", digest[i] & 0xff));
			return id + check;
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
