/*
 * Receives the SMS purchase SDK's callbacks. Init completion sets a flag on the ThirdPartySdk
 * singleton. Billing completion reports the outcome to the PurchaseHandler and, on success,
 * forwards the pay code, trade ID and order to ThirdPartySdk for the server notification. The
 * no-argument instance is the one given to smsInit, while each order gets its own instance holding
 * that order's handler and buy info.
 */
package com.lannoria.mmsms;

import android.util.Log;

import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.purchase.PurchaseHandler;

import java.util.HashMap;

import mm.sms.purchasesdk.OnSMSPurchaseListener;
import mm.sms.purchasesdk.SMSPurchase;

public class IAPListener implements OnSMSPurchaseListener {

	private final String TAG = "IAPListener";

	private PurchaseHandler handler;
	
	private String order;
	
	private ZenBuyInfo payInfo;
	
	public IAPListener() {}
	
	public IAPListener(String order, PurchaseHandler handler, ZenBuyInfo payInfo) {
		this.order = order;
		this.handler = handler;
		this.payInfo = payInfo;
	}
	
	@Override
	public void onInitFinish(int code) {
		Log.d(TAG, "Init finish, status code = " + code);
		ThirdPartySdk.getInstance().onInitFinish = true; 
	}

	@Override
	public void onBillingFinish(int code, HashMap arg1)
	{
		Log.d(TAG, "billing finish, status code = " + code);
		String result = "订购结果：订购成功";
		int payType = 33;
		// Codes 1001 and 1214 both count as success; any other code is a failure whose text comes
		// from SMSPurchase.getReason.
		if (code == 1001 || code == 1214)  // 购买成功
		{
			handler.handlePurchaseResult(payType, true, payInfo.getPayDescription());
			
			// With no result map the purchase is still reported as successful, but no server
			// notification is sent.
			if (arg1 != null) {
				String paycode = (String) arg1.get("Paycode");
				if (paycode != null && paycode.trim().length() != 0) {
					result = result + ",Paycode:" + paycode;
				}
	
				String tradeID = (String) arg1.get("TradeID");
				if (tradeID != null && tradeID.trim().length() != 0) {
					result = result + ",tradeid:" + tradeID;
				}
				
				// Nulls become empty strings so the notification always carries both values; blank
				// non-null values pass through even though the log text skipped them.
				if(paycode == null){
					paycode = "";
				}
				
				if(tradeID == null){
					tradeID = "";
				}
				
				ThirdPartySdk.getInstance().onBillingFinish(paycode, tradeID, order);
			}

		}
		else  // 购买失败
		{
			result = "订购结果：" + SMSPurchase.getReason(code);
			// 此处设置购买失败
			handler.handlePurchaseResult(payType, false, result);
		}
		
		System.out.println(result);
	}

}
