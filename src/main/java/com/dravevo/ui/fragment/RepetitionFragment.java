/*
 * Binds nine check boxes to one listener. On any change it posts a fresh snapshot of all their
 * states as a RepetitionStatusModel. The boxes are independent here, so single weekdays, every day
 * and never can be checked together, and the receiver gets them exactly as they are.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.dravevo.enterplorer.R;
import com.dravevo.model.RepetitionStatusModel;

import io.rong.eventbus.EventBus;

/**
 * Lets the user pick the weekdays a reminder repeats on, or every day, or never, and posts the
 * choice on the event bus after every change.
 */
public class RepetitionFragment extends Fragment implements CompoundButton.OnCheckedChangeListener {
    /**
     * Index i of the posted array is the check box at index i: Monday to Sunday, then every day
     * (7) and never (8), as the reminder detail page reads them.
     */
    private static final int[] CHECK_IDS = {R.id.cb_monday, R.id.cb_tuesday, R.id.cb_wednesday,
            R.id.cb_thursday, R.id.cb_friday, R.id.cb_saturday, R.id.cb_sunday,
            R.id.cb_every_day, R.id.cb_never};

    /**
     * Sized from CHECK_IDS, so adding an id grows both the views and the posted array.
     */
    private CheckBox[] checkBoxes = new CheckBox[CHECK_IDS.length];

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_repetition, container, false);
        for (int i = 0; i < CHECK_IDS.length; i++) {
            checkBoxes[i] = (CheckBox) view.findViewById(CHECK_IDS[i]);
            checkBoxes[i].setOnCheckedChangeListener(this);
        }
        return view;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The snapshot is read from every box, not from isChecked, so it is the same whichever box
        // fired. For example, checking Monday alone posts true at index 0 and false everywhere
        // else.
        boolean[] status = new boolean[checkBoxes.length];
        for (int i = 0; i < checkBoxes.length; i++) {
            status[i] = checkBoxes[i].isChecked();
        }
        // Each change posts a new array, so snapshots posted earlier are not altered by later
        // clicks.
        EventBus.getDefault().post(new RepetitionStatusModel(status));
    }
}
