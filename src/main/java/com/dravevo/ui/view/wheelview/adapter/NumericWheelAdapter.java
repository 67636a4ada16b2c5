package com.dravevo.ui.view.wheelview.adapter;

import android.content.Context;

import java.util.Locale;

/**
 * Wheel adapter for the whole numbers from minValue to maxValue, written with a format such as
 * "%02d" and followed by an optional label, e.g. "08时".
 */
public class NumericWheelAdapter extends ArrayWheelAdapter {

    private String label;

    public NumericWheelAdapter(Context context, int minValue, int maxValue, String format) {
        super(context, numbers(minValue, maxValue, format));
    }

    private static String[] numbers(int minValue, int maxValue, String format) {
        String[] values = new String[Math.max(0, maxValue - minValue + 1)];
        for (int i = 0; i < values.length; i++) {
            int value = minValue + i;
            values[i] = format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
        }
        return values;
    }

    public void setLabel(String label) {
        this.label = label;
        notifyDataChangedEvent();
    }

    @Override
    protected CharSequence getItemText(int index) {
        CharSequence text = super.getItemText(index);
        return label == null ? text : text + label;
    }
}
