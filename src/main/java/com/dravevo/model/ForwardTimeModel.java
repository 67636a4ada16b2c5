/*
 * Immutable: value and unit are set once in the constructor and only read afterwards. Neither is
 * checked, so any int and any unit text are accepted.
 */
package com.dravevo.model;

/**
 * Event carrying how long before the reminder it should ring: a value and its unit
 * ("分钟", "小时" or "天").
 */
public class ForwardTimeModel {

    private int value;
    private String unit;

    public ForwardTimeModel(int value, String unit) {
        this.value = value;
        this.unit = unit;
    }

    public int getValue() {
        return value;
    }

    public String getUnit() {
        return unit;
    }
}
