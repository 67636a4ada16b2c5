/*
 * Serializable pairing of a GroupInfoTab with a list of SortModel entries. Both start null and are
 * set through setters, which store the list reference as given.
 */
package com.dravevo.model;

import java.io.Serializable;
import java.util.List;

public class GroupTabAndContact implements Serializable {
    private GroupInfoTab groupTab;
    private List<SortModel> mSortList;

    public GroupInfoTab getGroupTab() {
        return groupTab;
    }

    public void setGroupTab(GroupInfoTab groupTab) {
        this.groupTab = groupTab;
    }

    public List<SortModel> getmSortList() {
        return mSortList;
    }

    public void setmSortList(List<SortModel> mSortList) {
        this.mSortList = mSortList;
    }
}
