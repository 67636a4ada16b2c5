/*
 * Callback that is given the new message count when it changes.
 */
package com.dravevo.inter;

public interface MessageCallBack {
        void  onMessageChange(int amount);
}
