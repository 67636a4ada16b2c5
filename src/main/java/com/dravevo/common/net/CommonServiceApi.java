/*
 * Retrofit interface for downloading any absolute URL as a stream. @Url replaces the base URL, and
 * @Streaming lets the body be read as it arrives, so callers must consume and close it.
 */
package com.dravevo.common.net;

import io.reactivex.Flowable;

import okhttp3.ResponseBody;

import retrofit2.Response;
import retrofit2.http.GET;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface CommonServiceApi {

    /** 通用下载 */
    @Streaming
    @GET()
    Flowable<Response<ResponseBody>> commonDownload(@Url String url);

}
