/*
 * Shows the purchase confirmation dialog for one ZenBuyInfo. It is either a rich layout with an
 * icon, description, price and tips, or a simple title and message. The constructor computes the
 * description and total price strings once. The setters supply the SMS tips and listeners, which
 * the dialogs read when they are built, so they must be set before showPayDialog. buildTips
 * assembles the tip text, marks phone numbers as tel: links and colors the description; both
 * dialogs enable link movement so those links can be tapped.
 */
package com.lannoria.platform.purchase;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoria.platform.R;
import com.lannoria.platform.common.dialog.LannoRiaDialog;
import com.lannoria.platform.config.AppConfig;
import com.lannoria.platform.data.ZenBuyInfo;
import com.lannoria.util.ResUtils;

import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;

public class PurchaseUI {
    /**
     * Used both to build the dialogs and to open the product image from assets.
     */
    Context context;

    // 购买信息
    ZenBuyInfo payInfo;

    // 商品描述
    private String description;

    // 商品金额（单位：元）
    private String price;

    // 短信价格信息
    private String smsTips;

    // 回调监听
    // 跳转支付列表
    private View.OnClickListener payCenterListener;

    // 点购买时回调
    private DialogInterface.OnClickListener payListener;

    // 取消时回调
    private DialogInterface.OnCancelListener payCancelListener;

    /**
     * The description and price are fixed here, so later changes to payInfo's count or price don't
     * show up in the dialog.
     */
    public PurchaseUI(Context context, ZenBuyInfo payInfo) {
        this.context = context;
        this.payInfo = payInfo;

        // 初始化
        description = buildDescription();
        price = buildPrice();
    }

    public void setSMSTips(String smsTips) {
        this.smsTips = smsTips;
    }

    public void setPayListener(DialogInterface.OnClickListener payListener) {
        this.payListener = payListener;
    }

    public void setPayCenterListener(View.OnClickListener payCenterListener) {
        this.payCenterListener = payCenterListener;
    }

    public void setPayCancelListener(DialogInterface.OnCancelListener payCancelListener) {
        this.payCancelListener = payCancelListener;
    }

    public void showPayDialog(boolean richStyle) {
        if (richStyle) {
            showPayDialog();
        } else {
            showPaySimpleDialog();
        }
    }

    /**
     * Unlike the simple dialog, this one never attaches payCancelListener.
     */
    private void showPayDialog() {
        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setLayoutResID(R.layout.dialog_purchase);
        builder.setPositiveButton("", payListener);
        builder.setNeutralButton("", null);
        builder.setCancelable(false);
        LannoRiaDialog dialog = builder.create();
        dialog.show();

        // The views below are looked up in the dialog's window after show().
        Window window = dialog.getWindow();

        Button button = (Button) window.findViewById(R.id.btn_goto_more_pay);
        // 是否显示支付列表按钮
        if (payCenterListener != null && "1".equals(payInfo.getPayDescription())) {
            button.setOnClickListener(payCenterListener);
            button.setVisibility(View.VISIBLE);
        } else {
            button.setVisibility(View.GONE);
        }

        initPayView(window);
    }

    private void showPaySimpleDialog() {
        LannoRiaDialog.Builder builder = new LannoRiaDialog.Builder(context);
        builder.setTitle(R.string.pay_title);
        builder.setMessage(buildTips());
        builder.setPositiveButton(R.string.pay_get, payListener);
        builder.setCancelable(false);
        if (payCancelListener != null) {
            builder.setOnCancelListener(payCancelListener);
        }
        LannoRiaDialog dialog = builder.create();
        dialog.show();

        Window window = dialog.getWindow();
        TextView textView = (TextView) window.findViewById(R.id.message);
        // Makes the tel: spans from buildTips tappable in the message view.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initPayView(Window window) {
        TextView tvBouns = (TextView) window.findViewById(R.id.tv_bouns);
        TextView tvFee = (TextView) window.findViewById(R.id.tv_fee);
        TextView tvTips = (TextView) window.findViewById(R.id.tv_tips);

        tvBouns.setText(description);

        StringBuilder feeBuilder = new StringBuilder();
        // For example, a price of "6" is shown as "(价格：6元)".
        feeBuilder.append("(价格：").append(price).append("元)");
        tvFee.setText(feeBuilder.toString());

        // 提示
        tvTips.setText(buildTips());
        tvTips.setMovementMethod(LinkMovementMethod.getInstance());

        // 商品图片
        ImageView ivGoods = (ImageView) window.findViewById(R.id.iv_icon);
        setImageView(context, payInfo, ivGoods);
    }

    /**
     * A pay description other than "1" is put in front of the tips, except when offline.
     * International builds then append only the product description, with no spans. Otherwise the
     * SMS wording is used when smsTips is set, and the default wording with the hotline when it
     * isn't.
     */
    public SpannableStringBuilder buildTips() {
        String phoneNum = "400-012-3456";
        String otherPhoneNum = null;
        /**
         * 默认购买提示
         */
        StringBuilder builder = new StringBuilder();
        if (!TextUtils.isEmpty(payInfo.getPayDescription())
                && !"1".equals(payInfo.getPayDescription()) && !AppConfig.offline) {
            builder.append(payInfo.getPayDescription()).append(" ");
        }

        SpannableStringBuilder spannableTips = null;
        if (AppConfig.international) {
            builder.append(payInfo.getProductDescription());

            String tips = builder.toString();
            spannableTips = new SpannableStringBuilder(tips);

        } else {
            /**
             * 短信购买提示
             */
            if (!TextUtils.isEmpty(smsTips)) {
                builder.append("您将通过发短信方式支付").append(price).append("元话费，确定后即可获赠 ")
                        .append(description).append("，").append("取消不扣费。").append(smsTips);

                try {
                    // Takes 12 characters starting at "400-", e.g. "400-123-4567". If "400-" is
                    // absent, indexOf gives -1 and substring throws; fewer than 12 remaining
                    // characters also throw. Either exception is caught, leaving otherPhoneNum
                    // null.
                    otherPhoneNum = smsTips.substring(smsTips.indexOf("400-"),
                            smsTips.indexOf("400-") + 12);
                } catch (IndexOutOfBoundsException e) {
                    e.printStackTrace();
                }
            } else {
                builder.append("购买后可获得 ").append(description).append("，");
                builder.append("资费为").append(price).append("元，取消不扣费。如有疑问，请联系客服 : ")
                        .append(phoneNum);
            }
            String tips = builder.toString();

            spannableTips = new SpannableStringBuilder(tips);
            // The hotline appears only in the default wording; in the SMS wording setSpan finds
            // nothing and does nothing unless smsTips contains that number.
            setSpan(spannableTips, tips, phoneNum, new URLSpan("tel:4000123456"));
            if (!TextUtils.isEmpty(otherPhoneNum)) {
                setSpan(spannableTips, tips, otherPhoneNum,
                        new URLSpan("tel:" + otherPhoneNum.replace("-", "")));
            }
            // Only the first occurrence of the description gets the color.
            setSpan(spannableTips, tips, description,
                    new ForegroundColorSpan(Color.parseColor("#ffd100")));
        }

        return spannableTips;
    }

    @SuppressLint("DefaultLocale")
    private String buildPrice() {
        String priceValue;
        // The total is unit price times count. A total of 1 or more is truncated to an integer,
        // e.g. 2.5 x 3 = 7.5 gives "7". A smaller total keeps one decimal, e.g. 0.1 x 2 gives
        // "0.2".
        double price = payInfo.getProductPrice() * payInfo.getCount();

        if (price >= 1) {
            priceValue = String.valueOf((int) price);
        } else {
            priceValue = String.format("%.1f", price);
        }

        return priceValue;
    }

    private String buildDescription() {
        StringBuilder bounsBuilder = new StringBuilder();
        // Type 0 shows the grouped coin total, e.g. coin 10000 x count 2 gives "20,000" followed
        // by the coin string. Type 1 shows the product description plus " x 3" when the count is
        // above 1. Any other type gives an empty string.
        if (payInfo.type == 0) {
            // 金币订单描述
            bounsBuilder.append(new DecimalFormat(",###").format(
                    payInfo.coin * payInfo.getCount()));
            bounsBuilder.append(ResUtils.getString(R.string.pay_coin));
        } else if (payInfo.type == 1) {
            // 道具订单描述
            bounsBuilder.append(payInfo.getProductDescription());
            if (payInfo.getCount() > 1) {
                bounsBuilder.append(" x ").append(payInfo.getCount());
            }
        }
        return bounsBuilder.toString();
    }

    /**
     * Spans only the first occurrence of target in parent, and does nothing when target is empty
     * or not found.
     */
    private void setSpan(SpannableStringBuilder spannable, String parent, String target,
            Object object) {
        if (TextUtils.isEmpty(target) || (parent.indexOf(target) < 0)) {
            return;
        }

        spannable.setSpan(object, parent.indexOf(target), parent.indexOf(target) + target.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void setImageView(Context context, ZenBuyInfo orderInfo, ImageView ivGoods) {
        InputStream is;
        try {
            is = context.getAssets().open(orderInfo.res_path);
            Bitmap bit = BitmapFactory.decodeStream(is);
            ivGoods.setImageBitmap(bit);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
