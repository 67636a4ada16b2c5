package com.dravevo.model;

/**
 * One open tab in the tab list: its title and the URL of its screenshot.
 */
public class LabelListModel {

    private String title;
    private String imageUrl;

    public LabelListModel(String title, String imageUrl) {
        this.title = title;
        this.imageUrl = imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }
}
