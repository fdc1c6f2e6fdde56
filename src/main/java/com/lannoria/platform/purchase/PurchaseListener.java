/*
 * Receives the two server replies of a purchase, the pay type and then the pay info, together with
 * errors. It records the carrier and province in AppConfig and posts the next step to
 * PurchaseHandler. The payType field remembers the last type seen, so that onError can tag its
 * PAY_ERROR with it.
 */
package com.lannoria.platform.purchase;

import android.os.Message;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.config.AppConfig;

import org.json.JSONObject;

/**
 * 处理支付请求的返回结果，并转发给PurchaseHandler
 */
public class PurchaseListener implements PurchaseRequestListener {

	private PurchaseHandler handler;
	private boolean isFastBuy;

	/**
	 * The last pay type seen; 0 means none yet, and handlePayTypeException treats 0 as an error.
	 */
	int payType;

	public PurchaseListener(PurchaseHandler handler, boolean isFastBuy) {
		this.handler = handler;
		this.isFastBuy = isFastBuy;
	}

	@Override
	public void onPayType(String response) {

		BaseHelper.log("payType", response);

		JSONObject jsonObject = BaseHelper.string2JSON(response);
		// An unparsable reply leaves payType at its previous value.
		if (jsonObject != null) {
			payType = jsonObject.optInt("payType");
		}
		// A pay type of 0 reports error 301 and stops here.
		if (!handlePayTypeException(response)) {
			setCarrier(jsonObject.optString("carrier"));
			setProvince();
			boolean isSmsPay = jsonObject.optInt("payStyle") == 1;
			// For a non-SMS payment with third-party pay enabled, AppConfig.payType replaces the
			// server's type.
			if (!isSmsPay && AppConfig.isThirdPay) {
				payType = AppConfig.payType;
			}
			
			// A non-SMS quick buy hides the loading view and asks for confirmation through
			// SHOW_FAST_DIALOG first.
			boolean show = !isSmsPay && isFastBuy;
			if(show){
				DialogHelper.hideLoading();		
			}
			
			// popType is stored before the message is posted, so showSMSPayDialog sees it.
			int dialogType = jsonObject.optInt("popType");
			handler.setDialogType(dialogType);

			// Offline non-SMS payments take the local PAY_OFFLINE_MM path, and the message carries
			// no pay type.
			if (AppConfig.offline && !isSmsPay) {
				Message msg = new Message();
				msg.what = PurchaseHandler.PAY_OFFLINE_MM;
				handler.sendMessage(msg);
			} else {
				Message msg = new Message();
				msg.what = show ? PurchaseHandler.SHOW_FAST_DIALOG : PurchaseHandler.GET_PAY_INFO;
				msg.obj = jsonObject;
				msg.arg1 = payType;
				handler.sendMessage(msg);
			}
		}
	}

	@Override
	public void onPayInfo(int payType, String response) {
		BaseHelper.log("payInfo : " + payType, response);
		DialogHelper.hideLoading();
		this.payType = payType;
		if (!handlePayInfoException(response)) {
			JSONObject jsonObject = BaseHelper.string2JSON(response);
			// smsFlag true selects the SMS path; false or absent selects the SDK path.
			boolean isSMSPay = jsonObject.optBoolean("smsFlag");
			Message msg = new Message();
			msg.what = isSMSPay ? PurchaseHandler.PAY_TYPE_SMS : PurchaseHandler.PAY_TYPE_SDK;
			msg.obj = jsonObject;
			msg.arg1 = payType;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onError(ZenException e) {
		handler.sendMessage(handler.obtainMessage(PurchaseHandler.PAY_ERROR, payType, 0, e));
		e.printStackTrace();
	}

	@Override
	public void onNetworkError(ZenException e) {
		DialogHelper.hideLoading();
		// This obtainMessage form leaves arg1 at 0.
		handler.sendMessage(handler.obtainMessage(PurchaseHandler.PAY_NETWORK_ERROR, e));
		e.printStackTrace();
	}

	private boolean handlePayTypeException(String response) {
		boolean error = false;
		// 判断支付方式
		if (payType == 0) {
			ZenException e = new ZenException(301, response);
			onError(e);
			error = true;
		}
		return error;
	}

	/**
	 * Returns true after reporting an error. For example, {"ret":0,"data":"x"} reports 302 with
	 * "x"; a missing ret reads as 0 and is also an error.
	 */
	private boolean handlePayInfoException(String response) {
		boolean error = true;
		ZenException e = null;
		// 判断返回码
		JSONObject json = BaseHelper.string2JSON(response);
		if (json == null) {
			e = new ZenException(302, response);
		} else {
			int ret = json.optInt("ret");
			if (ret != 1) {
				String data = json.optString("data");
				e = new ZenException(302, data);
			}
		}
		if (e != null)
			onError(e);
		else
			error = false;

		return error;
	}

	/**
	 * An unknown or empty carrier gives 0, which getPayTypeByCarrier treats as having no
	 * preference.
	 */
	private void setCarrier(String carrierStr) {
		int carrier = 0;
		if(carrierStr.equals("mobile")){
			carrier = 1;
		}else if(carrierStr.equals("unicom")){
			carrier = 2;
		}else if(carrierStr.equals("telecom")){
			carrier = 3;
		}
		
		AppConfig.carrier = carrier;
	}

	private void setProvince() {
		// The province is refreshed only for carrier 1; for other carriers the previous value is
		// kept.
		if (AppConfig.carrier == 1) {
			AppConfig.province = BaseHelper.getProvinceCode();
		}
	}

}
