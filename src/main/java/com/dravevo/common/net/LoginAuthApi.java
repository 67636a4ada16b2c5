/*
 * Declares two form-encoded Retrofit POSTs returning JSONObject: a login carrying company, phone,
 * password, timestamp and device data, and a company lookup by ID.
 */
package com.dravevo.common.net;

import io.reactivex.Flowable;

import org.json.JSONObject;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface LoginAuthApi {

  /**
   * phoneNumber goes out as the uuid field and phoneUUID as sdk_sum; the long timestamp is sent as
   * decimal text.
   */
  @FormUrlEncoded
  @POST("/v2/newLogin")
  Flowable<JSONObject> authUser(@Field("companyId") String companyId,
                                @Field("uuid") String phoneNumber,
                                @Field("password") String password,
                                @Field("timestamp") long timestamp,
                                @Field("deviceInfo") String info,
                                @Field("sdk_sum") String phoneUUID);

  @FormUrlEncoded
  @POST("/v2/companyInfo")
  Flowable<JSONObject> authCompany(@Field("cid") String cid);

}
