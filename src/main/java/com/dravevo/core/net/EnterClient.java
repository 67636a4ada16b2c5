package com.dravevo.core.net;

import android.text.TextUtils;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.internal.tls.OkHostnameVerifier;

public final class EnterClient {

  /**默认超时时间10s*/
  private static final int  DEFAULT_TIMEOUT = 10;
  private OkHttpClient mHubClient;
  private OkHttpClient mManagerClient;
  private List<Cookie> mCookieList;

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
    initSSLClient(mHubClient);
  }

  private void initSSLClient(OkHttpClient okHttpClient){
    /**
     * Verify server certificates and host names for https with the platform defaults
     * */
    SSLContext sslContext = null;
    try {
      sslContext = SSLContext.getInstance("SSL");
      sslContext.init(null, null, new java.security.SecureRandom());
    } catch (Exception e) {
      e.printStackTrace();
    }

    HostnameVerifier hostnameVerifier = new HostnameVerifier() {
      @Override
      public boolean verify(String hostname, SSLSession session) {
        return OkHostnameVerifier.INSTANCE.verify(hostname, session);
      }
    };

    try {
      Class<?> internalCacheClass = Class.forName("okhttp3.OkHttpClient");
      Field hostnameVerifierField = internalCacheClass.getDeclaredField("hostnameVerifier");
      hostnameVerifierField.setAccessible(true);
      hostnameVerifierField.set(okHttpClient, hostnameVerifier);

      Field sslSocketFactoryField = internalCacheClass.getDeclaredField("sslSocketFactory");
      sslSocketFactoryField.setAccessible(true);
      sslSocketFactoryField.set(okHttpClient, sslContext.getSocketFactory());
    } catch (Exception e) {
      e.printStackTrace();
    }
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
    if (!TextUtils.isEmpty(mHostName) && mPort != 0) {
      mManagerClient = configManagerClientBuilder(mManagerUrl)
              .proxy(new Proxy(Proxy.Type.HTTP, new InetSocketAddress(mHostName, mPort)))
              .build();
    } else {
      mManagerClient = configManagerClientBuilder(mManagerUrl)
              .build();
    }
    initSSLClient(mManagerClient);
  }
}
