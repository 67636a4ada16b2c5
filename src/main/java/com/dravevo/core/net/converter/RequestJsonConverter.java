/*
 * Turns any value into a JSON request body using its toString, so the value must print itself as
 * JSON, as JSONObject does.
 */
package com.dravevo.core.net.converter;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import retrofit2.Converter;

/**
 *
 * 实现具体请求的处理函数
 */

final class RequestJsonConverter<T> implements Converter<T, RequestBody> {
  private static final MediaType mediaType = MediaType.parse("application/json; charset=UTF-8");
  RequestJsonConverter() {}

  public RequestBody toRequestBody(T value) throws IOException{
    // A null value throws NullPointerException here.
    return RequestBody.create(mediaType, value.toString());
  }

  @Override
  public RequestBody convert(T httpBean) throws IOException {
    return toRequestBody(httpBean);
  }
}
