/*
 * Carries the date as a single text value that nothing here parses or checks. It is null until
 * set.
 */
package com.dravevo.model;

/**
 * Event carrying a date picked for a reminder, as "year-month-day".
 */
public class DateString {

    private String dateString;

    public String getDateString() {
        return dateString;
    }

    public void setDateString(String dateString) {
        this.dateString = dateString;
    }
}
