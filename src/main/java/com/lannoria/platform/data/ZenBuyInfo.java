/*
 * Holds one purchase request. The constructor reads a JSON string from the game into product,
 * price, count and note fields, plus the type, coin and resource path set by the game backend. The
 * serial and pay sign never come from JSON and are filled only through their setters. The public
 * key constants are the JSON field names the constructor reads. Keys that are missing leave the
 * org.json opt defaults: 0 for ints, NaN for doubles and an empty string for strings.
 */
package com.lannoria.platform.data;

import org.json.JSONException;
import org.json.JSONObject;

public class ZenBuyInfo {

	/* 游戏内部传入参数 */
	public static final String PRODUCT_ID = "goodsid";
	public static final String PRODUCT_NAME = "goodsname";
	public static final String COUNT = "goodscount";
	public static final String PRODUCT_PRICE = "price";
	public static final String PRODUCT_ORGINAL_PRICE = "preprice";
	public static final String PRODUCT_DESCRIPTION = "goodsdesc";
	public static final String PAY_DESCRIPTION = "note";

	/* 游戏后台传入参数 */
	public static final String TYPE = "goodtype";
	public static final String RES_PATH = "goodsfile";
	public static final String COIN = "coin";

	/**
	 * Not read by either constructor, so this stays null until setSerial is called.
	 */
	private String serial;
	private int productId;
	private String productName;
	private String productDescription;
	private double productPrice;
	private double productOrginalPrice;
	private int count;
	private String payDescription;

	/**
	 * These public backend fields have no accessors and are filled only by the JSON constructor.
	 */
	public int type;
	public String res_path;
	public int coin;

	private String paySign;

	/**
	 * Leaves every field at its Java default, so callers must fill the object through the setters.
	 */
	public ZenBuyInfo() {

	}

	public ZenBuyInfo(String payJson) {
		// 游戏内部传入参数
		try {
			// Malformed JSON throws here and is caught below, so the object is still built with
			// every field at its default.
			JSONObject jsonObject = new JSONObject(payJson);
			// The opt methods do not throw for absent or mistyped keys; for example
			// "goodscount":"3" still yields 3, and a missing key yields 0.
			count = jsonObject.optInt(ZenBuyInfo.COUNT);
			productId = jsonObject.optInt(ZenBuyInfo.PRODUCT_ID);
			productName = jsonObject.optString(ZenBuyInfo.PRODUCT_NAME);
			productDescription = jsonObject.optString(ZenBuyInfo.PRODUCT_DESCRIPTION);
			// A missing price is NaN, not 0, so a check against 0 will not detect it.
			productPrice = jsonObject.optDouble(ZenBuyInfo.PRODUCT_PRICE);
			productOrginalPrice = jsonObject.optDouble(ZenBuyInfo.PRODUCT_ORGINAL_PRICE);
			payDescription = jsonObject.optString(ZenBuyInfo.PAY_DESCRIPTION);

			// 游戏后台传入参数
			type = jsonObject.optInt(ZenBuyInfo.TYPE);
			coin = jsonObject.optInt(ZenBuyInfo.COIN);
			res_path = jsonObject.optString(ZenBuyInfo.RES_PATH);

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public int getProductId() {
		return productId;
	}

	public void setProductId(int productId) {
		this.productId = productId;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getProductDescription() {
		return productDescription;
	}

	public void setProductDescription(String productDescription) {
		this.productDescription = productDescription;
	}

	public double getProductPrice() {
		return productPrice;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public double getProductOrginalPrice() {
		return productOrginalPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	/**
	 * PurchaseHandler treats a note of exactly "1" as the lobby flag.
	 */
	public String getPayDescription() {
		return payDescription;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public String getPaySign() {
		return paySign;
	}

	public void setPaySign(String paySign) {
		this.paySign = paySign;
	}

}
