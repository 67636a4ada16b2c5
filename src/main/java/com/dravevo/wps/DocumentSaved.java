/*
 * Uploads a saved file by HTTP POST, taking the target URL, an optional cookie and a list of text
 * parameters from JSON stored in shared preferences. The parameters become "key=value" lines with
 * placeholders for the file length and a status value filled in, and the raw file bytes are
 * appended to form one octet-stream body. OkHttp sends the request asynchronously, and the outcome
 * is posted through a Handler to DocumentOperatedCallback. The Handler is created in the
 * constructor, so results arrive on the thread that built this object, which needs a Looper.
 */
package com.dravevo.wps;

import android.os.Handler;
import android.text.TextUtils;

import com.dravevo.manager.YspPreferences;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class DocumentSaved {


    /**
     * Bound to the Looper of the constructing thread; OkHttp callbacks post through it so the
     * callback never runs on a network thread.
     */
    private Handler mHandler;

    private DocumentOperatedCallback mDocumentOperatedCallback;
    /**
     * Connect, read and write timeouts are each 1200 seconds (20 minutes).
     */
    private OkHttpClient okHttpClient = new OkHttpClient.Builder()
            .connectTimeout(1200, TimeUnit.SECONDS)
            .readTimeout(1200, TimeUnit.SECONDS)
            .writeTimeout(1200, TimeUnit.SECONDS)
            .build();

    public DocumentSaved(DocumentOperatedCallback documentOperatedCallback) {
        this.mHandler = new Handler();
        this.mDocumentOperatedCallback = documentOperatedCallback;

    }

    /**
     * A null or empty path does nothing, with no callback at all.
     */
    public void uploadFile(String savePath) {

        JSONObject jsonObject;
        JSONArray jsonArray;

        if (!TextUtils.isEmpty(savePath)) {

            // If the stored text is not valid JSON, the constructor throws and the catch reports
            // failure.
            String data = YspPreferences.getInstance().getSharedPreferences().
                    getString("ysp_post_download_data", "");

            try {
                jsonObject = new JSONObject(data);
                String url = jsonObject.optString("uploadUrl");
                String cookie = "";
                JSONObject headersObj = jsonObject.optJSONObject("uploadHttpHeaders");
                if (headersObj != null) {
                    cookie = headersObj.optString("cookie");
                }
                // Expected as "name=value"; the text after the first '=' fills __file__status, and
                // a value with no '=' throws and ends in failure.
                String downloadParam = YspPreferences.getInstance().getSharedPreferences().
                        getString("ysp_upload_data_param", "");

                String requestContent = "";
                jsonArray = jsonObject.optJSONArray("uploadHttpParams");
                FileInputStream fileInputStream = new FileInputStream(savePath);
                // available() on a freshly opened file stream is used as the file length for the
                // placeholder.
                long fileLength = fileInputStream.available();
                fileInputStream.close();

                if (jsonArray != null) {
                    int len = jsonArray.length();
                    // Entries that are not objects or have an empty key are skipped; a missing
                    // value becomes an empty string.
                    for (int i = 0; i < len; i++) {
                        JSONObject jsonObj = jsonArray.optJSONObject(i);
                        if (jsonObj != null) {
                            String key = jsonObj.optString("key");
                            String value = jsonObj.optString("value", "");

                            if (!TextUtils.isEmpty(key)) {

                                // The regex escapes make this the literal sequence "!@#$", so a
                                // key "a!@#$b" becomes "a b".
                                key = key.replaceAll("\\!\\@\\#\\$", " ");
                                requestContent += key + "=" + value + "\r\n";

                            }
                        }

                    }
                }

                if (!TextUtils.isEmpty(requestContent)) {


                    if (requestContent.contains("__file__length")) {

                        String fileKey = fileLength + "";

                        // The placeholder is padded with spaces so that it matches the digit count of the length
                        String fileLengthKey = "__file__length";
                        // For a 12345-byte file the loop adds 4 spaces, so only "__file__length"
                        // followed by exactly 4 spaces is replaced with "12345".
                        for (int i = 0; i < fileKey.length() - 1; i++) {
                            fileLengthKey += " ";
                        }
                        requestContent = requestContent.replace(fileLengthKey, fileLength + "");
                    }

                    // Every occurrence is replaced, e.g. "state=done" supplies "done".
                    if (requestContent.contains("__file__status")) {
                        requestContent = requestContent.replace("__file__status", downloadParam.split("=")[1]);
                    }
                }

                // The file is opened again and read whole into memory, sized by available().
                FileInputStream fis = new FileInputStream(savePath);
                int length = fis.available();
                byte[] fileByte = new byte[length];

                fis.read(fileByte);
                fis.close();
                byte[] bodyByte = requestContent.getBytes("UTF-8");

                // Body is the text parameters followed directly by the raw file bytes
                byte[] mergeByte = byteMerger(bodyByte, fileByte);

                // The content type is octet-stream whatever the parameter text and file contain.
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), mergeByte);
                Request.Builder builder = new Request.Builder()
                        .url(url)
                        .post(requestBody);
                if (!TextUtils.isEmpty(cookie)) {
                    builder.addHeader("Cookie", cookie);
                }
                Request request = builder.build();
                File file = new File(savePath);
                // enqueue returns at once; the callbacks below run on OkHttp threads.
                okHttpClient.newCall(request).enqueue(new Callback() {

                    @Override
                    public void onFailure(Call call, final IOException e) {
                        // The local file is removed after the network attempt whether it failed or
                        // got a response.
                        file.delete();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mDocumentOperatedCallback.onFailure();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, final Response response) throws IOException {
                        file.delete();
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                int code = response.code();
                                // Only exactly 200 counts as success; any other status, including
                                // other 2xx codes, reports failure.
                                if (200 == code) {
                                    mDocumentOperatedCallback.onSuccess();

                                } else {

                                    mDocumentOperatedCallback.onFailure();
                                }

                            }
                        });
                    }
                });

            } catch (Exception ex) {
                // Runs on the calling thread rather than through mHandler, and the file is not
                // deleted in this path.
                mDocumentOperatedCallback.onFailure();
            }
        }


    }

    /**
     * Returns a new array holding byte_1 then byte_2; lengths 3 and 5 give an 8-byte result.
     */
    private byte[] byteMerger(byte[] byte_1, byte[] byte_2) {
        byte[] byte_3 = new byte[byte_1.length + byte_2.length];
        System.arraycopy(byte_1, 0, byte_3, 0, byte_1.length);
        System.arraycopy(byte_2, 0, byte_3, byte_1.length, byte_2.length);
        return byte_3;
    }

    /**
     * onFailure can arrive either directly from uploadFile or later via the Handler; onSuccess
     * only via the Handler.
     */
    public interface DocumentOperatedCallback {

        public void onSuccess();

        public void onFailure();
    }
}
