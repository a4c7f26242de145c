package com.calmelor.android.listener;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Base QQ SDK listener; callers override onComplete and call super first. Errors and cancels are
 * ignored.
 */
public class QQUiListener implements IUiListener {

    @Override
    public void onComplete(Object response) {

    }

    @Override
    public void onError(UiError uiError) {

    }

    @Override
    public void onCancel() {

    }
}
