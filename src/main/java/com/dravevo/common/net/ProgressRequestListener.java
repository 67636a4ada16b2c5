package com.dravevo.common.net;

/**
 * Reports upload progress while a request body is being written.
 */
public interface ProgressRequestListener {
  /**
   * @param bytesWritten 已写入多少字节
   * @param contentLength 总内容的长度字节
   * @param done 是否完成
   */
  void onRequestProgress(long bytesWritten, long contentLength, boolean done);
}
