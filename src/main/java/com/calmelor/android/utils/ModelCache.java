/*
 * Keeps one list of objects per key as a JSON array in the private "model_cache" preferences file.
 * getList hands the stored list to the listener on the calling thread. saveList either overwrites
 * the stored list or merges into it by the integer id property, which is read through fastjson.
 */
package com.calmelor.android.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

/**
 * 列表数据的本地缓存，每个key一份，以JSON保存在SharedPreferences中
 */
public class ModelCache<T> {
    private SharedPreferences mPreferences;
    private String mKey;
    private Class<T> mClazz;

    public interface Listener<T> {
        void onResponse(ArrayList<T> list);
    }

    public ModelCache(Context context, String key, Class<T> clazz) {
        mPreferences = context.getSharedPreferences("model_cache", Context.MODE_PRIVATE);
        mKey = key;
        mClazz = clazz;
    }

    /**
     * 读取缓存的列表，没有缓存时返回空列表
     * @param listener 结果监听器
     */
    public void getList(Listener<T> listener) {
        listener.onResponse(read());
    }

    /**
     * 保存列表
     * @param list 要保存的数据
     * @param replace true时整体替换缓存，false时按id合并到缓存中
     */
    public void saveList(List<T> list, boolean replace) {
        if (!replace) {
            // 同一id只留一条，后保存的覆盖先保存的，按id从大到小排列
            TreeMap<Integer, T> map = new TreeMap<>(Collections.<Integer>reverseOrder());
            for (T item : read()) {
                map.put(id(item), item);
            }
            for (T item : list) {
                map.put(id(item), item);
            }
            list = new ArrayList<>(map.values());
        }
        mPreferences.edit().putString(mKey, JSON.toJSONString(list)).apply();
    }

    private ArrayList<T> read() {
        // A missing key reads as "[]", which gives an empty list rather than null.
        return new ArrayList<>(JSON.parseArray(mPreferences.getString(mKey, "[]"), mClazz));
    }

    private int id(T item) {
        return ((JSONObject) JSON.toJSON(item)).getIntValue("id");
    }
}
