/*
 * Declares one Retrofit GET that puts a company ID into the path and returns JSONObject.
 */
package com.dravevo.common.net;

import io.reactivex.Flowable;

import org.json.JSONObject;

import retrofit2.http.GET;
import retrofit2.http.Path;

public interface HubInterfaceApi {

  @GET("/api/companies/manager/url/{cid}")
  Flowable<JSONObject> authHub(@Path("cid") String cid);

}
