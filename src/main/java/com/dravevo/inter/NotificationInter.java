package com.dravevo.inter;

import java.io.Serializable;

/**
 * 通知接口，传递通知消息用
 */
public interface NotificationInter extends Serializable {
}
