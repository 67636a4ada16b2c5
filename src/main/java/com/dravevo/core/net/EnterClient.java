/*
 * Keeps one shared instance holding two OkHttp clients with 10-second timeouts. The hub client is
 * built at construction. The manager client is built only by initManagerClient, so
 * getManagerClient returns null until that is called. The manager client gets an optional HTTP
 * proxy and a cookie jar that captures cookies from the manager URL's responses. The jar replays
 * those cookies on every request, and getManagerCookies hands out the same stored list.
 */
package com.dravevo.core.net;

import android.text.TextUtils;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;

public final class EnterClient {

  /**默认超时时间10s*/
  private static final int  DEFAULT_TIMEOUT = 10;
  private OkHttpClient mHubClient;
  private OkHttpClient mManagerClient;
  private List<Cookie> mCookieList;

  /**
   * The holder class is initialized on the first getInstances call, so the instance is created
   * once and lazily.
   */
  private static final class SingletonHolder {
    private static final EnterClient instance = new EnterClient();
  }

  private OkHttpClient.Builder configManagerClientBuilder(final String managerUrl) {
    OkHttpClient.Builder builder = new OkHttpClient.Builder();
    builder.connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS);
    builder.cookieJar(new CookieJar() {
      @Override
      public List<Cookie> loadForRequest(HttpUrl url) {
        // Returns the stored list for every host, not only the manager URL; before any capture it
        // is the empty list from the constructor.
        return mCookieList;
      }

      @Override
      public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        if (TextUtils.isEmpty(managerUrl)) {
          return;
        }
        if (url.toString().equals(managerUrl) && cookies != null && cookies.size() > 0) {
          mCookieList = cookies;
        }
      }
    });
    return builder;
  }

  public static EnterClient getInstances() {
    return SingletonHolder.instance;
  }

  private EnterClient() {
    mHubClient = new OkHttpClient.Builder()
            .connectTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .writeTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .readTimeout(DEFAULT_TIMEOUT, TimeUnit.SECONDS)
            .build();
    mCookieList = new ArrayList<>();
  }

  public OkHttpClient getHubClient() {
    return mHubClient;
  }

  public OkHttpClient getManagerClient() {
    return mManagerClient;
  }

  public List<Cookie> getManagerCookies() {
    return mCookieList;
  }

  public void initManagerClient(String mManagerUrl, String mHostName, int mPort) {
    // A proxy is used only with a non-empty host and a non-zero port; for example ("", 8080)
    // connects directly. Calling this again replaces the client but keeps the captured cookies.
    if (!TextUtils.isEmpty(mHostName) && mPort != 0) {
      mManagerClient = configManagerClientBuilder(mManagerUrl)
              .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mHostName, mPort)))
              .build();
    } else {
      mManagerClient = configManagerClientBuilder(mManagerUrl)
              .build();
    }
  }
}
