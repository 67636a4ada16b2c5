/*
 * Binds a list of NotifyInfo reminders to list rows, each showing the reminder's text and a
 * checkbox loaded from the stored notification status. A tap on the checkbox writes the new status
 * through DatabaseUtil. It then either schedules the item's alarm or cancels it through AlarmSet.
 * After the toggle, a reminder whose date has passed and whose repetition string is empty is
 * removed from the backing list, and the list is redrawn. updateListView swaps in a whole new
 * list.
 */
package com.dravevo.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.model.NotifyInfo;
import com.dravevo.utils.AlarmSet;

import io.rong.app.utils.StringUtilSub;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NotificationAdapter extends BaseAdapter {
    private Context context;
    private HashMap<Integer,Boolean> isSelected;
    /**
     * May be null; getCount then reports 0 rows and getItem returns null.
     */
    private List<NotifyInfo> list = null;
    private ListView mListView;

    public NotificationAdapter(Context context, List<NotifyInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return list != null ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Stores the caller's list by reference, so the removals done by the click handler change that
     * same list object.
     */
    public void updateListView(List<NotifyInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Keeps the first parent seen; the cast assumes the adapter is attached to a ListView.
        if (mListView == null) {
            mListView = (ListView) parent;
        }
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Inflating with a null root means the item layout's own root layout parameters are
            // not taken from the parent.
            convertView = LayoutInflater.from(context).inflate(R.layout.notifi_item, null);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content_view);
            viewHolder.switchView = (CheckBox) convertView.findViewById(R.id.switch_View);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // With a recognised time text, the row shows "time,content" passed to
        // StringUtilSub.subSting with 0 and 15; without one, only the content is passed, with 0
        // and 10.
        if (list.get(position).getSpeechRecognition().getDateTime().getTimeOrig() != null) {
            viewHolder.contentView.setText(StringUtilSub.getInstance().subSting(0, list.get(position).getSpeechRecognition().getDateTime().getTimeOrig() + "," + list.get(position).getSpeechRecognition().getContent(), 15));

        } else {
            viewHolder.contentView.setText(StringUtilSub.getInstance().subSting(0, list.get(position).getSpeechRecognition().getContent(), 10));

        }
            // An empty status shows the checkbox unchecked.
            if (!TextUtils.isEmpty(list.get(position).getNotifiStatus())) {
                // Boolean.valueOf gives true only for "true" in any letter case, so any other
                // non-empty text, such as "yes", also leaves the box unchecked.
                viewHolder.switchView.setChecked(Boolean.valueOf(list.get(position).getNotifiStatus()));
        } else {
            viewHolder.switchView.setChecked(false);
        }
        // A fresh listener is set on every bind and replaces the one left on a recycled view, so
        // the captured position is always the row now shown.
        viewHolder.switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox switchView = (CheckBox) v;
                DatabaseUtil dbu = new DatabaseUtil();
                // The click has already toggled the box, so isChecked is the new state; it is
                // stored as "true" or "false", the same form the bind step parses back.
                dbu.updateNotifiStatus(list.get(position).get_id(), String.valueOf(switchView.isChecked()));
                if (switchView.isChecked()) {
                    // Checking the box schedules the reminder's alarm; unchecking cancels it
                    // through a new AlarmSet bound to the same context.
                    list.get(position).setAlarm(context);
                }else{
                    AlarmSet as = new AlarmSet(context);
                    as.cancelAlarm(list.get(position));
                }
                // A one-off reminder whose time has already passed is dropped from the list
                if (list.get(position).getSpeechRecognition().getDateTime().getInfactDate().before(new Date())) {
                    // An empty repetition string marks a one-off reminder; repeating reminders
                    // stay in the list even when their date is past.
                    if (list.get(position).getRepetitionTime().length()==0) {
                        list.remove(position);
                        notifyDatasetChanged();
                    }

                }
            }
        });
        return convertView;
    }

    public void notifyDatasetChanged() {
        notifyDataSetChanged();
    }

    public NotificationAdapter getAdapter() {
        return this;
    }

    /**
     * Holds the row's two child views as the row's tag, so a recycled row is bound without calling
     * findViewById again.
     */
    class ViewHolder {
        TextView contentView;
        CheckBox switchView;

        public TextView getContentView() {
            return contentView;
        }

        public void setContentView(TextView contentView) {
            this.contentView = contentView;
        }

        public CheckBox getSwitchView() {
            return switchView;
        }

        public void setSwitchView(CheckBox switchView) {
            this.switchView = switchView;
        }
    }
    public  HashMap<Integer,Boolean> getIsSelected() {
        return isSelected;
    }

    public  void setIsSelected(HashMap<Integer,Boolean> isSelected) {
        this.isSelected = isSelected;
    }
}
