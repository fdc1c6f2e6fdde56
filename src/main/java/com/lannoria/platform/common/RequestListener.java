/*
 * Callback pair for one async request: raw response text or a ZenException.
 */
package com.lannoria.platform.common;

import com.lannoria.platform.common.exception.ZenException;

public interface RequestListener {

    public void onComplete(String response);

    public void onError(ZenException e);

}
