/*
 * Wraps native MSC calls for one recognition engine: it starts the library, logs a user in, runs
 * recognition sessions fed by audio blocks, and uploads, downloads or searches user data.
 * initialize has to succeed before anything else. A recognition runs as sessionBegin, repeated
 * putAudioData, endPutData, polling getResultStatus with getResult, then sessionEnd. Most native
 * calls report through the shared sessionInfo object, and its latest code is copied into errorCode
 * for getErrorCode. sessionBegin, uploadMspData, uploadCantoneseData and mspSearch re-run
 * initialize when initialized is false, using the stored appId and timeout.
 */
package com.iflytek.yd.speech.msc.impl;

import android.content.Context;

import com.iflytek.yd.config.AppConfig;
import com.iflytek.yd.log.DebugLogger;
import com.iflytek.yd.log.Logger;
import com.iflytek.yd.msc.MSC;
import com.iflytek.yd.msc.MSCSessionInfo;
import com.iflytek.yd.speech.msc.interfaces.IMscCallback;
import com.iflytek.yd.speech.msc.interfaces.IMscEngine;
import com.iflytek.yd.speech.msc.interfaces.MscConfig;
import com.iflytek.yd.speech.msc.interfaces.MscResultStatus;
import com.iflytek.yd.speech.msc.interfaces.MscUploadType;

import java.io.UnsupportedEncodingException;
import java.util.Date;

public class MscEngine implements IMscEngine {
    /**
     * Replaced after each successful upload by uploadContacts, uploadMspData or
     * uploadCantoneseData, and read through getGrammarId.
     */
    private String uploadedGrammar = "\0";// 上次上传数据返回的grammarid
    /**
     * Out-parameter shared by most native calls. Each call overwrites its error and status fields,
     * so a code has to be read right after the call that set it.
     */
    private MSCSessionInfo sessionInfo = new MSCSessionInfo();
    private MscConfig config = null;
    private String appId = null;
    /**
     * Kept together with appId so the re-initialisation paths can call initialize again with the
     * same values.
     */
    private int timeout = 20 * 1000;
    private boolean initialized = false;
    
    /**
     * uploadMspData and uploadCantoneseData compare this with the configured user id and force a
     * new login when the two differ.
     */
    private String loginUserId = "";// 上次Login的userid
    private boolean loggedIn = false;
    
    /**
     * Set by sessionBegin and cleared by sessionEnd. writeAudio, getSessionParams and
     * setSessionParams skip the native call while it is null.
     */
    private char[] sessionHandle = null;
    private int errorCode = 0;
    
    /**
     * Cleared by sessionBegin and set by endPutData. Once it is set, getResultStatus fetches
     * results without first checking the recognition status.
     */
    private boolean audioEnded = false;

    /**
     * Holds the last data fetched by getResultAndStatus. getResult returns it without fetching
     * again.
     */
    private byte[] result = null;

    /**
     * Static, so every instance shares the one callback set through setCallback.
     */
    private static IMscCallback callback;

    /**
     * Starts from a config built from the context; setConfig can replace it before initialize.
     */
    public MscEngine(Context context) {
        this.config = new MscConfig(context);
    }

    public void setConfig(MscConfig config) {
        this.config = config;
    }

    /**
     * Has no effect when setConfig was given null.
     */
    public void setAppConfig(AppConfig appcfg) {
        if (config != null) {
            config.setAppconfig(appcfg);
        }
    }

    public static void setCallback(IMscCallback callback) {
        MscEngine.callback = callback;
    }

    /**
     * Stores appId and timeout for later re-initialisation, then starts the native library and
     * attempts a login. The return value reflects only the init result, so true does not mean the
     * engine is logged in. If init fails, mspLogin skips the native login.
     */
    @Override
    public boolean initialize(String appId, int timeout) {
        this.appId = appId;
        String initParams = config.getInitParam(appId, timeout);
        DebugLogger.debug("SPEECH_MscEngine", "initParams = " + initParams);

        this.timeout = timeout;
        MSC.DebugLog(Logger.isDebugEnabled());

        // errorCode keeps this init result unless mspLogin reaches its native login call and
        // overwrites it.
        errorCode = MSC.QISRInit(initParams.getBytes());
        DebugLogger.debug("SPEECH_MscEngine", "init msc result : " + errorCode);

        if (errorCode != 0) {
            initialized = false;
        } else {
            initialized = true;
        }

        mspLogin();

        return initialized;
    }

    /**
     * initialized is cleared first, so the next sessionBegin or upload takes the re-initialisation
     * path. An open session handle is neither ended nor cleared here.
     */
    @Override
    public void unInitialize() {
        initialized = false;

        // Logs out only after a successful login, and clears loggedIn so upload and search paths
        // log in again.
        if (loggedIn) {
            MSC.QMSPLogOut();
            loggedIn = false;
        }

        MSC.QISRFini();
    }

    /**
     * When the engine is not initialised, it tears down and retries initialize once, returning
     * false if that fails. Null params or contacts become empty strings before config turns them
     * into the session parameter and grammar strings.
     */
    @Override
    public boolean sessionBegin(String params, String contacts, int recoMode) {
        if (!initialized) {
            Logger.info("SPEECH_MscEngine", "unInitialze");
            unInitialize();
            Logger.info("SPEECH_MscEngine", "initialize again");
            if (!initialize(this.appId, this.timeout)) {
                return false;
            }
        }

        if (null == params) {
            params = "";
        }
        if (null == contacts) {
            contacts = "";
        }

        String sessionParam = config.getSessionParam(params, recoMode);
        String sessionGrammar = config.getSessionGrammar(contacts);

        // Reset for the new session, so getResultStatus goes back to checking the recognition
        // status before each fetch.
        audioEnded = false;
        Logger.info("SPEECH_MscEngine", "sessionBegin enter grammar= " + sessionGrammar + ", params= " + sessionParam);

        // The handle is stored even when the begin fails; success is judged only from the error
        // code that sessionInfo reports.
        sessionHandle = MSC.QISRSessionBegin(sessionGrammar.getBytes(), sessionParam.getBytes(), sessionInfo);
        Logger.info("SPEECH_MscEngine", "sessionBegin end: ret = " + sessionInfo.getQisrErrCode());
        errorCode = sessionInfo.getQisrErrCode();

        return (errorCode == 0);
    }

    /**
     * Does nothing when no session is open. With an open session, reason must be non-null because
     * its bytes are passed on. Clearing the handle afterwards makes a second call a no-op.
     */
    @Override
    public void sessionEnd(String reason) {

        if (sessionHandle != null) {
            Logger.debug("SPEECH_MscEngine", "sessionEnd enter reason=(" + reason + ")");
            
            // The two timestamps only measure how long the native end call takes, for the debug
            // log.
            Date d1 = new Date();
            MSC.QISRSessionEnd(sessionHandle, reason.getBytes());
            Date d2 = new Date();
            
            Logger.debug("SPEECH_MscEngine", "sessionEnd time:" + (d2.getTime() - d1.getTime()));
            
            sessionHandle = null;
        }
    }

    /**
     * Unlike uploadMspData, this neither initialises nor logs in. If not logged in, it waits 500
     * ms once, checks loggedIn again, and returns its own code if still not logged in. It uses a
     * private MSCSessionInfo and a local error variable, so errorCode and the shared sessionInfo
     * stay untouched. It returns the native error code from that private object.
     */
    public int uploadContacts(String items, MscUploadType dataType, int uploadDtt) {
        Logger.debug("SPEECH_MscEngine", "uploadMspData2  enter");
        if (!loggedIn) {
            try {
                Thread.sleep(500l);
            } catch (InterruptedException e) {
                Logger.warn("SPEECH_MscEngine", "", e);
            }
        }
        if (!loggedIn) {
            Logger.debug("SPEECH_MscEngine", "uploadMspData2 mIsLoginOk flase.");
            return 800005;
        }

        String params = "";
        // For example, with uploadDtt 1 and a data type whose toString is T, params becomes
        // sub=uup,dtt=T,ent=cantonese. Any other value drops the ent part.
        if (1 == uploadDtt)
            params = "sub=uup,dtt=" + dataType.toString() + ",ent=cantonese";
        else
            params = "sub=uup,dtt=" + dataType.toString();
        String uploadItems = null;
        byte[] b_contacts = null;
        try {
            // The appended NUL makes the encoded array end in a 0 byte that the length includes;
            // items "ab" encode to 3 bytes.
            uploadItems = items + "\0";
            b_contacts = uploadItems.getBytes("utf-8");
            // embedded NUL bytes would cut the data short, so they become spaces
            for (int i = 0; i < b_contacts.length - 1; i++) {
                if (b_contacts[i] == 0)
                    b_contacts[i] = ' ';
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        // Null here only when the UTF-8 encoding threw.
        if (b_contacts == null) {
            Logger.error("SPEECH_MscEngine", "uploadMspData2  contacts null");
            return 800017;
        }
        Logger.debug("SPEECH_MscEngine", "uploadMspData2 params:" + params + " len=" + b_contacts.length);

        MSCSessionInfo tmpSession = new MSCSessionInfo();
        byte[] grammar_id = MSC.QMSPUploadData(dataType.toString().getBytes(), b_contacts, b_contacts.length,
                params.getBytes(), tmpSession);

        int err = tmpSession.getQmspErrCode();

        if (null == grammar_id || err != 0) {
            Logger.error("SPEECH_MscEngine", "uploadMspData2 QMSPUploadData error code=" + err);
            return err;
        } else {
            // Decoded with the platform default charset.
            uploadedGrammar = new String(grammar_id);
            Logger.debug("SPEECH_MscEngine", "uploadMspData2 QMSPUploadData OK grammar=" + uploadedGrammar);
            return 0;
        }
    }

    /**
     * Re-initialises like sessionBegin. It forces a fresh login when the configured user id
     * differs from the last login's id, then logs in if needed. A null configured user id never
     * forces a relogin. Failures are reported as false, with the native code left in errorCode.
     */
    public boolean uploadMspData(String pkgItems, MscUploadType pkgDtt, int pkgDtf) {
        Logger.debug("SPEECH_MscEngine", "uploadMspData  enter \n");
        if (!initialized) {
            Logger.info("SPEECH_MscEngine", "unInitialze");
            unInitialize();
            Logger.info("SPEECH_MscEngine", "initialize again");
            if (!initialize(this.appId, this.timeout)) {
                return false;
            }
        }
        String user_id = config.getUserId();

        if (user_id != null && !user_id.equals(loginUserId)) {
            Logger.info("SPEECH_MscEngine", "uploadMspData need Login:" + loginUserId + " != " + user_id);
            loggedIn = false;
        }
        if (!loggedIn)
            mspLogin();

        if (!loggedIn) {
            Logger.debug("SPEECH_MscEngine", "uploadMspData  mIsLoginOk flase.");
            return false;
        }

        String sessionParam;
        if (1 == pkgDtf)
            sessionParam = "sub=uup,dtt=" + pkgDtt.toString() + ",ent=cantonese";
        else
            sessionParam = "sub=uup,dtt=" + pkgDtt.toString();

        byte[] contacts = null;
        try {
            // Uses the same NUL-terminated UTF-8 encoding as uploadContacts, keeping the final 0
            // byte.
            contacts = (pkgItems + "\0").getBytes("utf-8");

            for (int i = 0; i < contacts.length - 1; i++) {
                if (contacts[i] == 0)
                    contacts[i] = ' ';
            }

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        if (null == contacts) {
            Logger.error("SPEECH_MscEngine", "uploadMspData contacts null");
            return false;
        }

        Logger.debug("SPEECH_MscEngine", "uploadMspData params:" + sessionParam + " len=" + contacts.length);
        Logger.debug("SPEECH_MscEngine", "uploadMspData DATA:" + pkgItems);
        byte[] grammar_id = MSC.QMSPUploadData(pkgDtt.toString().getBytes(), contacts, contacts.length,
                sessionParam.getBytes(), sessionInfo);

        // Taken from the shared sessionInfo, so getErrorCode reports this upload's result.
        errorCode = sessionInfo.getQmspErrCode();

        if (null == grammar_id || errorCode != 0) {
            Logger.error("SPEECH_MscEngine", "uploadMspData QMSPUploadData error code=" + errorCode);
            return false;
        }

        uploadedGrammar = new String(grammar_id);
        Logger.debug("SPEECH_MscEngine", "uploadMspData QMSPUploadData OK grammar=" + uploadedGrammar);

        return true;
    }

    /**
     * Handles initialisation and login the same way as uploadMspData. It always sets ent=cantonese
     * and sends the fixed one-byte payload below instead of any item data.
     */
    public boolean uploadCantoneseData(MscUploadType dataType) {
        Logger.debug("SPEECH_MscEngine", "uploadCantoneseData  enter \n");
        if (!initialized) {
            Logger.info("SPEECH_MscEngine", "unInitialze");
            unInitialize();
            Logger.info("SPEECH_MscEngine", "initialize again");
            if (!initialize(this.appId, this.timeout)) {
                return false;
            }
        }
        String user_id = config.getUserId();

        if (user_id != null && !user_id.equals(loginUserId)) {
            Logger.info("SPEECH_MscEngine", "uploadCantoneseData need Login:" + loginUserId + " != " + user_id);
            loggedIn = false;
        }
        if (!loggedIn)
            mspLogin();

        if (!loggedIn) {
            Logger.debug("SPEECH_MscEngine", "uploadCantoneseData  mIsLoginOk flase.");
            return false;
        }

        String sessionParam = "sub=uup,dtt=" + dataType.toString() + ",ent=cantonese";
        byte[] b_contacts = { 'a' };

        Logger.debug("SPEECH_MscEngine", "uploadCantoneseData params:" + sessionParam + " len=" + b_contacts.length);
        byte[] grammar_id = MSC.QMSPUploadData(dataType.toString().getBytes(), b_contacts, b_contacts.length,
                sessionParam.getBytes(), sessionInfo);

        errorCode = sessionInfo.getQmspErrCode();

        if (null == grammar_id || errorCode != 0) {
            Logger.error("SPEECH_MscEngine", "uploadCantoneseData QMSPUploadData error code=" + errorCode);
            return false;
        }

        uploadedGrammar = new String(grammar_id);
        Logger.debug("SPEECH_MscEngine", "uploadCantoneseData QMSPUploadData OK grammar=" + uploadedGrammar);

        return true;
    }

    /**
     * Unlike the upload paths, this neither re-initialises nor logs in. It returns null when
     * either is missing, on a nonzero error code, or when no data comes back.
     */
    public byte[] downloadMspData(String dataType) {
        Logger.debug("SPEECH_MscEngine", "downloadMspData  enter type=" + dataType);
        if (!initialized) {
            Logger.debug("SPEECH_MscEngine", "downloadMspData  not init");
            return null;
        }
        if (!loggedIn) {
            Logger.debug("SPEECH_MscEngine", "downloadMspData  mIsLoginOk flase.");
            return null;
        }            
        
        String type = dataType;
        // A null type falls back to "contacts".
        if (null == type)
            type = "contacts";

        byte[] b_contacts = MSC.QMSPDownloadData(type.getBytes(), sessionInfo);

        errorCode = sessionInfo.getQmspErrCode();

        if (null == b_contacts || errorCode != 0) {
            Logger.error("SPEECH_MscEngine", "downloadMspData end code=" + errorCode);
            return null;
        }

        Logger.debug("SPEECH_MscEngine", "downloadMspData ret_length=" + b_contacts.length);

        return b_contacts;
    }

    /**
     * Re-initialises and logs in when needed but never compares user ids, so a changed user id
     * alone does not trigger a relogin here. The grammar text is sent as NUL-terminated UTF-8.
     */
    public byte[] mspSearch(String userrecogparams, String grammar, int dataType) {
        byte[] retData = null;
        if (!initialized) {
            Logger.info("SPEECH_MscEngine", "unInitialze");
            unInitialize();
            Logger.info("SPEECH_MscEngine", "initialize again");
            if (!initialize(this.appId, this.timeout)) {
                return null;
            }
        }
        if (!loggedIn)
            mspLogin();
        if (!loggedIn) {
            Logger.debug("SPEECH_MscEngine", "mspSearch  mIsLoginOk flase.");
            return null;
        }

        String recogParam = config.getSessionParam(userrecogparams, dataType);
        Logger.debug("SPEECH_MscEngine", "mspSearch  enter param=" + recogParam + " text=" + grammar);

        try {
            byte[] b_grammar = (grammar + "\0").getBytes("utf-8");
            retData = MSC.QMSPSearch(recogParam.getBytes(), b_grammar, sessionInfo);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // If encoding threw, the native search never ran, and this reads whatever code sessionInfo
        // held from an earlier call.
        errorCode = sessionInfo.getQmspErrCode();

        // Data is returned even when errorCode is nonzero, so a non-null result alone does not
        // prove success.
        if (null == retData || errorCode != 0) {
            Logger.error("SPEECH_MscEngine", "mspSearch  QMSPSearch error code=" + errorCode);
        }

        return retData;
    }

    /**
     * Always logs out and clears loggedIn first, so a failed attempt leaves the engine logged out.
     * It skips the native login when the library is not initialised or no user id is configured.
     * loginUserId is recorded before the native call, so it changes even when the login fails, and
     * a null password is passed on as null.
     */
    public boolean mspLogin() {
        MSC.QMSPLogOut();
        loggedIn = false;
        if (!initialized || config.getUserId() == null) {
            Logger.info("SPEECH_MscEngine", "mspLogin not init or passwd user null.");
            return loggedIn;
        }

        loginUserId = new String(config.getUserId());
        String loginParam = config.getLoginParam(this.appId);

        DebugLogger.info("SPEECH_MscEngine", "mspLogin params=" + loginParam + " user=" + loginUserId);
        byte[] b_PassWd = null;
        if (null != config.getUserPasswd())
            b_PassWd = config.getUserPasswd().getBytes();
        errorCode = MSC.QMSPLogin(config.getUserId().getBytes(), b_PassWd, loginParam.getBytes());
        if (errorCode != 0)
            loggedIn = false;
        else
            loggedIn = true;
        DebugLogger.info("SPEECH_MscEngine", "mspLogin status=" + loggedIn + " ret=" + errorCode);
        return loggedIn;
    }

    public String getGrammarId() {
        return uploadedGrammar;
    }

    @Override
    public boolean putAudioData(byte[] data, int length) {
        // audio status 2: more audio follows
        return writeAudio(data, length, 2);
    }

    /**
     * audioEnded is set before the write, so getResultStatus fetches directly from then on even if
     * this final write fails.
     */
    @Override
    public boolean endPutData() {
        byte[] data = new byte[0];
        audioEnded = true;
        // audio status 4: last block of audio
        return writeAudio(data, 0, 4);
    }

    /**
     * Returns the code from whichever call last stored one; sessions, uploads, searches, logins
     * and audio writes all overwrite it.
     */
    @Override
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Returns false without a native call when no session is open. The boolean follows the write's
     * return value, while errorCode takes the code reported in sessionInfo.
     */
    private boolean writeAudio(byte[] data, int length, int audioStatus) {
        if (sessionHandle != null) {
            int nRet = MSC.QISRAudioWrite(sessionHandle, data, length, audioStatus, sessionInfo);

            errorCode = sessionInfo.getQisrErrCode();

            if (nRet == 0) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    /**
     * Static, so the once-per-second log limit is shared by all instances.
     */
    private static long lastTrafficLogTime;

    /**
     * Fetches the next result into the result field, then maps the result status. Status 0 gives
     * hasResult when data came back and noResult otherwise. Status 2 gives noResult, 5 gives
     * resultOver, and any other value keeps noResult. A nonzero error code gives error and skips
     * the status check.
     */
    private MscResultStatus getResultAndStatus() {
        MscResultStatus mscnowStatus = MscResultStatus.noResult;
        result = MSC.QISRGetResult(sessionHandle, sessionInfo);

        errorCode = sessionInfo.getQisrErrCode();

        if (errorCode == 0) {
            int status = sessionInfo.getQisrRsltStatus();

            // log at most once per second
            if (System.currentTimeMillis() - lastTrafficLogTime > 1000) {
                int len = 0;
                if (result != null)
                    len = result.length;
                Logger.debug("SPEECH_MscEngine", "getResultAndStatus resLen=" + len + ", status=" + status);
                lastTrafficLogTime = System.currentTimeMillis();
            }
            switch (status) {
            case 0:
                if (result == null) {
                    mscnowStatus = MscResultStatus.noResult;
                } else {
                    mscnowStatus = MscResultStatus.hasResult;
                }
                break;
            case 2:
                mscnowStatus = MscResultStatus.noResult;
                break;
            case 5:
                mscnowStatus = MscResultStatus.resultOver;
                break;
            default:
                break;
            }

        } else {
            Logger.debug("SPEECH_MscEngine", "getResultAndStatus: error errorcode is " + errorCode);
            mscnowStatus = MscResultStatus.error;
        }

        return mscnowStatus;
    }

    /**
     * The tag ends in a NUL character, which becomes a trailing 0 byte in what is passed on.
     */
    @Override
    public int getUpTrafficFlow() {
        return getTrafficFlow("upflow\0");
    }

    @Override
    public int getDownTrafficFlow() {
        return getTrafficFlow("downflow\0");
    }

    /**
     * Reads a session parameter into a fresh 256-byte buffer and parses it as an int; for example,
     * "1234" followed by padding trims to 1234. A nonzero native return leaves 0, an unparsable
     * value returns 0, and the raw text is logged either way.
     */
    private int getTrafficFlow(String tag) {
        byte[] sValue = new byte[256];
        sessionInfo.buffer = sValue;
        int nFlow = 0, nRet;

        nRet = MSC.QISRGetParam(sessionHandle, tag.getBytes(), sessionInfo);
        String res = new String(sessionInfo.buffer);
        if (nRet == 0) {
            try {
                // the buffer is padded with NUL bytes after the value
                nFlow = Integer.parseInt(res.trim());
            } catch (Exception e) {
                Logger.info("SPEECH_MscEngine", "", e);
                return 0;
            }
        }

        Logger.debug("SPEECH_MscEngine", tag + " getTrafficFlow ===" + res);
        return nFlow;
    }

    @Override
    public byte[] getResult() {
        return result;
    }

    /**
     * Before endPutData, it fetches only when the recognition status left in sessionInfo by the
     * last call is 0; otherwise it reports noResult without a native call. After endPutData, every
     * poll fetches.
     */
    @Override
    public MscResultStatus getResultStatus() {
        if (!audioEnded) {
            if (sessionInfo.getQisrRecogStatus() != 0) {
                return MscResultStatus.noResult;
            } else {
                Logger.debug("SPEECH_MscEngine", "putData getResult");
                return getResultAndStatus();
            }
        } else {
            return getResultAndStatus();
        }
    }

    /**
     * Returns an empty string when no session is open or key is null. The value string is built
     * from the whole 2048-byte buffer rather than a returned length, and it is logged along with
     * the native return code.
     */
    @Override
    public String getSessionParams(String key) {
        String sid = "";
        if (sessionHandle != null && key != null) {
            sessionInfo.buffer = new byte[2048];
            int nRet = MSC.QISRGetParam(sessionHandle, key.getBytes(), sessionInfo);

            if (sessionInfo.buffer != null)
                sid = new String(sessionInfo.buffer);
            Logger.debug("SPEECH_MscEngine", "getSessionParams ret=" + nRet + " key=" + key + " value=" + sid);
        } else {
            Logger.info("SPEECH_MscEngine", "getSessionId null ");
        }
        return sid;
    }

    /**
     * Returns 0 without a native call when no session is open or an argument is null, so a 0
     * result alone does not show that the value was set.
     */
    @Override
    public int setSessionParams(String key, String value) {
        int sid = 0;

        if (sessionHandle != null && key != null && value != null) {
            sid = MSC.QISRSetParam(sessionHandle, key.getBytes(), value.getBytes());
            Logger.debug("SPEECH_MscEngine", "setSessionParams ret=" + sid + " key=" + key + " value=" + value);
        }
        return sid;
    }

    /**
     * Returns -1 without a native call for a null argument or when not logged in. Otherwise it
     * returns whatever the native call returned.
     */
    @Override
    public int setMspParams(String key, String value) {
        int res = -1;
        if (key != null && value != null) {
            if (!loggedIn) {
                Logger.error("SPEECH_MscEngine", "setMspParams not login return");
                return res;
            }
            res = MSC.QMSPSetParam(key.getBytes(), value.getBytes());
            Logger.debug("SPEECH_MscEngine", "QMSPSetParam ret=" + res + " key=" + key + " value=" + value);
        }
        return res;
    }

    /**
     * Ignores its arguments and reports success without any native call.
     */
    @Override
    public boolean putText(String text, String params) {
        return true;
    }
}
