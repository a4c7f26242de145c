package com.umeng.fb.model;

import android.os.Handler;
import android.os.Looper;

import com.umeng.fb.SyncListener;

import java.util.ArrayList;

/**
 * Stand-in for Umeng feedback's Conversation. It holds no developer replies, so a sync always
 * answers an empty list.
 */
public class Conversation {

    public void sync(final SyncListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onReceiveDevReply(new ArrayList<Reply>());
            }
        });
    }
}
