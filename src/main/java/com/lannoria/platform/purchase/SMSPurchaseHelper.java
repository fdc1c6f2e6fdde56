/*
 * Carries out SMS payment for an order JSON from the server and reports results to a
 * PurchaseHandler through message codes. pay() chooses between repeated plain SMS, when extraFlag
 * or isMobile is set, and a bound send. The bound send also opens a socket to AppConfig.smsServer
 * on port 8000 and posts each JSON line read back as message 6. When required fields are missing,
 * offline mode posts message 11 with the pay type; otherwise message 8 carries a ZenException.
 * notifyPay separately reports the SMS count and order id to the notify server and ignores the
 * reply.
 */
package com.lannoria.platform.purchase;

import android.os.Message;
import android.telephony.SmsManager;
import android.text.TextUtils;

import com.lannoria.platform.BaseHelper;
import com.lannoria.platform.R;
import com.lannoria.platform.common.dialog.DialogHelper;
import com.lannoria.platform.common.exception.ZenException;
import com.lannoria.platform.common.net.AsyncZenRunner;
import com.lannoria.platform.common.net.NetworkParameters;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.config.NetworkConfig;
import com.lannoria.platform.data.ZenUserInfo;
import com.lannoria.util.ResUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import org.json.JSONObject;

public class SMSPurchaseHelper {
    public static final String TAG = "SMSPurchaseHelper";

    PurchaseHandler handler;

    /**
     * Copied into every message posted to the handler and into the notify request.
     */
    int payType;

    /**
     * The order keys read are extraFlag, isMobile, bindMobileInfo, codeNum, payCode, dmobile and
     * data.
     */
    JSONObject orderInfo;

    public SMSPurchaseHelper(PurchaseHandler handler, int payType, JSONObject orderInfo) {
        this.handler = handler;
        this.payType = payType;
        this.orderInfo = orderInfo;
    }

    public void pay() {
        // 短信支付
        boolean isNoBind = orderInfo.optBoolean("extraFlag");
        // optBoolean gives false when the key is absent, so both flags missing leads to the bound
        // path.
        boolean isMobile = orderInfo.optBoolean("isMobile");

        if (isNoBind || isMobile) {
            // 走普通短信逻辑
            sendSMS();
        } else {
            // 绑定必发
            JSONObject bindJson = orderInfo.optJSONObject("bindMobileInfo");
            if (bindJson != null) {
                String destinationAddress = bindJson.optString("num");
                String text = bindJson.optString("code");

                if (!TextUtils.isEmpty(text) && !TextUtils.isEmpty(destinationAddress)) {
                    // The progress started here is ended only by ClientThread when it receives a
                    // line.
                    handler.startProgress();
                    // The socket thread starts before the SMS is sent and writes the same code
                    // text. The return below skips the offline and error messages.
                    new Thread(new ClientThread(text)).start();
                    SmsManager.getDefault()
                            .sendTextMessage(destinationAddress, null, text, null, null);
                    return;
                }
            }

            // Reached when bindMobileInfo is missing or lacks num or code.
            if (AppConfig.offline) {
                Message msg = new Message();
                msg.what = 11;
                msg.arg1 = payType;
                handler.sendMessage(msg);
            } else {
                // 计费数据错误
                handler.sendMessage(handler.obtainMessage(8,
                        new ZenException("payType" + payType + " : bindMobileInfo is null")));
            }
        }
    }

    /**
     * 普通短信支付
     */
    private void sendSMS() {
        int i;
        // optInt gives 0 when codeNum is missing, and then the loop sends nothing.
        int count = orderInfo.optInt("codeNum");
        String text = orderInfo.optString("payCode");
        String destinationAddress = orderInfo.optString("dmobile");

        if ((!TextUtils.isEmpty(text)) && (!TextUtils.isEmpty(destinationAddress))) {
            // The same code goes to the same number count times.
            for (i = 0; i < count; i++) {
                SmsManager.getDefault().sendTextMessage(destinationAddress, null, text, null, null);
            }
            DialogHelper.showDialog(ResUtils.getString(R.string.pay_send));
        } else {
            if (AppConfig.offline) {
                Message msg = new Message();
                msg.what = 11;
                msg.arg1 = payType;
                handler.sendMessage(msg);
            } else {
                // 计费数据错误
                handler.sendMessage(handler.obtainMessage(8,
                        new ZenException("payType" + payType + " : payCode or dmobile is null")));
            }
        }
    }

    public void notifyPay() {
        NetworkParameters params = new NetworkParameters();
        params.add("gameid", AppConfig.gameId);
        params.add("userid", ZenUserInfo.getInstance().userId);
        params.add("paytype", payType);
        params.add("imei", AppConfig.imei);
        params.add("channel", AppConfig.channel);
        params.add("carrier", BaseHelper.getSimOperator());
        params.add("count", orderInfo.optInt("codeNum"));
        // The order id is read from "data" as an int; optInt gives 0 if it is missing or not
        // numeric.
        params.add("orderId", orderInfo.optInt("data"));
        params.add("province", BaseHelper.getProvinceCode());
        // With a null listener the server's reply is dropped.
        AsyncZenRunner.request(NetworkConfig.SMS_NOTIFY_SERVER, params, "GET", null);
    }

    /**
     * Read once when the class is loaded, so later changes to AppConfig.smsServer have no effect
     * here.
     */
    private static final String SERVER_IP = AppConfig.smsServer;

    private static final int SERVERPORT = 8000;

    /**
     * An inner class so it can reach the outer handler and payType.
     */
    class ClientThread implements Runnable {

        String output;

        public ClientThread(String output) {
            this.output = output;
        }

        public void run() {

            try {
                InetAddress serverAddr = InetAddress.getByName(SERVER_IP);

                Socket socket = new Socket(serverAddr, SERVERPORT);
                PrintWriter out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                        socket.getOutputStream())), true);

                if (socket.isConnected()) {
                    if (!socket.isOutputShutdown()) {
                        // The PrintWriter flushes automatically on println, so the line is sent at
                        // once.
                        out.println(output);
                    }
                }

                BufferedReader in = new BufferedReader(new InputStreamReader(
                        socket.getInputStream()));
                String receive;
                // Reads until the server closes the connection. Each line ends the progress and is
                // logged. Lines that parse as JSON are posted as message 6 with payType in arg1.
                while ((receive = in.readLine()) != null) {
                    handler.endProgress();
                    BaseHelper.log(TAG, receive);
                    JSONObject jsonObject = BaseHelper.string2JSON(receive);
                    if (jsonObject != null) {
                        handler.sendMessage(handler.obtainMessage(6, payType, 0,
                                jsonObject));
                    }
                }

                out.close();
                in.close();
                socket.close();

            } catch (UnknownHostException e1) {
                e1.printStackTrace();
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        }

    }

}
