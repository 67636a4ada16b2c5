/*
 * Callback through which contacts views report that department and contact refreshes have
 * finished, and hand over their child ListView.
 */
package com.dravevo.inter;

import android.widget.ListView;

public interface ContactsRefreshCallBack {
    void setDepartmentRefreshFinished(boolean departmentRefreshFinished);
    void setContactsToRefreshFinished(boolean contactsRefreshFinished);
    void setChildFragmentListView(ListView childFragmentListView);
}
