/*
 * A post category with an id and a name. It is Serializable so it can travel as an Intent extra,
 * as PostActivity reads it from the category extra.
 */
package com.calmelor.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文章分类
 */
public class Category implements Serializable {
    private int id;
    private String name;

    /**
     * PostActivity turns this id into a string for PostFragment.newInstance.
     */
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

    /**
     * 分类列表的返回结果
     */
    public static class Array {
        private String error;
        /**
         * May be null if the response lacks the list; nothing here substitutes an empty one.
         */
        private List<Category> categories;

        public String getError() {
            return error;
        }

        public void setError(String error) {
            this.error = error;
        }

        public List<Category> getCategories() {
            return categories;
        }

        public void setCategories(List<Category> categories) {
            this.categories = categories;
        }
    }
}
