/*
 * Collects device and app facts into one JSON string. The constructor keeps the application
 * context, and allInfo asks SystemUtils and FileSizeUtils for each field in a fixed order and puts
 * the results into one JSONObject; getDevicesID returns just the id.
 */
package com.dravevo.core.common;

import android.content.Context;
import android.os.Build;

import com.dravevo.core.utils.FileSizeUtils;
import com.dravevo.core.utils.SystemUtils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 设备信息(json)
 *
 * 调用：DeviceInfo info = new DeviceInfo(this);
 *      info.allInfo();
 *
 */
public final class DeviceInfo {

  private Context context;

  public DeviceInfo(Context context) {
    // Keeping the application context rather than the one passed in avoids holding an Activity
    // past its lifetime.
    this.context = context.getApplicationContext();
  }

  /**
   * 返回设备信息的json字符串
   */
  public String allInfo() {
    JSONObject obj = new JSONObject();
    // An exception in any step is printed and skips the remaining puts, so the JSON holds only the
    // fields added before it; if the IMSI lookup throws, "operator" and every later key are
    // missing.
    try {
      obj.put("devicePlatform", "Android");
      obj.put("deviceName", SystemUtils.getDevicesName());
      obj.put("appVersion", SystemUtils.getVersionName(context));
      obj.put("systemVersion", SystemUtils.getSystemVersion());
      obj.put("deviceId", SystemUtils.getDevicesID(context));
      // phoneNums is an array with one entry, the number from getPhoneNumber.
      JSONArray phones = new JSONArray();
      phones.put(SystemUtils.getPhoneNumber(context));
      obj.put("phoneNums", phones);
      obj.put("IMSI", SystemUtils.getSubscriberId(context));
      obj.put("operator", SystemUtils.getMobileOperator(context));
      obj.put("isRoot", SystemUtils.isDevicesRooted());
      obj.put("total", FileSizeUtils.getTotalMemorySize(context));
      obj.put("used", FileSizeUtils.getAvailableMemory(context));
      obj.put("MAC", SystemUtils.getMacAddress(context));
      obj.put("deviceBrand", android.os.Build.MANUFACTURER);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return obj.toString();
  }

  /**
   * 获取设备唯一deviceId
   */
  public String getDevicesID() {
    return SystemUtils.getDevicesID(context);
  }
}
