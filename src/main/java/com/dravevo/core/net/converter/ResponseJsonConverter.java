/*
 * Reads the whole response body as a string and parses it into a JSONObject. Malformed JSON yields
 * null instead of an exception, and the body is always closed.
 */
package com.dravevo.core.net.converter;

import java.io.IOException;

import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Converter;

/**
*
* 实现具体响应的处理函数
*/
final class ResponseJsonConverter<T> implements Converter<ResponseBody, T> {
  ResponseJsonConverter() {}

  public JSONObject toJsonObject(ResponseBody value) throws IOException {
    try {
      return new JSONObject(value.string());
    } catch (JSONException e) {
      return null;
    } finally {
      // 释放资源。
      value.close();
    }
  }

  @Override
  public T convert(ResponseBody value) throws IOException {
    // The unchecked cast means T must be JSONObject; any other type fails only where the caller
    // uses the result.
    return (T) toJsonObject(value);
  }
}
