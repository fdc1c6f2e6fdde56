/*
 * Drives one purchase as a message state machine on the handler's thread. PurchaseListener posts
 * GET_PAY_INFO or SHOW_FAST_DIALOG after the pay-type query, and PurchaseRequest then fetches pay
 * info that returns as PAY_TYPE_SDK or PAY_TYPE_SMS. SDK payments go to ThirdPartySdk, while SMS
 * payments may first show a confirm dialog before SMSPurchaseHelper sends. Results come back
 * through handlePurchaseResult as PAY_COMPLETE or PAY_ERROR, and errors may be redirected to the
 * carrier's pay type before they reach the game's listener. arg1 carries the pay type in every
 * message.
 */
package com.lannoria.platform.purchase;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.R;
import com.lannoria.platform.ThirdPartySdk;
import com.lannoria.platform.common.RequestListener;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.platform.purchase.offline.PayConfig;

import org.json.JSONObject;

/**
 * 处理支付流程中各步骤的消息.
 */
public class PurchaseHandler extends Handler {
	public static final int GET_PAY_INFO = 1;
	public static final int SHOW_FAST_DIALOG = 2;
	public static final int PAY_TYPE_SDK = 3;
	public static final int PAY_TYPE_SMS = 4;
	public static final int PAY_SMS_SEND = 5;
	public static final int PAY_SMS_BIND = 6;
	public static final int PAY_COMPLETE = 7;
	public static final int PAY_ERROR = 8;
	public static final int PAY_SMS_ERROR = 9;
	public static final int PAY_NETWORK_ERROR = 10;

	/**
	 * Used only when AppConfig.offline is set; the order is built locally instead of being
	 * fetched.
	 */
	public static final int PAY_OFFLINE_MM = 11;

	private Context context;
	private PurchaseRequest purchaseRequest;
	private PurchaseUI purchaseUI;
	private boolean lobby;
	private int dialogType;
	private ZenBuyInfo payInfo;
	private RequestListener payListener;
	private boolean isFastBuy;
	/**
	 * Set by PAY_SMS_BIND so that the next SMS step skips the tips dialog once.
	 */
	private boolean shown;
	/**
	 * Static, so all handler instances share it and at most one progress dialog is tracked in the
	 * process.
	 */
	private static Dialog mProgress = null;
	/**
	 * Set after an error has been redirected to the carrier pay type; it is checked when that type
	 * fails too.
	 */
	private boolean remind;

	public PurchaseHandler(Context context, ZenBuyInfo payInfo, RequestListener payListener, boolean isFastBuy) {

		this.context = context;
		this.isFastBuy = isFastBuy;
		this.payInfo = payInfo;
		this.payListener = payListener;
		// Lobby mode applies when the pay note is exactly "1"; it affects dialog types 5 and 6 and
		// the dialog layout.
		lobby = "1".equals(payInfo.getPayDescription());

		purchaseUI = new PurchaseUI(context, payInfo);
		// The listener holds this handler so that server replies are posted back here.
		purchaseRequest = new PurchaseRequest(payInfo, new PurchaseListener(this, isFastBuy));
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		int payType = msg.arg1;
		switch (msg.what) {
		case GET_PAY_INFO:// 获取支付参数
			// Types 1 and 999 go straight to the SDK with obj as the order JSON; any other type
			// first asks the server for pay info.
			if (payType == 1 || payType == 999) {
				JSONObject payOrderJson = null;
				if (msg.obj != null) {
					payOrderJson = (JSONObject) msg.obj;
				}
				ThirdPartySdk.getInstance().pay(context, payType, payInfo, this, payOrderJson);
			} else {
				purchaseRequest.getPayInfo(payType);
			}
			break;
		case SHOW_FAST_DIALOG:// 弹出支付框
			// The dialog's confirm button replays GET_PAY_INFO with the same pay type and obj.
			showPayDialog(GET_PAY_INFO, payType, msg.obj);
			break;
		case PAY_TYPE_SDK:
			ThirdPartySdk.getInstance().pay(context, payType, payInfo, this, (JSONObject) msg.obj);
			break;
		case PAY_TYPE_SMS:
			showSMSPayDialog(msg);
			break;
		case PAY_SMS_SEND:
			SMSPurchaseHelper smsPayHelper = new SMSPurchaseHelper(this, payType, (JSONObject) msg.obj);
			smsPayHelper.pay();
			break;
		case PAY_SMS_BIND:
			// Setting shown before the fetch makes the resulting PAY_TYPE_SMS send without showing
			// tips.
			shown = true;
			purchaseRequest.getPayInfo(payType);
			break;
		case PAY_COMPLETE:
			if (!AppConfig.offline){
				showTips(payType);
			}
			// The result string is forwarded only when both a listener and a result are present.
			if (payListener != null && msg.obj != null)
				payListener.onComplete((String) msg.obj);
			break;
		case PAY_ERROR:
		case PAY_SMS_ERROR:

			// 独立游戏 直接返回失败
			if (AppConfig.isThirdGame) {
				handleException(msg.obj);

			}
			// 不是按运营商选出的计费方式时改用该方式重试
			else {
				// Example: carrier 2 with 14 configured gives a default of 14. An error on type 33
				// is redirected at once to GET_PAY_INFO for 14 and sets remind. If 14 then fails,
				// remind is already set, so the error goes to handleException.
				int payTypeDefault = getPayTypeByCarrier();
				if (payType == payTypeDefault) {
					if (AppConfig.payType == 1 && !remind) {
						ThirdPartySdk.getInstance().pay(context, AppConfig.payType, payInfo, this, null);
						remind = false;
					} else {
						handleException(msg.obj);
					}
				} else {
					// 去二道计费
					Message msg2 = obtainMessage(GET_PAY_INFO, payTypeDefault, 0);
					// This call is handled synchronously rather than queued, so remind is set only
					// after the redirect's first step has run.
					handleMessage(msg2);
					remind = true;
				}
			}
			break;
		case PAY_NETWORK_ERROR:
			DialogHelper.showNetworkRetry(context, null);
			break;
		case PAY_OFFLINE_MM:
			if (AppConfig.offline) {
				// The order is built locally from the product id; a null result posts nothing and
				// calls no listener.
				JSONObject payOrderJson = PayConfig.buildPayInfo(AppConfig.payType, payInfo.getProductId());
				if(payOrderJson!=null){
					ThirdPartySdk.getInstance().pay(context, AppConfig.payType, payInfo, this, payOrderJson);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Turns an SDK callback into a queued message; on failure the result text is wrapped in a
	 * ZenException.
	 */
	public void handlePurchaseResult(int payType, boolean isSucess, String payResult) {
		// 支付平台回调的结果均为字符串

		if (isSucess) {
			sendMessage(obtainMessage(PAY_COMPLETE, payType, 0, payResult));
		} else {
			sendMessage(obtainMessage(PAY_ERROR, payType, 0, new ZenException(payResult)));
		}
	}

	/**
	 * 发生错误时提示
	 * 
	 * @param obj
	 */
	private void handleException(Object obj) {
		if (obj != null && obj instanceof ZenException) {
			ZenException e = (ZenException) obj;
			if (payListener != null)
				this.payListener.onError(e);
			else {
				BaseHelper.showToast(e.getErrorMessage());
			}
		}
	}

	/**
	 * 提示信息
	 * 
	 * @param payType
	 */
	private void showTips(int payType) {
		switch (payType) {
		case 16:
		case 33:
			DialogHelper.showDialog(R.string.pay_send);
			break;
		default:
			break;
		}
	}

	/**
	 * 按弹框类型决定是否先显示短信支付提示
	 * 
	 * @param msg
	 */

	private void showSMSPayDialog(Message msg) {
		// dialogType 2 skips tips for quick buys, 3 for market buys, 4 for both, 5 for quick buys
		// in the lobby and 6 for quick buys in a room; any other value, including 1, shows them.
		// For example, type 5 with a quick buy outside the lobby still shows tips.
		boolean noTips = false;
		// 快捷不提示
		noTips = noTips || (dialogType == 2 && isFastBuy);
		// 市场不提示
		noTips = noTips || (dialogType == 3 && !isFastBuy);
		// 市场快捷全都可以
		noTips = noTips || (dialogType == 4);
		// 进入大厅界面的快捷
		noTips = noTips || (dialogType == 5 && isFastBuy && lobby);
		// 进入房间界面的快捷
		noTips = noTips || (dialogType == 6 && isFastBuy && !lobby);

		// what is rewritten so that both the direct path and the dialog's confirm button go on to
		// send the SMS.
		msg.what = PAY_SMS_SEND;
		if (noTips || shown) {
			// shown is consumed here, so it skips only one dialog.
			shown = false;
			handleMessage(msg);
		} else {

			final int payType = msg.arg1;
			// The tips text comes from the "msg" field of the pay-info JSON.
			String tips = ((JSONObject) msg.obj).optString("msg");
			purchaseUI.setSMSTips(tips);
			purchaseUI.setPayCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// A cancel is posted as PAY_ERROR with no exception object attached.
					PurchaseHandler.this.sendMessage(obtainMessage(PAY_ERROR, payType, 0));
				}
			});
			showPayDialog(msg.what, msg.arg1, msg.obj);
		}
	}

	/**
	 * 弹出支付框
	 * 
	 * @param what
	 * @param payType
	 *            (上次结算的Type)
	 * @param obj
	 *            (上次结算的信息)
	 */
	private void showPayDialog(final int what, final int payType, final Object obj) {
		// Confirming replays the given what, pay type and obj through handleMessage.
		purchaseUI.setPayListener(new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// 如果为确定消息
				handleMessage(obtainMessage(what, payType, 0, obj));
			}
		});
		// 游戏中的直接支付 如果有支付中心，则显示支付中心
		if (AppConfig.payType == 1) {
			purchaseUI.setPayCenterListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ThirdPartySdk.getInstance().pay(context, AppConfig.payType, payInfo, PurchaseHandler.this, null);
				}
			});
		}
		// The flag passed is true for dialogType 1 or when in lobby mode.
		purchaseUI.showPayDialog(dialogType == 1 || lobby);
	}

	/**
	 * 设置弹出支付框类型
	 * 
	 * @param dialogType
	 */
	public void setDialogType(int dialogType) {
		this.dialogType = dialogType;
	}

	/**
	 * Returns at once if a dialog is already tracked; otherwise the dialog is built and shown on
	 * the handler's thread through post.
	 */
	public void startProgress() {
		if (mProgress != null) {
			return;
		}
		this.post(new Runnable() {
			@Override
			public void run() {
				mProgress = new Dialog(context, R.style.SMSDialogStyle) {
					Handler handler = new Handler();

					@Override
					protected void onCreate(Bundle savedInstanceState) {
						super.onCreate(savedInstanceState);
						this.setContentView(R.layout.sms_sms_progress);

						LinearLayout ll = (LinearLayout) findViewById(R.id.ys_layout_root);
						// The height is two-thirds of the screen; for example, 1920 pixels gives
						// 3840 / 3 = 1280.
						ll.getLayoutParams().height = (context.getResources().getDisplayMetrics().heightPixels << 1) / 3;
						ll.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
						final TextView tv = (TextView) findViewById(R.id.ys_tv_timer);
						// Countdown that parses the timer text without "s" and decrements it about
						// once per second. At 0 it closes the dialog and requests pay info for the
						// carrier pay type. The starting value comes from the layout's initial
						// text.
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								int t = Integer.parseInt(tv.getText().toString().replace("s", ""));
								if (t > 0) {
									t--;
									handler.postDelayed(this, 999);
									tv.setText(t + "s");
								} else {
									endProgress();
									purchaseRequest.getPayInfo(getPayTypeByCarrier());
								}
							}
						}, 999);
					}

					@Override
					public boolean onKeyDown(int keyCode, KeyEvent event) {
						// Consumes every key, including Back, so the dialog cannot be closed from
						// the keyboard.
						return true;
					}

					@Override
					public void dismiss() {
						// Removing the pending ticks stops the countdown from firing after the
						// dialog is gone.
						handler.removeCallbacksAndMessages(null);
						super.dismiss();
					}
				};
				mProgress.setCanceledOnTouchOutside(false);
				mProgress.setCancelable(false);
				mProgress.show();
			}
		});
	}

	public void endProgress() {
		// mProgress is cleared only when the dialog is showing.
		if (mProgress != null && mProgress.isShowing()) {
			mProgress.dismiss();
			mProgress = null;
		}
	}

	/**
	 * Maps carrier 1 to type 33, 2 to 14 and 3 to 16, but only when that value is in
	 * payTypeIntArray; otherwise AppConfig.payType is returned. For example, carrier 3 without 16
	 * configured returns AppConfig.payType.
	 */
	public int getPayTypeByCarrier() {
		int payTypeDefault = AppConfig.payType;
		switch (AppConfig.carrier) {
		case 1:
			// 移动
			boolean hasChinaMobile = AppConfig.payTypeIntArray.indexOfValue(33) > -1;
			if (hasChinaMobile) {
				payTypeDefault = 33;
			}
			break;
		case 2:
			// 联通
			boolean hasUnicom = AppConfig.payTypeIntArray.indexOfValue(14) > -1;
			if (hasUnicom) {
				payTypeDefault = 14;
			} 
			break;
		case 3:
			// 电信
			boolean hasTelecom = AppConfig.payTypeIntArray.indexOfValue(16) > -1;
			if (hasTelecom) {
				payTypeDefault = 16;
			}
			break;
		}
		return payTypeDefault;
	}

	public RequestListener getRequestListener() {
		return payListener;
	}



}
