package com.dravevo.enterplorer.browser;

import android.content.Context;
import android.net.Uri;
import android.net.http.SslError;
import android.text.TextUtils;
import android.webkit.ValueCallback;

import com.dravevo.core.utils.MimeTypeUtils;
import com.dravevo.core.utils.NetUtils;
import com.dravevo.manager.YspPreferences;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.xwalk.core.XWalkResourceClient;
import org.xwalk.core.XWalkView;
import org.xwalk.core.XWalkWebResourceRequest;
import org.xwalk.core.XWalkWebResourceResponse;

public class BaseHomeWebViewClient extends XWalkResourceClient {
    Context mContext;
    String mHomeUrl;

    public BaseHomeWebViewClient(Context context, String homeUrl, XWalkView xWalkView) {
        super(xWalkView);
        mContext = context;
        mHomeUrl = homeUrl;
    }

    @Override
    public XWalkWebResourceResponse shouldInterceptLoadRequest(XWalkView view, XWalkWebResourceRequest request) {

        String url = request.getUrl().toString();


        final Uri uri = Uri.parse(url);
        // Requests without a parseable URI or with an empty path are left to the default loader,
        // so the rules below can rely on a non-empty encoded path for the MIME lookup.
        if (uri == null) {
            return super.shouldInterceptLoadRequest(view, request);
        }

        String encodedPath = uri.getEncodedPath();
        if (TextUtils.isEmpty(encodedPath)) {
            return super.shouldInterceptLoadRequest(view, request);
        }

        // Init
        if (url.endsWith("_init.js")) {
            try {
                InputStream localCopy = view.getContext().getAssets().open("empty");
                return super.createXWalkWebResourceResponse("text/javascript", "UTF-8", localCopy);
            } catch (Exception e) {

            }
        }

        // local data
        if (url.startsWith("enterplorer://static/")) {
            String target = url.replace("enterplorer://", "home/");
            try {
                InputStream localCopy = mContext.getAssets().open(target);
                return super.createXWalkWebResourceResponse(MimeTypeUtils.getMimeType(encodedPath), "UTF-8", localCopy);
            } catch (Exception e) {
            }
        }

        // custom data
        if (url.contains("enterplorer://home/data.js")) {

            try {
                // An unset ysp_data_js preference yields an empty string and thus an empty
                // response body rather than a failed load.
                String config = YspPreferences.getInstance().getSharedPreferences()
                        .getString("ysp_data_js", "");
                InputStream stream = new ByteArrayInputStream(config.getBytes("UTF-8"));
                return super.createXWalkWebResourceResponse(MimeTypeUtils.getMimeType(encodedPath), "UTF-8", stream);
            } catch (Exception e) {
            }
        }

        return super.shouldInterceptLoadRequest(view, request);
    }

    @Override
    public void onReceivedLoadError(XWalkView view, int errorCode, final String description,
                                    final String failingUrl) {
        String errorDescription = description;
        // Unlisted descriptions pass to the base class unchanged; for an unresolved host the
        // message depends on whether any network is currently available.
        switch (description){
            case "net::ERR_CONNECTION_TIMED_OUT":
                errorDescription = "网络请求超时";
                break;
            case "net::ERR_FILE_NOT_FOUND":
                errorDescription = "文件不存在";
                break;
            case "net::ERR_NAME_NOT_RESOLVED":
                if (!NetUtils.isNetworkAvailable(view.getContext())){
                    errorDescription = "网络不可用，请检查网络";
                }else {
                    errorDescription = "域名解析失败，请检查服务器";
                }
                break;
            case "net::ERR_ADDRESS_UNREACHABLE":
                errorDescription = "无法连接到服务器";
                break;
            case "net::ERR_EMPTY_RESPONSE":
                errorDescription = "服务器已断开连接，且未发送任何数据";
                break;
            case "net::ERR_UNKNOWN_URL_SCHEME":
                errorDescription = "网页载入失败";
                break;
            case "net::ERR_PROXY_CONNECTION_FAILED":
                errorDescription = "代理连接失败";
                break;
            case "net::ERR_CACHE_READ_FAILURE":
                errorDescription = "缓存读取失败";
                break;
            default:
                break;
        }
        super.onReceivedLoadError(view, errorCode, errorDescription, failingUrl);
    }

    @Override
    public void onReceivedSslError(XWalkView view, ValueCallback<Boolean> callback, SslError error) {
        // Reject pages whose certificate could not be verified
        callback.onReceiveValue(false);
    }
}
