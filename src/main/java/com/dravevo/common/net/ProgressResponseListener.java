package com.dravevo.common.net;

/**
 * Reports download progress while a response body is being read.
 */
public interface ProgressResponseListener {
  /**
   * @param contentLength 总内容的长度字节
   * @param bytesRead 已读取多少字节
   * @param done 是否完成
   */
  void onResonseProgress(long bytesRead, long contentLength, boolean done);
}
