/*
 * Describes a recommended app: id, name, description, icon address, download URL and package name.
 * Array wraps a list response together with its error string. The snake_case getters let fastjson
 * map keys such as download_url and package_name directly.
 */
package com.calmelor.android.model;

import java.util.List;

/**
 * 推荐应用
 */
public class RApp {
    private int id;
    private String name;
    private String description;
    /** 图标地址 */
    private String icon;
    /**
     * Kept as a string; nothing here checks or opens it.
     */
    private String download_url;
    /**
     * A plain string; this class does not look the package up on the device.
     */
    private String package_name;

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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getDownload_url() {
        return download_url;
    }

    public void setDownload_url(String download_url) {
        this.download_url = download_url;
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }

    /**
     * 应用列表的返回结果
     */
    public static class Array {
        private String error;
        /**
         * May be null if the response lacks the list; nothing here substitutes an empty one.
         */
        private List<RApp> rapps;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public List<RApp> getRapps() {
            return rapps;
        }

        public void setRapps(List<RApp> rapps) {
            this.rapps = rapps;
        }
    }
}
