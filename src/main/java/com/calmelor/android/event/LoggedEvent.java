/*
 * Carries the Auth of a successful login, set once in the constructor.
 */
package com.calmelor.android.event;

import com.calmelor.android.model.Auth;

/**
 * 登录成功的事件
 */
public class LoggedEvent {
    private Auth auth;

    public LoggedEvent(Auth auth) {
        this.auth = auth;
    }

    public Auth getAuth() {
        return auth;
    }
}
