package com.valvolix.fire.photo.text.sticker.Class;

import java.util.ArrayList;

/**
 * One background category from the backend list: its name and its images.
 */
public class BackgroundCategory {

    private String categoryName;
    private ArrayList<BackgroundImage> images;

    /**
     * Keeps the caller's list itself, not a copy, so later changes to that list show through
     * getImages.
     */
    public BackgroundCategory(String categoryName, ArrayList<BackgroundImage> images) {
        this.categoryName = categoryName;
        this.images = images;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ArrayList<BackgroundImage> getImages() {
        return images;
    }
}
