/*
 * Gson-mapped status code and message, read from the JSON keys "status" and "message".
 */
package com.dravevo.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class AppStatus implements Serializable {
    @SerializedName("status")
    public int status;
    @SerializedName("message")
    public String message;
}
