/*
 * Masks file bytes with a repeating XOR key, encrypts and decrypts through Aes with Base64 text
 * keyed by a password, and joins a URL with a path so that exactly one slash separates them. The
 * crypto methods print any caught exception and return null instead.
 */
package com.dravevo.utils;

import android.text.TextUtils;
import com.dravevo.utils.encryption.Aes;

import java.io.File;
import java.io.IOException;

public class EncUtils {

    /**
     * XORs file byte i with key byte i % data.length(), so data "ab" masks bytes 0, 1, 2 with 'a',
     * 'b', 'a'; applying it again with the same data restores the bytes. Failures inside the try
     * give null, including an empty data string with a non-empty file.
     */
    public static byte[] getEncData(String filePath, String data) throws IOException {
        byte[] result = null;
        byte[] datas = data.getBytes();
        int datas_len = data.length();
        try {
            byte[] fileByte = FileUtils.toByteArray(filePath);
            byte[] newFiles = new byte[fileByte.length];
            for (int i = 0; i < newFiles.length; i += 1) {
                int key = i % datas_len;
                newFiles[i] = (byte) (fileByte[i] ^ datas[key]);
            }
            result = newFiles;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 加密，失败时返回null
     */
    public static String encrypt(String password, byte[] data) {
        String result = null;
        // Key derivation sits outside the try, so its exceptions reach the caller rather than
        // becoming null.
        String key = Aes.generateKey(password);
        try {
            byte[] encryptedData = Aes.encrypt(data, key);
            result = Aes.encodeBase64(encryptedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 解密，失败时返回null
     */
    public static String decrypt(String password, String encryptedData) {
        String result = null;
        String key = Aes.generateKey(password);
        try {
            byte[] originData = Aes.decodeBase64(encryptedData);
            result = new String(Aes.decrypt(originData, key));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     ** 处理/和filePath第一个字符是否为/的各种情况
     */

    public static String dealSeparator(String urlPath, String filePath) {
        if (TextUtils.isEmpty(urlPath) || TextUtils.isEmpty(filePath)) {
            return null;
        }
        int urlLength = urlPath.length();
        // Exactly one side has a slash, so plain concatenation is enough: "a/" + "b" gives "a/b".
        if ((urlPath.charAt(urlLength - 1) == '/' && filePath.charAt(0) != '/') || (urlPath.charAt(urlLength - 1) != '/' && filePath.charAt(0) == '/')) {
            return urlPath += filePath;
        } else if (urlPath.charAt(urlLength - 1) == '/' && filePath.charAt(0) == '/') {
            // Both sides have one, so the path's leading slash is dropped: "a/" + "/b" gives
            // "a/b".
            return urlPath += filePath.substring(1, filePath.length());
        } else if (urlPath.charAt(urlLength - 1) != '/' && filePath.charAt(0) != '/') {
            // Neither side has one, so File.separator is inserted between them.
            return urlPath += File.separator + filePath;
        }
        return null;
    }
}
