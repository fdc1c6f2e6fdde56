/*
 * Callbacks for purchase requests: pay-type and order replies arrive as raw strings, and failures
 * arrive as ZenException.
 */
package com.lannoria.platform.purchase;

import com.lannoria.platform.common.exception.ZenException;

interface PurchaseRequestListener {
    void onPayType(String response);

    void onPayInfo(int payType, String response);

    void onError(ZenException e);

    void onNetworkError(ZenException e);
}
