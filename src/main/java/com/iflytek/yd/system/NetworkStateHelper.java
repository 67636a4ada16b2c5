/*
 * Takes a one-time snapshot of the active network in the constructor and answers every query from
 * that snapshot, so a new instance is needed to see later changes in connectivity.
 */
package com.iflytek.yd.system;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import com.iflytek.yd.log.Logger;

/**
 * 网络状态helper类
 */
public class NetworkStateHelper {

	private ConnectivityManager connectivityManager = null;

	private NetworkInfo networkInfo = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 */
	public NetworkStateHelper(Context context) {
		try {
			connectivityManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			if (connectivityManager != null)
				networkInfo = connectivityManager.getActiveNetworkInfo();
		} catch (Exception e) {
			Logger.log("", "", e);
		}
	}

	/**
	 * 获得网络类型
	 * 
	 * @return 当前网络类型，无网络信息时返回-1
	 */
	public int getNetworkType() {
		// Returns -1 when the service was missing, the lookup threw, or no network was active,
		// since networkInfo then stays null.
		return null != networkInfo ? networkInfo.getType() : -1;
	}

	/**
	 * 是否已经连接至网络
	 * 
	 * @return true or false
	 */
	public boolean isNetworkConnected() {
		return null != networkInfo ? networkInfo.isConnected() : false;
	}

}
