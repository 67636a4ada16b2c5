/*
 * Gson-mapped item with a title and a url, plus an image url read from the JSON key "iconUrl".
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CollectionItemData implements Serializable {
    @SerializedName("iconUrl")
    public String imageUrl;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
}
