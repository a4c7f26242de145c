/*
 * Check-in response from QiandaoApi.store: status holds the text to show, and error holds any
 * error text from the server.
 */
package com.calmelor.android.model;

/**
 * 签到的返回结果
 */
public class Qiandao {
    private String error;
    /** 签到状态，显示在签到一栏 */
    private String status;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
