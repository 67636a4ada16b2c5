/*
 * Posts the full text of one EditText as a NotifiContextModel on the default EventBus after every
 * edit. The receiver always gets the complete current text, not just the change.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifiContextModel;

import io.rong.eventbus.EventBus;

/**
 * Edits the text of a reminder and posts it on the event bus as the user types.
 */
public class NotifiContextEditFragment extends Fragment {
    private EditText editContext;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notifi_context_edit, container, false);
        editContext = (EditText) view.findViewById(R.id.et_notifi_context);
        editContext.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Fires once per edit, so typing "abc" posts "a", then "ab", then "abc".
                sendEventInfo(s.toString());
            }
        });
        return view;
    }

    /**
     * Public, so it can also be called directly; every call posts a new model object.
     */
    public void sendEventInfo(String context) {
        NotifiContextModel notifiContextModel = new NotifiContextModel();
        notifiContextModel.setContext(context);
        EventBus.getDefault().post(notifiContextModel);
    }
}
