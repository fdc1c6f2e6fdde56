/*
 * Implements the platform's SDK adapter by routing each call to the configured SDK through
 * ThirdPartyHelper, with loading-dialog handling around it. init sends both the login and pay info
 * requests through one InitHandler. A purchase takes one of three paths. Offline, it pays directly
 * with locally built pay info. A third-party game posts GET_PAY_INFO to the PurchaseHandler. Any
 * other game shows a loading dialog and asks the server for the pay type. Login, exit and update
 * go to the SDK named by AppConfig.loginType, pay goes to the given payType, and lifecycle events
 * go to all configured SDKs.
 */
package com.lannoria.platform;

import android.content.Context;
import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;

import com.lannoria.platform.adapter.ThirdSdkAdapter;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.init.InitHandler;
import com.lannoria.platform.init.InitRequest;
import com.lannoria.platform.purchase.PurchaseHandler;
import com.lannoria.platform.purchase.PurchaseListener;
import com.lannoria.platform.purchase.PurchaseRequest;
import com.lannoria.platform.purchase.offline.PayConfig;

import org.json.JSONObject;

public class ThirdPartySdk extends ThirdSdkAdapter {

	private static ThirdPartySdk sInstance;

	public static synchronized ThirdPartySdk getInstance() {
		if (sInstance == null) {
			sInstance = new ThirdPartySdk();
		}
		return sInstance;
	}

	public void requestInitServer(Context context, RequestListener onInitListener) {
		// One InitHandler receives the results of both requests and reports them to
		// onInitListener.
		InitHandler handler = new InitHandler(context, onInitListener);
		InitRequest request = new InitRequest(handler);
		request.initLoginInfo();
		request.initPayInfo();
	}

	public void requestPayServer(Context context, ZenBuyInfo payInfo, RequestListener payListener,
			Boolean isFastBuy) {
		PurchaseHandler handler = new PurchaseHandler(context, payInfo, payListener, isFastBuy);
		// Offline purchases need a SIM: with no SIM operator only a toast is shown and the
		// listener is not called. The listener is also not called when PayConfig has no pay info
		// for the product.
		if (AppConfig.offline) {
			String simOper = BaseHelper.getSimOperator();
			if (TextUtils.isEmpty(simOper)) {
				BaseHelper.showToast("没有sim卡，请装上sim卡");
				return;
			}
			JSONObject jsonPayInfo = PayConfig.buildPayInfo(AppConfig.payType,
					payInfo.getProductId());
			if (jsonPayInfo != null) {
				pay(context, AppConfig.payType, payInfo, handler, jsonPayInfo);
			}
			return;
		}
		PurchaseListener listener = new PurchaseListener(handler, isFastBuy);
		PurchaseRequest purchase = new PurchaseRequest(payInfo, listener);
		// Third-party games skip the server lookup and go straight to GET_PAY_INFO, with
		// AppConfig.payType in arg1.
		if (AppConfig.isThirdGame) {
			Message msg = handler.obtainMessage(PurchaseHandler.GET_PAY_INFO, AppConfig.payType, 0);
			handler.sendMessage(msg);
		} else {
			DialogHelper.showLoading(context, R.string.pay_loading, false);
			purchase.getPayType();
		}
	}

	@Override
	public void init(Context context, int payType, RequestListener onInitListener,
			JSONObject initSdkJson) {
		String methodName = "init";
		Class<?>[] parameterTypes = new Class<?>[] { Context.class, int.class, RequestListener.class,
				JSONObject.class };
		Object[] args = new Object[] { context, payType, onInitListener, initSdkJson };
		ThirdPartyHelper.invokeThirdSdkMethod(payType, methodName, parameterTypes, args);
	}

	@Override
	public void login(Context context, boolean isAutoLogin, RequestListener onLoginListener) {
		// A manual login shows a loading dialog; an auto-login stays silent.
		if (!isAutoLogin) {
			DialogHelper.showLoading(context);
		}
		String methodName = "login";
		Class<?>[] parameterTypes = new Class<?>[] { Context.class, boolean.class, RequestListener.class };
		Object[] args = new Object[] { context, isAutoLogin, onLoginListener };
		ThirdPartyHelper.invokeThirdSdkMethod(AppConfig.loginType, methodName, parameterTypes, args);
		// Hidden as soon as the reflective call returns, so the dialog covers only the synchronous
		// part of the SDK login.
		DialogHelper.hideLoading();
	}

	@Override
	public void logout(boolean cancelAutoLogin, RequestListener listener) {
	}

	@Override
	public void pay(Context context, int payType, ZenBuyInfo payInfo, PurchaseHandler purchaseHandler,
			JSONObject jsonPayInfo) {
		// For pay types 1 and 999, the loading dialog from requestPayServer is closed before the
		// SDK pay call.
		if (payType == 1
				|| payType == 999) {
			DialogHelper.hideLoading();
		}
		// Own games get a signature from native code through onEvent before paying; third-party
		// games pay without one.
		if (!AppConfig.isThirdGame) {
			String sign = LannoRiaPlatformJNI.onEvent(
					101, "");
			payInfo.setPaySign(sign);
		}

		String methodName = "pay";
		Class<?>[] parameterTypes = new Class<?>[] { Context.class, int.class, ZenBuyInfo.class,
				PurchaseHandler.class, JSONObject.class };
		Object[] args = new Object[] { context, payType, payInfo, purchaseHandler, jsonPayInfo };
		ThirdPartyHelper.invokeThirdSdkMethod(payType, methodName, parameterTypes, args);
	}

	@Override
	public boolean exit() {
		Object obj = ThirdPartyHelper.invokeThirdSdkMethod(AppConfig.loginType, "exit");
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		return false;
	}

	@Override
	public boolean update() {
		Object obj = ThirdPartyHelper.invokeThirdSdkMethod(AppConfig.loginType, "update");
		if (obj instanceof Boolean) {
			return (Boolean) obj;
		}
		return false;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Regaining focus closes any leftover loading dialog before the SDKs are notified.
		if (hasFocus) {
			DialogHelper.hideLoading();
		}
		Class<?>[] parameterTypes = new Class<?>[] { boolean.class };
		Object[] args = new Object[] { hasFocus };
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onWindowFocusChanged", parameterTypes, args);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Closes any loading dialog still open, for example from a login or pay call, when the
		// activity comes back.
		DialogHelper.hideLoading();
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onDestroy");
	}

	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		Class<?>[] parameterTypes = new Class<?>[] { Intent.class };
		Object[] args = new Object[] { intent };
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onNewIntent", parameterTypes, args);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Class<?>[] parameterTypes = new Class<?>[] { int.class, int.class, Intent.class };
		Object[] args = new Object[] { requestCode, resultCode, data };
		ThirdPartyHelper.invokeThirdSdkLifeCycleMethod("onActivityResult", parameterTypes, args);
	}

}
