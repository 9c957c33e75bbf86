/*
 * Robolectric tests for the static session and device state in DeviceInfo and the SIM check in
 * SimUtil. They use the shadow telephony service, so each test can set the SIM and identity
 * values. DeviceInfo state is static and shared across tests. setUp binds it to the test
 * application before each test, and the lock test frees its lock at the end.
 */
package mm.sms.purchasesdk.device;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.telephony.TelephonyManager;

import java.io.File;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;

import mm.sms.purchasesdk.ui.UiLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
	private Application app;
	private ShadowTelephonyManager phone;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		DeviceInfo.setContext(app);
		// The shadow lets tests set the operator, SIM state, serial, device id and subscriber id
		// that the code under test reads.
		phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
	}

	@Test
	public void lockIsHeldUntilUnlockWhichWipesTheSession() {
		// Starts from a free lock, since static state may remain from an earlier test.
		DeviceInfo.unlock();
		// Sets the context again because unlock clears it, as the later assertion shows.
		DeviceInfo.setContext(app);
		assertTrue(DeviceInfo.tryLock(1));
		// The lock is not reentrant: tryLock fails for the current holder as well as for another
		// owner.
		assertFalse(DeviceInfo.tryLock(2));
		assertFalse(DeviceInfo.tryLock(1));
		assertEquals(1, DeviceInfo.lockOwner);
		DeviceInfo.setMode(3);
		DeviceInfo.setChannelId("ch");
		DeviceInfo.setMacAddress("001122");
		DeviceInfo.setReady(false);

		// Unlock frees the lock, setting the owner back to -1, and resets the session: context
		// null, mode 1, channel and MAC empty, ready true.
		DeviceInfo.unlock();
		assertNull(DeviceInfo.getContext());
		assertEquals(1, DeviceInfo.getMode());
		assertEquals("", DeviceInfo.getChannelId());
		assertEquals("", DeviceInfo.getMacAddress());
		assertTrue(DeviceInfo.isReady());
		assertEquals(-1, DeviceInfo.lockOwner);
		assertTrue(DeviceInfo.tryLock(2));
		assertEquals(2, DeviceInfo.lockOwner);
		DeviceInfo.unlock();
	}

	@Test
	public void settingsFollowTheirRules() {
		// Surrounding spaces are trimmed and only the last 15 characters are kept, so a 20-digit
		// value loses its first five.
		DeviceInfo.setTradeNo("12345678901234567890");
		assertEquals("678901234567890", DeviceInfo.getTradeNo());
		DeviceInfo.setTradeNo(" 12345678901234567890 ");
		assertEquals("678901234567890", DeviceInfo.getTradeNo());
		DeviceInfo.setUserPhone("  ");
		assertNull(DeviceInfo.getUserPhone());
		DeviceInfo.setCpId("12345");
		// Debug overrides the CP id without replacing it, so turning debug off gives back 12345.
		DeviceInfo.setDebug(true);
		assertEquals("99999999", DeviceInfo.getCpId());
		DeviceInfo.setDebug(false);
		assertEquals("12345", DeviceInfo.getCpId());
		// testEnv is a public static field, and it is set back so later tests see the default.
		DeviceInfo.testEnv = true;
		assertEquals("1252013000000000", DeviceInfo.getSdkAppId());
		DeviceInfo.testEnv = false;
		assertEquals("1065842410", DeviceInfo.getSdkAppId());
	}

	@Test
	public void base36AndTimestamp() throws Exception {
		assertEquals("0", DeviceInfo.toBase36(0));
		assertEquals("10", DeviceInfo.toBase36(36));
		// 71 is 1×36 + 35 and digit 35 is Z, so upper-case letters serve as the digits above 9.
		assertEquals("1Z", DeviceInfo.toBase36(71));
		// The timestamp counts seconds since 2011-01-01 00:00:00 local time, in base 36, and the
		// five-second slack covers the gap between the two clock reads.
		long since = (System.currentTimeMillis()
				- new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2011-01-01 00:00:00").getTime()) / 1000L;
		long stamp = Long.parseLong(DeviceInfo.getTimestamp(), 36);
		assertTrue(Math.abs(stamp - since) <= 5);
	}

	@Test
	public void stripSpecialCharsDropsLettersAndPunctuation() {
		assertEquals("12", DeviceInfo.stripSpecialChars("ab:12"));
		// Full-width punctuation is dropped too, while digits and Chinese characters stay.
		assertEquals("价格12元", DeviceInfo.stripSpecialChars("价格：12，元！"));
	}

	@Test
	public void cacheHoldsOnlyTheLatestKey() {
		DeviceInfo.cacheValue(1, "one");
		assertEquals("one", DeviceInfo.getCachedValue(1));
		DeviceInfo.cacheValue(2, "two");
		assertEquals("two", DeviceInfo.getCachedValue(2));
		// The cache has one slot, so storing key 2 drops key 1.
		assertNull(DeviceInfo.getCachedValue(1));
	}

	@Test
	public void transactionIdJoinsThePartsAndEndsInTheAppCheck() throws Exception {
		DeviceInfo.setDebug(false);
		DeviceInfo.setCpId("300008");
		DeviceInfo.setTradeNo("1234567890");
		// The colons go and the rest is read as a number, which drops the leading zeros and gives
		// toBase36(1122334455).
		DeviceInfo.setMacAddress("00:11:22:33:44:55");
		phone.setDeviceId("867530912345678");
		phone.setSubscriberId("460001234567890");
		String parts = DeviceInfo.toBase36(300008) + DeviceInfo.toBase36(1234567890L)
				+ DeviceInfo.toBase36(1122334455L) + DeviceInfo.toBase36(867530912345678L)
				+ DeviceInfo.toBase36(460001234567890L);
		String[] checks = new String[2];
		String[] keys = { "key-one", "key-two" };
		// Two app keys with the same inputs give the same body and different last eight
		// characters, because the key enters only the check.
		for (int i = 0; i < 2; i++) {
			DeviceInfo.setAppCredentials("app", keys[i]);
			String id = DeviceInfo.generateTransactionId();
			String body = DeviceInfo.getOrderId() + parts;
			assertEquals(body, id.substring(0, id.length() - 8));
			checks[i] = id.substring(id.length() - 8);
			byte[] md5 = MessageDigest.getInstance("MD5").digest((body + keys[i]).getBytes("UTF-8"));
			assertEquals(String.format("%02X%02X%02X%02X", md5[0], md5[1], md5[2], md5[3]), checks[i]);
		}
		assertNotEquals(checks[0], checks[1]);

		DeviceInfo.setMacAddress("");
		// An empty MAC cannot be read as a number, so id generation throws.
		assertThrows(NumberFormatException.class, DeviceInfo::generateTransactionId);
	}

	@Test
	public void deviceIdentityFallsBackTo10086() {
		phone.setSubscriberId("460001234567890");
		phone.setDeviceId("867530912345678");
		assertEquals("460001234567890", DeviceInfo.getImsi());
		assertEquals("867530912345678", DeviceInfo.getImei());
		// A null or empty telephony value falls back to 10086 for both IMSI and IMEI.
		phone.setSubscriberId(null);
		phone.setDeviceId("");
		assertEquals("10086", DeviceInfo.getImsi());
		assertEquals("10086", DeviceInfo.getImei());
	}

	@Test
	public void simCheckNeedsAReadySimOfChinaMobile() {
		phone.setSimOperator("46000");
		phone.setSimState(TelephonyManager.SIM_STATE_ABSENT);
		assertFalse(SimUtil.isChinaMobileSim(app));
		phone.setSimState(TelephonyManager.SIM_STATE_READY);
		assertTrue(SimUtil.isChinaMobileSim(app));
		// Under operator 46001 the SIM serial decides: the 898600 prefix passes and 898601 fails.
		phone.setSimOperator("46001");
		phone.setSimSerialNumber("89860012345678901234");
		assertTrue(SimUtil.isChinaMobileSim(app));
		phone.setSimSerialNumber("89860112345678901234");
		assertFalse(SimUtil.isChinaMobileSim(app));
	}

	@Test
	public void paymentNoticeIsChinaMobiles() {
		phone.setSimOperator("46001");
		assertEquals(100001, SimUtil.getNetworkType());
		assertTrue(DeviceInfo.getPaymentNotice().contains("中国移动手机话费支付"));
	}

	@Test
	@Config(qualifiers = "w480dp-h800dp-port-mdpi")
	public void portraitLayoutKeepsTheDefaults() {
		// Two runs show that a repeated call gives the same figures and does not scale them again.
		for (int i = 0; i < 2; i++) {
			DeviceInfo.initScreenLayout();
			assertEquals(100, UiLayout.scalePercent);
			assertEquals(10, UiLayout.verticalPadding);
			assertEquals(10, UiLayout.itemSpacing);
			assertEquals(10, UiLayout.horizontalPadding);
			assertEquals(20, UiLayout.sectionSpacing);
			assertEquals(336, UiLayout.dialogHeight);
			assertEquals(280, UiLayout.contentHeight);
			assertFalse(UiLayout.landscape);
		}
		// At mdpi one dp is one pixel, so the 800dp qualifier gives 800 pixels.
		assertEquals(800, DeviceInfo.getDisplayMetrics2().heightPixels);
	}

	@Test
	@Config(qualifiers = "w854dp-h480dp-land-mdpi")
	public void landscapeLayoutScalesByWidth() {
		for (int i = 0; i < 2; i++) {
			DeviceInfo.initScreenLayout();
			assertEquals(854, DeviceInfo.screenWidth);
			assertEquals(106, UiLayout.scalePercent);
			assertEquals(21, UiLayout.sectionSpacing);
			assertEquals(187, UiLayout.dialogHeight);
			assertTrue(UiLayout.landscape);
		}
	}

	@Test
	public void hostAppFacts() {
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "2.5.1";
		assertEquals(app.getPackageName(), DeviceInfo.getPackageName());
		assertEquals("2.5.1", DeviceInfo.getVersionName());
		String path = DeviceInfo.getSoPath();
		assertTrue(path.endsWith("/Files/mobile.so"));
		// The parent directory exists once getSoPath returns.
		assertTrue(new File(path).getParentFile().isDirectory());
	}

	@Test
	public void localAddressIsNotLoopback() throws Exception {
		String address = DeviceInfo.getLocalIpAddress();
		// An empty result is allowed, and any IPv6 scope suffix after % is cut off before parsing.
		if (!address.isEmpty())
			assertFalse(InetAddress.getByName(address.replaceAll("%.*", "")).isLoopbackAddress());
	}
}
