/*
 * Document actions whose parameters match a dialog click listener's, so a dialog choice can be
 * routed to edit or preview.
 */
package com.dravevo.inter;

import android.content.DialogInterface;

/**
 * 描述: 文档操作界面
 */
public interface DocumentOperationInterface {
    /**
     * 调用文档编辑插件
     */
    void operationEdit(DialogInterface dialog, int which);

    void preview(DialogInterface dialog, int which);
}
