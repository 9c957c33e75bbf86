package mm.sms.purchasesdk.ui;

/**
 * Layout figures of the payment screens, scaled to the device by DeviceInfo.initScreenLayout.
 */
public class UiLayout {
	public static int screenWidth = 0;
	public static int verticalPadding = 10;
	public static int itemSpacing = 10;
	public static int horizontalPadding = 10;
	public static int sectionSpacing = 20;
	public static int dialogHeight = 0;
	public static int contentHeight = 0;
	public static int scalePercent = 100;

	public static float heightScale = 1.0F;
	public static float dialogHeightPercent = 1.0F;
	public static float contentHeightPercent = 0.0F;
	public static float labelTextSize = 16.0F;
	public static float textSize = 15.0F;
	public static float buttonTextSize = 16.0F;
	public static float titleTextSize = 18.0F;

	public static boolean landscape = false;

	/**
	 * Puts back the starting values of the fields that DeviceInfo.reset leaves alone.
	 */
	public static void init() {
		screenWidth = 0;
		dialogHeight = 0;
		contentHeight = 0;
		contentHeightPercent = 0.0F;
		scalePercent = 100;
		landscape = false;
	}
}
