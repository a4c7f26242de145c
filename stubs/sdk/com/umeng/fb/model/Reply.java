package com.umeng.fb.model;

/**
 * Stand-in for Umeng feedback's Reply: one message of a conversation. Nothing here reads its
 * content, so it carries none.
 */
public class Reply {
}
