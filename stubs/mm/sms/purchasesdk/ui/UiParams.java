/*
 * Stand-in for the China Mobile MM SMS billing SDK (mm.sms.purchasesdk), a billing service that is not
 * served by any registry. It drives the committed TaskThread and answers every order unpaid; only a
 * test's own call to OrderManager.answerPaid(true) makes it answer paid.
 */
package mm.sms.purchasesdk.ui;

/** the billing dialog's layout figures that SdkConfig.initDisplay computes */
public class UiParams {
	public static int paddingTop = 10;
	public static int paddingBottom = 10;
	public static int paddingHorizontal = 10;
	public static int itemSpacing = 20;
	public static float layoutHeightPercent = 1.0F;
	public static float heightScale = 1.0F;
	public static float textSize = 16.0F;
	public static float smallTextSize = 15.0F;
	public static float buttonTextSize = 16.0F;
	public static float titleTextSize = 18.0F;
	public static int screenWidth;
	public static int layoutHeight;
	public static float contentHeightPercent;
	public static int contentHeight;
	public static int scalePercent;
	public static boolean isLandscape;

	public static void initDefaults() {
		layoutHeight = 0;
		contentHeight = 0;
		contentHeightPercent = 0;
		scalePercent = 100;
		isLandscape = false;
	}
}
