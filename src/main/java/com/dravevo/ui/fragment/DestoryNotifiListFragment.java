/*
 * Lists the reminders from the local database for the uuid stored in preferences, reloading the
 * whole list on every NotifiDeleteModel event. onCreate creates the database helper, reads the
 * user id and registers with the EventBus. onCreateView builds the list and adapter, then loads
 * once. A click opens DialogHelper's delete dialog for the NotifyInfo at that row. The inner
 * adapter renders each reminder as its content above its date and time.
 */
package com.dravevo.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dravevo.db.DatabaseUtil;
import com.dravevo.enterplorer.R;
import com.dravevo.manager.YspPreferences;
import com.dravevo.model.NotifiDeleteModel;
import com.dravevo.model.NotifyInfo;
import com.dravevo.ui.dialog.DialogHelper;

import io.rong.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 历史记录: the current user's one-off reminders whose time has passed. A tap asks to delete the
 * reminder; the list reloads when the dialog posts NotifiDeleteModel.
 */
public class DestoryNotifiListFragment extends Fragment {
    private ListView listView;
    private DestoryAdapter adapter;
    private DatabaseUtil dbu;
    private String uuid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dbu = new DatabaseUtil();
        // The uuid is read once per fragment instance, so a different stored uuid only takes
        // effect in a new fragment.
        uuid = YspPreferences.getInstance().getSharedPreferences().getString("uuid", "");
        EventBus.getDefault().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_destory_notifi_list, container, false);
        listView = (ListView) view.findViewById(R.id.lv_destory_notifi);
        // The empty view is shown in place of the list whenever the adapter count is zero.
        listView.setEmptyView(view.findViewById(R.id.tv_destory_notifi_empty));
        adapter = new DestoryAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // getItem returns the NotifyInfo at this position in the list last passed to
                // updateListView.
                NotifyInfo notifyInfo = (NotifyInfo) adapter.getItem(position);
                DialogHelper.getNotifiDestoryDeleteDialog(getActivity(), notifyInfo).show();
            }
        });
        loadData();
        return view;
    }

    /**
     * false selects the past reminders without repetition.
     */
    private void loadData() {
        // Replaces the whole adapter list with the query result; rows are not merged.
        adapter.updateListView(dbu.queryNotifiAll(false, uuid));
    }

    /**
     * Delivered on the main thread, so the reload touches the adapter directly.
     */
    public void onEventMainThread(NotifiDeleteModel event) {
        loadData();
    }

    @Override
    public void onDestroy() {
        // Unregisters before super.onDestroy, pairing with the register in onCreate.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class DestoryAdapter extends BaseAdapter {
        /**
         * Starts empty, so getCount is 0 before the first load.
         */
        private List<NotifyInfo> list = new ArrayList<>();

        void updateListView(List<NotifyInfo> list) {
            // Keeps the caller's list object itself; there is no copy.
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, so ids are not stable across reloads.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Rows use the platform's two-line layout. A recycled convertView is reused, and
                // only its two texts are rewritten.
                convertView = LayoutInflater.from(getActivity()).inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            NotifyInfo notifyInfo = list.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(notifyInfo.getSpeechRecognition().getContent());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(
                    notifyInfo.getSpeechRecognition().getDateTime().getDate() + " " + notifyInfo.getSpeechRecognition().getDateTime().getTime());
            return convertView;
        }
    }
}
