package com.iflytek.yd.speech.msc.interfaces;

import android.content.Context;

import com.iflytek.yd.config.AppConfig;

public class MscConfig {
	private static final String DEF_ADDR = "http://asr-test.example:1028/index.htm";

	private static final int SampleRate16K = 16000;

	private static final String ContactParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000"
			+ '\u0000';

	private static final String VoiceSearchParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000,lang=vsearch,acous=vsearch,rate=16k"
			+ '\u0000';

	private static final String SmsParams16K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=16000,lang=sms,acous=anhui,rate=16k"
			+ '\u0000';
	private static final String SmsParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000,lang=sms,acous=anhui,rate=8k"
			+ '\u0000';

	private static final String VoiceSearchParams8K = "aue=speex-wb,ssm=1,sub=iat,auf=audio/L16;rate=8000,lang=vsearch,acous=vsearch,rate=8k"
			+ '\u0000';

	private static final String SmsGrammar = '\u0000'
			+ "";

	private static final String VoiceSearchGrammar = '\u0000'
			+ "";

	private static final String UrlParams16K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=16000"
			+ '\u0000';

	private static final String UrlParams8K = "aue=speex-wb,ssm=1,auf=audio/L16;rate=8000"
			+ '\u0000';

	private static final String UrlGrammar = "file:///c:/url.abnf"
			+ '\u0000';

	protected Context mContext;
	protected AppConfig mAppConfig;

	public String getServerUrl() {
		return DEF_ADDR;
	}

	public MscConfig(Context context) {
		mContext = context;
	}
	
	public void setAppconfig(AppConfig appConfig) {
		mAppConfig = appConfig;
	}

	public String getUserId() {
		return null;
	}

	public String getUserPasswd() {
		return null;
	}

	public String getLoginParam(String appId) {
		String sLoginParam;
		sLoginParam = "appid=" + appId + ",server_url=" + getServerUrl();

		return sLoginParam;
	}

	public String getInitParam(String appId, int iTimeout) {

		String sSessionParam = "";

		if (mAppConfig == null)
			mAppConfig = new AppConfig(mContext);
		sSessionParam += "wap_proxy=" + mAppConfig.getWapProxy().toString()
				+ ",";
		sSessionParam += "vad_enable=false," + // disable vad
				"auth=1," + // enable auth
				"usr=" + mAppConfig.getUsername() + '|'
				+ mAppConfig.getPassword() + ",appid=" + appId + ",server_url="
				+ getServerUrl() + ",timeout=" + iTimeout + '\u0000';

		return sSessionParam;
	}

	public String getSessionParam(String asrParam, int sampleRate) {
		if (mAppConfig == null)
			mAppConfig = new AppConfig(mContext);

		String sSessionParam = "";
		String sWap = mAppConfig.getWapProxy().toString();
		sSessionParam += "wap_proxy=" + sWap + ",";

		String extid = mAppConfig.getSid();
		if (null != extid) {
			if (extid.length() == 0)
				extid = null;
		}

		sSessionParam += "extid=" + extid + ",";

		if (MscType.keyword.toString().equals(asrParam)) {
			sSessionParam += (sampleRate == SampleRate16K ? VoiceSearchParams16K
					: VoiceSearchParams8K);
		} else if (MscType.other.toString().equals(asrParam)
				|| MscType.sms.toString().equals(asrParam)) {
			sSessionParam += getSmsParams(sampleRate == SampleRate16K ? SmsParams16K
					: SmsParams8K);
		} else if (MscType.url.toString().equals(asrParam)) {
			sSessionParam += (sampleRate == SampleRate16K ? UrlParams16K
					: UrlParams8K);
		} else if (MscType.contact.toString().equals(asrParam)) {
			sSessionParam += ContactParams16K;
		} else {
			sSessionParam = asrParam;
		}

		return sSessionParam;
	}

	public String getSessionGrammar(String asrGrammar) {
		String sSessionGrammar;
		if (MscType.keyword.toString().equals(asrGrammar)) {
			sSessionGrammar = VoiceSearchGrammar;
		} else if (MscType.other.toString().equals(asrGrammar)
				|| MscType.sms.toString().equals(asrGrammar)) {
			sSessionGrammar = getSmsGrammar(SmsGrammar);
		} else if (MscType.url.toString().equals(asrGrammar)) {
			sSessionGrammar = UrlGrammar;
		} else {
			sSessionGrammar = asrGrammar;
		}

		return sSessionGrammar;
	}

	private String getSmsParams(String sInitParams) {

		return sInitParams;
	}

	private String getSmsGrammar(String sInitGrammar) {

		return sInitGrammar;
	}

}
