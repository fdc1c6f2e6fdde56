/*
 * Adapts the SMS purchase SDK to the platform's ThirdPayAdapter as a lazily created singleton.
 * init must run before pay, since pay uses the SMSPurchase obtained there. pay stores the sign key
 * and notify URL in fields and starts an order with a per-order IAPListener. That listener later
 * calls onBillingFinish, which reads those fields, so they hold the values of the most recent pay
 * call.
 */
package com.lannoria.mmsms;

import android.content.Context;
import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.adapter.ThirdPayAdapter;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.purchase.PurchaseHandler;

import mm.sms.purchasesdk.SMSPurchase;

import org.json.JSONObject;

public class ThirdPartySdk extends ThirdPayAdapter {

	private static ThirdPartySdk sInstance;
		
	private SMSPurchase purchase;
	
	public boolean onInitFinish = false;
	
	private String paySign;
	
	private String notifyUrl;
	
	public static synchronized ThirdPartySdk getInstance() {
		if (sInstance == null) {
			sInstance = new ThirdPartySdk();
		}

		return sInstance;
	}

	@Override
	public void init(Context context, int payType, RequestListener onInitListener, JSONObject initSdkJson) {
		String appId = initSdkJson.optString("appId");
		String appKey = initSdkJson.optString("appKey");
		//初始化
		IAPListener mListener = new IAPListener();
		purchase = SMSPurchase.getInstance();
		try {
			// Each SDK step has its own try, so smsInit still runs if setAppInfo throws; failures
			// are only printed.
			purchase.setAppInfo(appId, appKey);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		
		try {
			purchase.smsInit(context, mListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void pay(final Context context, int payType, final ZenBuyInfo payInfo, final PurchaseHandler purchaseHandler, JSONObject payOrderJson) {
		try {
			paySign = payInfo.getPaySign();
			notifyUrl = payOrderJson.optString("notifyUrl");
			String order = payOrderJson.optString("data");
			String payCode = payOrderJson.optString("payCode");
			
			// The order starts only when payCode, order and notifyUrl are all non-empty; otherwise
			// pay returns without calling the SDK or the handler.
			if (!TextUtils.isEmpty(payCode) && !TextUtils.isEmpty(order) && !TextUtils.isEmpty(notifyUrl)) {
				purchase.smsOrder(context, payCode, new IAPListener(order, purchaseHandler, payInfo), order);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	public void onBillingFinish(String paycode, String tradeID, String order) {
		
		NetworkParameters params = new NetworkParameters();
		params.add("paymentId", order);
		params.add("orderId", tradeID);
		params.add("payCode", paycode);
		
		// The sign is the MD5 of what buildSign returns for paySign over the three parameters
		// added above, so it must come after them.
		params.add("sign", BaseHelper.md5(params.buildSign(paySign)));
		
		AsyncZenRunner.request(notifyUrl, params, "GET", null);
	}
}
