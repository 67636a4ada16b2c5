package com.dravevo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.dravevo.model.YspEvent;

import io.rong.eventbus.EventBus;

public class NetChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // Only a connected, available network is reported by type; a null info or any other state
        // falls through to the disconnected event below.
        if (info != null && info.isConnected() && info.isAvailable()) {
            int type = info.getType();
            // Type 0 is ConnectivityManager.TYPE_MOBILE and 1 is TYPE_WIFI; other types post
            // nothing at all.
            if (type == 0) {// mobile
                EventBus.getDefault().post(new YspEvent.NetChangeEvent(false));
            } else if (type == 1) {// wifi
                WifiManager manager2 = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info2 = manager2.getConnectionInfo();
                String net = info2.getSSID();
                // SSID is reported in quotes; strip them
                EventBus.getDefault().post(new YspEvent.NetChangeEvent(true, net.substring(1, net.length() - 1)));
            }
        } else {
            // Built with the no-argument constructor and then explicitly marked as not connected.
            YspEvent.NetChangeEvent e = new YspEvent.NetChangeEvent();
            e.setNetConnected(false);
            EventBus.getDefault().post(e);
        }
    }
}
