/*
 * Carries the Auth being logged out, set once in the constructor.
 */
package com.calmelor.android.event;

import com.calmelor.android.model.Auth;

/**
 * 退出登录的事件
 */
public class LogoutEvent {
    private Auth auth;

    public LogoutEvent(Auth auth) {
        this.auth = auth;
    }

    public Auth getAuth() {
        return auth;
    }
}
