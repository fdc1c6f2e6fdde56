/*
 * Starts initialization for the login type and for each configured pay type. Some types are posted
 * straight to InitHandler with no config. The others get a config built locally through PayConfig
 * when AppConfig.offline is set, or fetched from the pay-config server with an InitListener that
 * reports back to InitHandler.
 */
package com.lannoria.platform.init;

import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.purchase.offline.PayConfig;

import org.json.JSONObject;

public class InitRequest {
	
	private InitHandler initHandler;
	
	public InitRequest(InitHandler initHandler){
		this.initHandler = initHandler;
	}
	
	/**
	 * 初始化计费接口参数
	 */
	public void initPayInfo() {
		for (int i = 0; i < AppConfig.payTypeIntArray.size(); i++) {
			int subPayType = AppConfig.payTypeIntArray.get(i);
			// 忽略登录方式
			if (subPayType == AppConfig.loginType || subPayType == 0) {
				continue;
			}
			switch (subPayType) {
			case 1:
			case 16:
			case 24:
			case 29:
			case 36:
				// 从本地接口获取数据
				initHandler.sendMessage(initHandler.obtainMessage(InitHandler.INIT_COMPLETE, subPayType, 0, null));
				break;
				
			default:
				if (AppConfig.offline) {
					buildPayConfig(subPayType);
				} else {
					getPayConfig(subPayType);
				}
				break;
			}
		}
	}
	
	private void buildPayConfig(int subPayType) {
		JSONObject jsonObject = PayConfig.buildPayConfig(subPayType);
		// If PayConfig returns null, no message is posted, so this type is neither initialised nor
		// reported as failed.
		if (jsonObject != null) {
			initHandler.sendMessage(initHandler.obtainMessage(InitHandler.INIT_COMPLETE, subPayType, 0, jsonObject));
		}
	}
	
	/**
	 * 初始化登录参数
	 */
	public void initLoginInfo() {
		// Login types 1, 9 and 40 are initialised locally; any other login type fetches its config
		// through the same pay-config request.
		switch (AppConfig.loginType) {

		case 1:
		case 9:
		case 40:
			initHandler.sendMessage(initHandler.obtainMessage(InitHandler.INIT_COMPLETE, AppConfig.loginType, 0, null));
			break;

		default:
			getPayConfig(AppConfig.loginType);
			break;
		}
	}
	
	private void getPayConfig(int payType){
		// Each type gets a fresh listener, so each has its own retry counter.
		InitListener initListener = new InitListener(payType, initHandler, this);
		getPayConfig(payType, initListener);
	}
	
	/**
	 * 获取supplier参数
	 * 
	 * @param payType
	 * @param initListener
	 */
	public void getPayConfig(int payType, InitListener initListener) {

		// The request sends the pay type, game id and channel as GET parameters, and the reply
		// goes to the listener's onComplete or onError.
		NetworkParameters params = new NetworkParameters();
		params.add("PayType", payType);
		params.add("gameId", AppConfig.gameId);
		params.add("channel", AppConfig.channel);

		AsyncZenRunner.request(NetworkConfig.PAY_CONFIG_SERVER, params, "GET",
				initListener);
	}
	
}
