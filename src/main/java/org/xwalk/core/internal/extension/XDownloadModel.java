/*
 * Serializable holder for one download request's details, such as URL, headers, content length,
 * file name, HTTP method and form body. Each of the three constructors fills a different subset of
 * fields. There are no setters, so values are fixed once built. Fields a constructor skips stay
 * null, or 0 for contentLength, except method and formData.
 */
package org.xwalk.core.internal.extension;

import java.io.Serializable;

public class XDownloadModel implements Serializable {


    private String url;//请求地址
    private String contentDisposition;
    private String mimeType;//文件类型
    private String cookie;
    /**
     * Only the seven-argument constructor sets this, so it is 0 otherwise.
     */
    private long contentLength;
    private String fileName;
    private String userAgent;
    /**
     * The first two constructors keep "GET" and the empty form body; the third replaces both, even
     * with null.
     */
    private String method = "GET";
    private String formData = "";


    public XDownloadModel(String url, String fileName) {
        this.url = url;
        this.fileName = fileName;
    }

    public XDownloadModel(String url, String contentDisposition, String mimeType, String cookie, long contentLength, String fileName, String userAgent) {
        this.url = url;
        this.contentDisposition = contentDisposition;
        this.mimeType = mimeType;
        this.cookie = cookie;
        this.contentLength = contentLength;
        this.fileName = fileName;
        this.userAgent = userAgent;
    }

    /**
     * Form for requests with a method and body; contentDisposition and userAgent stay null and
     * contentLength stays 0.
     */
    public XDownloadModel(String url, String method, String cookie, String mimeType, String fileName, String formData) {
        this.url = url;
        this.method = method;
        this.cookie = cookie;
        this.mimeType = mimeType;
        this.fileName = fileName;
        this.formData = formData;
    }

    public String getUrl() {
        return url;
    }


    public String getContentDisposition() {
        return contentDisposition;
    }


    public String getMimeType() {
        return mimeType;
    }


    public String getCookie() {
        return cookie;
    }


    public long getContentLength() {
        return contentLength;
    }


    public String getFileName() {
        return fileName;
    }


    public String getUserAgent() {
        return userAgent;
    }

    public String getMethod() {
        return method;
    }

    public String getFormData() {
        return formData;
    }
}
