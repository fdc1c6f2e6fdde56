/*
 * Builds every platform endpoint URL by adding a fixed path to AppConfig.server. The values are
 * computed once, when this class first loads, so AppConfig.setAppInfo must run before any of them
 * is first read. Otherwise server is still null and each URL starts with "null", e.g.
 * "null/user/login". Later changes to server do not reach these values.
 */
package com.lannoria.platform.config;

/**
 * 平台接口地址，以配置中的服务器地址为根
 */
public class NetworkConfig {
	public static final String MOBILE_LOGIN_SERVER = AppConfig.server + "/user/login";
	public static final String REGISTER_SERVER = AppConfig.server + "/user/register";
	public static final String ACCOUNT_WEB_SERVER = AppConfig.server + "/user/account";
	public static final String ACCOUNT_SMS_SERVER = AppConfig.server + "/user/sms";
	public static final String PAY_TYPE_SERVER = AppConfig.server + "/pay/type";
	public static final String PAY_ORDER_SERVER = AppConfig.server + "/pay/order";
	public static final String PAY_CONFIG_SERVER = AppConfig.server + "/pay/config";
	public static final String PAY_WEB_SERVER = AppConfig.server + "/pay/web";
	public static final String SMS_NOTIFY_SERVER = AppConfig.server + "/pay/smsnotify";
	public static final String UPDATE_SERVER = AppConfig.server + "/update";
	public static final String AD_MOBILE_REQUEST_SERVER = AppConfig.server + "/ad/request";
	public static final String AD_MOBILE_PAY_SERVER = AppConfig.server + "/ad/pay";
	public static final String AD_MOBILE_AVAILABLE_SERVER = AppConfig.server + "/ad/available";
}
