/*
 * Supplies Retrofit with converters for request and response bodies, returning a new converter on
 * every call whatever the declared type or annotations. Because it never returns null, Retrofit
 * chooses it for every body, and any converter factory registered after it is never consulted.
 */
package com.dravevo.core.net.converter;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Converter;
import retrofit2.Retrofit;

/**
 * {@link Converter.Factory} for JSON.
 * 用于数据的转换
 */

public final class JsonConverterFactory extends Converter.Factory {
  public static JsonConverterFactory create() { return new JsonConverterFactory(); }

  // We only need to convert requests (for request bodies) and responses (for response bodies).
  // 请求和响应的处理
  @Override
  public Converter<?, RequestBody> requestBodyConverter(Type type,
                                                        Annotation[] parameterAnnotations, Annotation[] methodAnnotations, Retrofit retrofit) {
    return new RequestJsonConverter<>();
  }

  @Override
  public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
                                                          Retrofit retrofit) {
    return new ResponseJsonConverter<>();
  }
}
