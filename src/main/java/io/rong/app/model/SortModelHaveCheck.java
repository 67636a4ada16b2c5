/*
 * Pairs a SortModel with a per-friend selection flag. Because status is a boxed Boolean, it is
 * null until set.
 */
package io.rong.app.model;

import com.dravevo.model.SortModel;

public class SortModelHaveCheck {
    /** 对应的 SortModel*/
    private SortModel sortModel;
    /** 每个好友是否被选中*/
    private Boolean status;

    public SortModel getSortModel() {
        return sortModel;
    }

    public void setSortModel(SortModel sortModel) {
        this.sortModel = sortModel;
    }

    public Boolean getStatus() {
        return status;
    }

    public void setStatus(Boolean status) {
        this.status = status;
    }
}
