/*
 * Shows a focusable popup with delete and forward items, inflated once in the constructor and
 * sized to its content. show centres it in the window holding the given view. A click on either
 * item is passed to the PopClick registered through setPopClick, along with the popup itself.
 * Clicks made while no listener is set do nothing.
 */
package io.rong.app.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravevo.enterplorer.R;

public class FilePopWindow implements View.OnClickListener {
    private PopupWindow mPopWindow;
    private Context context;
    private PopClick listener;

    public FilePopWindow(Context context) {
        this.context = context;
        View contentView = LayoutInflater.from(context).inflate(R.layout.file_longcilck_pop, null);
        // The final true makes the popup focusable, so it takes touch and key input while open.
        mPopWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        mPopWindow.setContentView(contentView);
        TextView pop_delete = (TextView) contentView.findViewById(R.id.pop_delete);
        TextView pop_forward = (TextView) contentView.findViewById(R.id.pop_forward);
        pop_delete.setOnClickListener(this);
        pop_forward.setOnClickListener(this);
    }

    public void show(View view) {
        // Gravity.CENTER with zero offsets places the popup in the middle of the window, not
        // beside the view.
        mPopWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public void dissMissPop() {
        mPopWindow.dismiss();
    }

    public interface PopClick {
        void onClick(int resIdView, PopupWindow popupwindow);
    }

    public void setPopClick(PopClick listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // The view id lets the caller tell delete from forward, and the popup is passed so the
            // caller can dismiss it.
            listener.onClick(v.getId(), mPopWindow);
        }
    }
}
