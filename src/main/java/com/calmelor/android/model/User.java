/*
 * Plain data holder for a user: id, name, email, avatar address and two flags for bound QQ and
 * WeChat accounts, each read and written through its own getter and setter, and Serializable so
 * Java serialization can write it whole.
 */
package com.calmelor.android.model;

import java.io.Serializable;

/**
 * 用户
 */
public class User implements Serializable {
    private int id;
    private String name;
    private String email;
    private String avatar_url;
    /** 是否绑定了QQ */
    private boolean qq;
    /** 是否绑定了微信 */
    private boolean weixin;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    /**
     * The getter keeps the underscore, so JavaBean-based JSON mapping such as fastjson names this
     * property avatar_url, the same as the field.
     */
    public String getAvatar_url() {
        return avatar_url;
    }

    public void setAvatar_url(String avatar_url) {
        this.avatar_url = avatar_url;
    }

    public boolean isQq() {
        return qq;
    }

    public void setQq(boolean qq) {
        this.qq = qq;
    }

    public boolean isWeixin() {
        return weixin;
    }

    public void setWeixin(boolean weixin) {
        this.weixin = weixin;
    }
}
