/*
 * Carries the newly uploaded Image to receivers; the image is fixed at construction.
 */
package com.calmelor.android.event;

import com.calmelor.android.model.Image;

/**
 * 新图片上传成功的事件
 */
public class ImageCreatedEvent {
    private Image image;

    public ImageCreatedEvent(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }
}
