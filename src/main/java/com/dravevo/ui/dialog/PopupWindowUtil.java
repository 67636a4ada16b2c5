/*
 * Shows a small popup under an anchor view with two text entries. Each entry calls its own
 * caller-supplied listener and then closes the popup. A new popup is inflated on every call, and
 * nothing is shown when the anchor view is null.
 */
package com.dravevo.ui.dialog;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dravevo.enterplorer.R;

public class PopupWindowUtil {
    
    public interface  CreateGroupListener{
        public void onClick(View view);
    }

    public interface MassTextListener{
        public void onClick(View view);
    }
    public static void showIMPlusPopup(View targetView,final CreateGroupListener listener1,final MassTextListener listener2) {
        if (targetView != null) {
          final View contentView = LayoutInflater.from(targetView.getContext()).inflate(R.layout.im_plus_popupwindow_layout, null);
          TextView create_group = (TextView) contentView.findViewById(R.id.create_group);
          TextView mass_text = (TextView) contentView.findViewById(R.id.mass_text);
          // The last argument makes the popup focusable, so it takes touches while open.
          final PopupWindow popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
          popupWindow.setOutsideTouchable(true);
          // The background drawable and setOutsideTouchable together let a tap outside the popup
          // close it.
          popupWindow.setBackgroundDrawable(targetView.getContext().getResources().getDrawable(R.drawable.im_create_menu));
          popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
              
              // Returning false means the interceptor consumes nothing, so every touch reaches the
              // popup's own handling.
              return false;
            }
          });
          create_group.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                  // The caller's callback runs before the popup closes, with the tapped view as
                  // its argument.
                  listener1.onClick(v);
                  popupWindow.dismiss();
                  
              }
          });      
          mass_text.setOnClickListener(new View.OnClickListener() {

              @Override
              public void onClick(View v) {
                 listener2.onClick(v);
                 popupWindow.dismiss();
              }
          });
          // The offsets are pixels: 0 horizontally and -14 vertically, which raises the popup 14
          // pixels into the anchor's bottom edge.
          popupWindow.showAsDropDown(targetView, 0, -14);
        }
      }
}
