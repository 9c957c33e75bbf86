/*
 * Holds process-wide billing state in static fields: app credentials, channel and trade numbers, a
 * lock, a one-entry cache and screen metrics, all read and written through static accessors.
 * setContext must run before any method that reaches Android services, such as initScreenLayout,
 * getImsi, getImei, getSoPath or the package lookups. initScreenLayout resets the UiLayout values
 * and then rescales them from the display size and orientation. generateTransactionId builds the
 * order id from a base-36 timestamp, converts several numeric identifiers to base 36 and hands
 * them with the app key to IdentifyApp. tryLock and unlock guard a single owner, and unlock also
 * wipes the context and layout state.
 */
package mm.sms.purchasesdk.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;

import java.io.File;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;

import mm.sms.purchasesdk.fingerprint.IdentifyApp;
import mm.sms.purchasesdk.ui.UiLayout;

public class DeviceInfo {
	/**
	 * Filled by initScreenLayout from the default display; they stay 0 until it has run.
	 */
	public static int screenWidth = 0;
	public static int screenHeight = 0;
	public static float density = 0.0f;

	private static Context mContext = null;
	private static boolean locked = false;

	/**
	 * Holds the owner passed to the last successful tryLock, and -1 while the lock is free.
	 */
	public static int lockOwner = -1;
	public static Boolean testMode = Boolean.valueOf(false);

	private static Boolean billingEnabled = Boolean.valueOf(true);
	private static String appId = "";
	private static String appKey = "";

	private static int mode = 1;

	private static String channelId = "";

	private static String sdkVersion = "MM-APAY v1.2";

	private static Boolean ready = Boolean.valueOf(false);

	private static String serviceCode = "15985";

	private static int timeout = 30;

	private static Boolean debug = Boolean.valueOf(false);

	private static String userPhone = null;

	private static String orderId = "";

	private static String timestamp = "";

	private static String macAddress = "";

	private static boolean started = false;

	private static boolean autoCommit = true;

	private static String imsi = "";

	private static String imei = "";
	private static String cpId = "";
	/**
	 * Overwritten by setTradeNo, which keeps at most the last 15 characters.
	 */
	private static String tradeNo = "0000000000";
	public static boolean testEnv = false;

	private static Boolean closed = Boolean.valueOf(false);

	public static String androidSdk = Build.VERSION.SDK;
	public static String deviceModel = Build.MODEL;

	private static int operatorType = -1;

	/**
	 * Holds at most one entry, because cacheValue clears the map before each put.
	 */
	private static HashMap<Integer, String> cache = new HashMap<Integer, String>();

	public static String getOrderId() {
		return orderId;
	}

	public static int getMode() {
		return mode;
	}

	public static DisplayMetrics getDisplayMetrics2() {
		return getContext().getResources().getDisplayMetrics();
	}

	public static Boolean isDebug() {
		return debug;
	}

	/**
	 * Picks the notice text by the code from SimUtil.getNetworkType, and any code other than the
	 * three listed gets the same text as 100001.
	 */
	public static String getPaymentNotice() {
		switch (SimUtil.getNetworkType()) {
		case 100003:
			return "尊敬的用户，欢迎使用中国电信手机话费支付，您的支付请求将通过短信加密方式发送给中国电信支付系统。支付成功后，您可拨打10000查询购买记录。";
		case 100001:
			return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
		case 100002:
			return "尊敬的用户，欢迎使用中国联通手机话费支付，您的支付请求将通过短信加密方式发送给中国联通支付系统。支付成功后，您可拨打10010查询购买记录。";
		}
		return "尊敬的用户，欢迎使用中国移动手机话费支付，您的支付请求将通过短信加密方式发送给中国移动支付系统。支付成功后，您可登陆mm.10086.cn或拨打10086查询购买记录。 ";
	}

	/**
	 * Builds the digits least significant first and reverses them at the end. For example, 100
	 * gives remainder 28, which is 'S', then quotient 2 gives '2', and reversing "S2" yields "2S",
	 * since 2*36+28 = 100.
	 */
	public static String toBase36(long value) {
		Logger.debug("MMBillingSDk", "t10=  " + value);
		Logger.debug("MMBillingSDk", "tt=  " + value);
		long quotient = value / 36L;

		String str = "" + toDigit(value % 36L);
		while (quotient > 0L) {
			value = quotient;
			quotient /= 36;
			str = str + toDigit(value % 36);
		}
		StringBuffer reversed = new StringBuffer(str).reverse();
		Logger.debug("MMBillingSDk", "result=  " + str);
		Logger.debug("MMBillingSDk", "reresult=  " + reversed);
		Logger.debug("MMBillingSDk", "result.length()=  " + str.length());
		return reversed.toString();
	}

	/**
	 * Returns null when the map is null, empty or lacks the key, so callers cannot tell these
	 * cases apart.
	 */
	public static String getCachedValue(Integer key) {
		if (cache == null) {
			return null;
		}
		if (cache.isEmpty()) {
			return null;
		}
		if (cache.containsKey(key))
			return cache.get(key);
		return null;
	}

	public static void cacheValue(Integer key, String value) {
		if (cache == null)
			cache = new HashMap<Integer, String>();
		cache.clear();
		cache.put(key, value);
	}

	public static void setAppCredentials(String id, String key) {
		appId = id;
		appKey = key;
	}

	/**
	 * Synchronized with unlock, so only one caller can hold the lock at a time. A second call
	 * fails even when it passes the same owner.
	 */
	public static synchronized boolean tryLock(int owner) {
		if (!locked) {
			locked = true;
			lockOwner = owner;
			return true;
		}

		return false;
	}

	public static Boolean isReady() {
		return ready;
	}

	/**
	 * Values 10 to 35 map to 'A' to 'Z', because 55 + 10 is the code of 'A'.
	 */
	public static String toDigit(long digit) {
		if (digit < 10L) {
			return digit + "";
		}
		return String.valueOf((char) (55L + digit));
	}

	public static String setMacAddress(String address) {
		macAddress = address;

		return address;
	}

	public static void setMode(int value) {
		mode = value;
	}

	public static void setDebug(Boolean value) {
		debug = value;
	}

	public static void setAutoCommit(boolean value) {
		autoCommit = value;
	}

	public static Boolean isBillingEnabled() {
		return billingEnabled;
	}

	/**
	 * Removes ASCII letters and the listed ASCII and full-width punctuation, while digits,
	 * whitespace and '-' remain, so a MAC address such as "0A:1B" becomes "01".
	 */
	public static String stripSpecialChars(String text) {
		return text
				.replaceAll(
						"[a-zA-Z`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]",
						"");
	}

	public static void setOperatorType(int value) {
		operatorType = value;
	}

	public static void setReady(Boolean value) {
		ready = value;
	}

	public static boolean isAutoCommit() {
		return autoCommit;
	}

	public static int getTimeout() {
		return timeout;
	}

	public static void setBillingEnabled(Boolean value) {
		billingEnabled = value;
	}

	public static void setUserPhone(String phone) {
		// Blank input is stored as null, so getUserPhone reports "no phone" instead of whitespace.
		if (phone.trim().length() == 0)
			userPhone = null;
		else
			userPhone = phone;
	}

	public static int getOperatorType() {
		return operatorType;
	}

	public static void setCpId(String id) {
		cpId = id;
	}

	/**
	 * Trims the number and keeps only its last 15 characters, so a 20-character number loses its
	 * first 5. That keeps the value within a long for generateTransactionId.
	 */
	public static void setTradeNo(String number) {
		number = number.trim();
		int i = number.length();
		if (i > 15) {
			i -= 15;
			number = number.substring(i);
		}
		tradeNo = number;
	}

	public static void setChannelId(String id) {
		channelId = id;
	}

	public static String getAppKey() {
		return appKey;
	}

	public static Context getContext() {
		return mContext;
	}

	public static String getPackageName() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.packageName;
	}

	public static void setOrderId(String id) {
		orderId = id;
	}

	public static String getUserPhone() {
		return userPhone;
	}

	public static String getAppId() {
		return appId;
	}

	/**
	 * Sets ready to true, not false, and finishes with reset, so the UiLayout sizes go back to
	 * their defaults.
	 */
	public static void clearState() {
		mContext = null;
		channelId = "";
		mode = 1;
		macAddress = "";
		ready = Boolean.valueOf(true);
		closed = Boolean.valueOf(false);

		reset();
	}

	public static String getMacAddress() {
		return macAddress;
	}

	/**
	 * Calling reset first makes each run scale the default sizes, so repeated calls do not
	 * compound earlier scaling.
	 */
	public static void initScreenLayout() {
		reset();
		UiLayout.init();
		DisplayMetrics metrics = new DisplayMetrics();
		((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
				.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;

		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;

		UiLayout.screenWidth = screenWidth;
		// Applied before scaling, so a low-density portrait 480x800 screen ends with
		// horizontalPadding 5.
		if (density < 1.0F) {
			UiLayout.horizontalPadding = 5;
		}

		// Landscape scales by width against 800, portrait by height against 800. Example: portrait
		// 480x800 gives scalePercent 100, leaving paddings unchanged. Landscape 854x480 gives
		// 854*100/800 = 106 by integer division.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Landscape dialogs use 39% and 31% of the height. On 854x480, dialogHeight is 187 and
			// contentHeight is 148, and sectionSpacing 20 becomes (int)(106*20/100f) = 21.
			UiLayout.heightScale = screenHeight / 480.0F;
			UiLayout.dialogHeightPercent = 39.0F;
			UiLayout.dialogHeight = (int) (UiLayout.dialogHeightPercent * screenHeight / 100.0F);
			UiLayout.contentHeightPercent = 31.0F;
			UiLayout.contentHeight = (int) (UiLayout.contentHeightPercent * screenHeight / 100.0F);
			UiLayout.scalePercent = (screenWidth * 100 / 800);
			UiLayout.verticalPadding = (int) (UiLayout.scalePercent * UiLayout.verticalPadding / 100.0F);

			UiLayout.itemSpacing = (int) (UiLayout.scalePercent * UiLayout.itemSpacing / 100.0F);

			UiLayout.horizontalPadding = (int) (UiLayout.scalePercent * UiLayout.horizontalPadding / 100.0F);

			UiLayout.sectionSpacing = (int) (UiLayout.scalePercent * UiLayout.sectionSpacing / 100.0F);

			UiLayout.landscape = true;
			// Text sizes are scaled only at density exactly 1.0, and paddings are scaled at every
			// density.
			if (density == 1.0F) {
				UiLayout.titleTextSize *= UiLayout.heightScale;
				UiLayout.textSize = UiLayout.textSize * UiLayout.scalePercent / 100.0F;
				UiLayout.buttonTextSize *= UiLayout.heightScale;
			}
		} else {
			// Portrait 480x800 gives heightScale 1.0, dialogHeight 42% of 800 = 336 and
			// contentHeight 280.
			UiLayout.heightScale = screenHeight / 800.0F;
			UiLayout.dialogHeightPercent = 42.0F;
			UiLayout.dialogHeight = (int) (UiLayout.dialogHeightPercent * screenHeight / 100.0F);
			UiLayout.contentHeightPercent = 35.0F;
			UiLayout.contentHeight = (int) (UiLayout.contentHeightPercent * screenHeight / 100.0F);

			UiLayout.scalePercent = (screenHeight * 100 / 800);
			UiLayout.verticalPadding = (int) (UiLayout.scalePercent * UiLayout.verticalPadding / 100.0F);

			UiLayout.itemSpacing = (int) (UiLayout.scalePercent * UiLayout.itemSpacing / 100.0F);

			UiLayout.horizontalPadding = (int) (UiLayout.scalePercent * UiLayout.horizontalPadding / 100.0F);

			UiLayout.sectionSpacing = (int) (UiLayout.scalePercent * UiLayout.sectionSpacing / 100.0F);
			if (density == 1.0F) {
				UiLayout.titleTextSize *= UiLayout.heightScale;
				UiLayout.textSize = UiLayout.textSize * UiLayout.scalePercent / 100.0F;
				UiLayout.buttonTextSize *= UiLayout.heightScale;
			}
			UiLayout.landscape = false;
		}
	}

	/**
	 * Reads a fresh value on each call, overwrites the field and falls back to the fixed string
	 * "10086" when the value is null or empty, which keeps generateTransactionId's parse fed with
	 * digits.
	 */
	public static String getImsi() {
		imsi = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
				.getSubscriberId();
		if ((imsi == null) || (imsi.equals(""))) {
			imsi = "10086";
		}
		Logger.log(0, "MMBillingSDk", "Imsi-->" + imsi);
		return imsi;
	}

	public static String getImei() {
		imei = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
				.getDeviceId();
		// Logs the raw value before the fallback, unlike getImsi, which logs after it.
		Logger.log(0, "MMBillingSDk", "mImei-->" + imei);
		if ((imei == null) || (imei.equals(""))) {
			imei = "10086";
		}
		return imei;
	}

	public static String getCpId() {
		// In debug mode, a fixed id replaces whatever setCpId stored.
		if (isDebug().booleanValue())
			return "99999999";
		return cpId;
	}

	public static String getTradeNo() {
		return tradeNo;
	}

	public static String getSdkAppId() {
		if (testEnv) {
			return "1252013000000000";
		}
		return "1065842410";
	}

	public static String generateTransactionId() {
		// Each stripped identifier must be a non-empty run of digits that fits in a long for
		// Long.parseLong, so setMacAddress must have stored digits that survive stripSpecialChars.
		// The order id is refreshed here as a side effect.
		String cpId = getCpId();
		setOrderId(getTimestamp());
		return IdentifyApp.generateTransactionID(getOrderId(),
				toBase36(Long.parseLong(stripSpecialChars(cpId))),
				toBase36(Long.parseLong(stripSpecialChars(getTradeNo()))),
				toBase36(Long.parseLong(stripSpecialChars(getMacAddress()))),
				toBase36(Long.parseLong(stripSpecialChars(getImei()))),
				toBase36(Long.parseLong(stripSpecialChars(getImsi()))),
				getAppKey());
	}

	private static void reset() {
		UiLayout.verticalPadding = 10;

		UiLayout.itemSpacing = 10;

		UiLayout.horizontalPadding = 10;

		UiLayout.sectionSpacing = 20;
		UiLayout.dialogHeightPercent = 1.0F;
		UiLayout.heightScale = 1.0F;
		UiLayout.labelTextSize = 16.0F;
		UiLayout.textSize = 15.0F;
		UiLayout.buttonTextSize = 16.0F;
		UiLayout.titleTextSize = 18.0F;
	}

	public static String getChannelId() {
		return channelId;
	}

	public static void setContext(Context context) {
		mContext = context;
	}

	public static String getServiceCode() {
		return serviceCode;
	}

	/**
	 * Returns dataDir + "/Files/mobile.so". It creates only the Files directory (one level, with
	 * mkdir), never the file itself.
	 */
	public static String getSoPath() {
		PackageManager packageManager = mContext.getPackageManager();
		String str = null;
		try {
			str = packageManager.getApplicationInfo(
					mContext.getPackageName(), 0).dataDir;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		str = str + "/" + "Files";
		File dir = new File(str);
		if (!dir.exists()) {
			dir.mkdir();
		}
		str = str + "/" + "mobile.so";
		return str;
	}

	/**
	 * Releases the lock whoever calls it, then runs clearState, which also nulls the context.
	 */
	public static synchronized void unlock() {
		locked = false;
		lockOwner = -1;
		clearState();
	}

	/**
	 * Counts the seconds elapsed since 2011-01-01 00:00:00 in local time and encodes them in base
	 * 36. If parsing failed, both dates would be "now" and the result would be "0".
	 */
	public static String getTimestamp() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		try {
			date = df.parse("2011-01-01 0:0:0");
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return toBase36((new Date().getTime() - date.getTime()) / 1000L);
	}

	public static String getVersionName() {
		PackageInfo packageInfo = null;
		try {
			packageInfo = getContext().getPackageManager()
					.getPackageInfo(getContext().getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return packageInfo.versionName;
	}

	public static String getPayType() {
		return "SMS";
	}

	/**
	 * Returns the host address of the first non-loopback address in enumeration order, which can
	 * be IPv4 or IPv6. It returns "" when there is none or when the interfaces cannot be listed.
	 */
	public static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface
					.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface
						.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
			Log.e("WifiPreference IpAddress", e.toString());
		}
		return "";
	}

	public static String getSdkVersion() {
		return sdkVersion;
	}
}
