package com.valvolix.fire.photo.text.sticker.Class;

import java.io.Serializable;

/**
 * One background: the full image and its thumbnail. Serializable because a list of them travels
 * in an intent extra.
 */
public class BackgroundImage implements Serializable {

    /**
     * Both fields are Strings, so the whole object serializes as is for the intent extra.
     */
    private String imageUrl;
    private String thumbUrl;

    public BackgroundImage(String imageUrl, String thumbUrl) {
        this.imageUrl = imageUrl;
        this.thumbUrl = thumbUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }
}
