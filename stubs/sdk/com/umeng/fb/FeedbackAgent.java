package com.umeng.fb;

import android.content.Context;
import android.content.Intent;

import com.umeng.fb.model.Conversation;

/**
 * Stand-in for Umeng feedback's FeedbackAgent: opens the stand-in feedback screen and hands out the
 * default conversation.
 */
public class FeedbackAgent {

    private Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context;
    }

    public void startFeedbackActivity() {
        mContext.startActivity(new Intent(mContext, ConversationActivity.class));
    }

    public Conversation getDefaultConversation() {
        return new Conversation();
    }
}
