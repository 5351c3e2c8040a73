package com.valvolix.fire.photo.text.sticker.Class;

/**
 * One sticker pack from the backend list: the zip to download, its thumbnail, its name and its
 * banner image.
 */
public class OnlineSticker {

    private String zipUrl;
    private String thumbUrl;
    private String name;
    private String imageUrl;

    /**
     * All four arguments are Strings, so a wrong argument order still compiles.
     */
    public OnlineSticker(String zipUrl, String thumbUrl, String name, String imageUrl) {
        this.zipUrl = zipUrl;
        this.thumbUrl = thumbUrl;
        this.name = name;
        this.imageUrl = imageUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public String getName() {
        return name;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
