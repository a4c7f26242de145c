package com.tencent.mm.sdk.modelmsg;

/**
 * Stand-in for the old WeChat SDK's WXImageObject: a shared image.
 */
public class WXImageObject implements WXMediaMessage.IMediaObject {

    public String imageUrl;
}
