/*
 * Declares the Retrofit endpoints for the company-info, login and heartbeat form posts and for two
 * streamed downloads. The form calls return Flowable<JSONObject>, so they need a converter that
 * turns a response body into a JSONObject, which ResponseJsonConverter does. The download calls
 * return the raw Response<ResponseBody> so callers can check the status and read the stream
 * themselves.
 */
package com.dravevo.core.net;

import io.reactivex.Flowable;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

public interface EnterApi {

  /**
   * @param _cid 公司ID
   * */
  @FormUrlEncoded @POST("/v2/companyInfo")
  Flowable<JSONObject> getCompanyInfo(@Field("cid") String _cid);

  /**
   * @param _companyId 公司ID
   * @param _timestamp 时间戳
   * @param _deviceToken 设备信息(deviceInfo)
   * @param _uuid sdk_sum 参数
   * */
  @FormUrlEncoded @POST("/v2/newLogin")
  Flowable<JSONObject> login(@Field("companyId") String _companyId,
                             @Field("timestamp") long _timestamp,
                             @Field("deviceInfo") String _deviceToken,
                             @Field("sdk_sum") String _uuid);

  /**
   * 心跳
   * @param _companyId 公司ID
   * @param _timestamp 时间戳
   * @param _deviceToken 设备令牌
   * @param _uuid uuid
   * @param _sum sdk_sum 参数
   * */
  @FormUrlEncoded @POST("v2/heartbeat")
  public Flowable<JSONObject> heartbeat(@Field("companyId") String _companyId,
                                        @Field("timestamp") long _timestamp,
                                        @Field("deviceToken") String _deviceToken,
                                        @Field("uuid") String _uuid,
                                        @Field("sdk_sum") String _sum);


  /**
   * 下载runtime包
   * */
  @POST("/api/runtime/download") @Streaming
  public Flowable<Response<ResponseBody>> downloadRuntime(@Body RequestBody requestBody);

  /**
   * 下载Normal Url
   * */
  @GET @Streaming
  public Flowable<Response<ResponseBody>> downloadFile(@Url String downloadUrl);

}
