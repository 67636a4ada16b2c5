/*
 * Shows a saved set of past company names as a list, where a tap on a name passes it to the host
 * and a tap on the remove icon deletes it. onCreate copies the stored set into
 * mCompanyNameHisData, and onViewCreated gives that same set object to ContentAdapter. A shared
 * click listener reads the row position from the clicked view's tag and maps it back to a name
 * through the adapter. Removal edits the shared set, writes it back under the same preference key
 * and refreshes the list. The host receives the names through OnFragmentInteraction.
 */
package com.dravevo.ui.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.dravevo.enterplorer.R;

import java.util.HashSet;
import java.util.Set;

public class CompanyNameHistoryFragment extends Fragment {

    @Bind(R.id.list_company_name_his)
    protected ListView mCompanyNameLv;
    private OnFragmentInteraction onFragmentInteraction;

    /**
     * Held by reference in ContentAdapter as well, so a removal here changes the list's rows once
     * notifyDataSetChanged runs.
     */
    private Set<String> mCompanyNameHisData;
    private SharedPreferences mPreferences;

    private Context mContext;
    private ContentAdapter mContentAdapter;

    public static CompanyNameHistoryFragment newInstance() {
        return new CompanyNameHistoryFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement the interface leaves the field null, and the click
        // handler then skips both callbacks.
        if(context instanceof OnFragmentInteraction){
            onFragmentInteraction = (OnFragmentInteraction) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getContext();
        mPreferences = mContext.getSharedPreferences("enter_no_clear_sp", Context.MODE_PRIVATE);
        // Work on a copy: the set returned by SharedPreferences must not be modified in place
        mCompanyNameHisData = new HashSet<String>(mPreferences.getStringSet("my_old_domain_name", new HashSet<String>()));
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_company_name_history, container, false);
        // Fills mCompanyNameLv before onViewCreated, which sets the adapter on it.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mContentAdapter = new ContentAdapter(mContext, mCompanyNameHisData, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getView tags both the name and the icon with the row position, so this index
                // always refers to the adapter's current order.
                int position = (int) v.getTag();
                switch (v.getId()) {
                    case R.id.old_domain:
                        if (onFragmentInteraction != null) {
                            onFragmentInteraction.itemSelected(mContentAdapter.getItem(position));
                        }
                        break;
                    case R.id.old_data_remove:
                        String companyName = mContentAdapter.getItem(position);
                        // The preference write and refresh run only when the name is still
                        // present, but closeItem is sent in either case.
                        if (mCompanyNameHisData.contains(companyName)) {
                            mCompanyNameHisData.remove(companyName);
                            // Stores the reduced set under the key onCreate reads, so the removal
                            // survives the next fragment creation.
                            mPreferences.edit().putStringSet("my_old_domain_name", mCompanyNameHisData).apply();
                            mContentAdapter.notifyDataSetChanged();
                        }
                        if (onFragmentInteraction != null) {
                            onFragmentInteraction.closeItem(companyName);
                        }
                        break;
                }
            }
        });
        mCompanyNameLv.setAdapter(mContentAdapter);
    }

    public interface OnFragmentInteraction {
        void closeItem(String companyName);
        void itemSelected(String companyName);
    }

    public static class ContentAdapter extends BaseAdapter {
        private Context context;
        private Set<String> dataSet;
        private View.OnClickListener clickListener;

        ContentAdapter(Context context, Set<String> dataSet, View.OnClickListener clickListener) {
            this.context = context;
            this.dataSet = dataSet;
            this.clickListener = clickListener;
        }

        @Override
        public int getCount() {
            // A null set shows as an empty list instead of failing.
            return dataSet == null ? 0 : dataSet.size();
        }

        @Override
        public String getItem(int position) {
            // Walks the set in its iteration order until it reaches the position. With the
            // iteration order a, b, c, position 1 returns b after one skipped entry. A position
            // past the end leaves target empty.
            int index = 0;
            String target = "";
            for (String s : dataSet) {
                if (index == position) {
                    target = s;
                    break;
                }
                index++;
            }
            return target;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // A recycled row already carries its ViewHolder as its tag, so inflation and binding
            // happen only for new rows.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.domain_popwindow_item, parent, false);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            viewHolder.tvCompanyName.setText(getItem(position));
            viewHolder.tvCompanyName.setOnClickListener(clickListener);
            // The position tags are set again on every call, because a recycled row may still hold
            // the position it showed before.
            viewHolder.tvCompanyName.setTag(position);
            viewHolder.ivCloseItem.setTag(position);
            viewHolder.ivCloseItem.setOnClickListener(clickListener);
            return convertView;
        }

        static class ViewHolder {
            @Bind(R.id.old_domain)
            TextView tvCompanyName;
            @Bind(R.id.old_data_remove)
            ImageView ivCloseItem;

            public ViewHolder(View view) {
                ButterKnife.bind(this, view);
            }
        }
    }
}
