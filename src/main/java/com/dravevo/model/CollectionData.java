/*
 * Gson-mapped response holding a status, a message and the collection items read from the "data"
 * key.
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class CollectionData implements Serializable {
    @SerializedName("message")
    public String message;
    @SerializedName("status")
    public int status;
    @SerializedName("data")
    public List<CollectionItemData> collectionItemData;
}
