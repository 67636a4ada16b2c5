/*
 * Turns connectivity broadcasts into network-change events on the shared EventBus. The receiver
 * reads the active network from ConnectivityManager. A connected mobile network posts an event
 * with false. A connected Wi-Fi network posts one with true plus its SSID. When no network is
 * connected, it posts an event whose connected flag is set to false.
 */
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
        // All three checks must pass. A null NetworkInfo means there is no active network, and it
        // goes to the disconnected branch.
        if (info != null && info.isConnected() && info.isAvailable()) {
            int type = info.getType();
            // Other types post nothing at all.
            if (type == ConnectivityManager.TYPE_MOBILE) {
                EventBus.getDefault().post(new YspEvent.NetChangeEvent(false));
            } else if (type == ConnectivityManager.TYPE_WIFI) {
                WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                String net = wifiInfo.getSSID();
                // SSID is reported in quotes; strip them
                EventBus.getDefault().post(new YspEvent.NetChangeEvent(true, net.substring(1, net.length() - 1)));
            }
        } else {
            // This event is built with the no-argument constructor and then marked not connected,
            // while the connected cases pass their values to the constructor.
            YspEvent.NetChangeEvent e = new YspEvent.NetChangeEvent();
            e.setNetConnected(false);
            EventBus.getDefault().post(e);
        }
    }
}
