package com.dravevo.model;

import java.io.Serializable;

/**
 * What a spoken reminder was understood as: the focus of the understanding ("schedule" for a
 * reminder, "other" when none was found), the tip and name the result may carry, the sentence as
 * said, what to be reminded of and when. Text fields start empty and dateTime starts as the
 * current moment, so a reminder made by hand fills in only what it needs.
 */
public class SpeechRecognition implements Serializable {

    private String focus = "";
    private String tip = "";
    private String speech = "";
    private String content = "";
    private String name = "";
    private DateTime dateTime = new DateTime();

    public String getFocus() {
        return focus;
    }

    public void setFocus(String focus) {
        this.focus = focus;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }

    public String getSpeech() {
        return speech;
    }

    public void setSpeech(String speech) {
        this.speech = speech;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }
}
