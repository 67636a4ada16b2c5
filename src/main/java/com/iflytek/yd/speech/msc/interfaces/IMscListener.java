/*
 * Declares the callbacks an engine user receives: the init outcome, session start, result bytes
 * with a last-chunk flag, search, upload and download outcomes, errors, network status and traffic
 * counts.
 */
package com.iflytek.yd.speech.msc.interfaces;

public interface IMscListener {
	public void onInitFinish(boolean bSuc);

	public void onSessionBegin();

	public void onResult(byte[] byData, boolean bIsLast);

	public void onSearchResult(byte[] byData, int iRet);

	public void onUploadResult(String sUploadId, String sResultInfo,
			int iRet, int iErrorCode);

	public void onDownloadResult(byte[] byData, int iRet);

	public void onError(int iErrCode);

	public void onNetStatusChange(int iStatusEventId, String sStatusInfo);

	public void setLastTrafficFlow(int iUp, int iDown);
}
