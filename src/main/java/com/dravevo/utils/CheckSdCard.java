/*
 * A lazily created singleton that chooses between external storage and the data directory, creates
 * directories under the chosen one, and reads and writes JPEG files in the image cache directory
 * from FileUtils. Each image is stored as the given key with ".jpg" added.
 */
package com.dravevo.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class CheckSdCard {


    private static CheckSdCard checkSdCard;


    private CheckSdCard() {
    }

    /**
     * Creates the instance on first call without synchronization.
     */
    public static CheckSdCard getInstance() {

        if (checkSdCard == null) {
            checkSdCard = new CheckSdCard();
        }
        return checkSdCard;
    }


    public boolean checkSD() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }


    /**
     * The path is appended as given, so it should start with a separator. For example, "/cache"
     * becomes the external storage root plus /cache when storage is mounted, and the data
     * directory plus /cache otherwise.
     */
    public File Mkdir(String path) {
        String directory;
        if (checkSD()) {
            directory = Environment.getExternalStorageDirectory().toString();
        } else {
            directory = Environment.getDataDirectory().getAbsolutePath();
        }
        directory += path;
        File dir = new File(directory);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }


    /**
     * 本地获取BitMap
     */
    public Bitmap getBitMapFromLocal(String imgUrl) {
        Bitmap bitmap = null;
        String imgPath = FileUtils.getEnterImgCachePath() + "/" + imgUrl + ".jpg";
        File cacheImgFile = new File(imgPath);
        if (cacheImgFile.exists()) {
            bitmap = BitmapFactory.decodeFile(imgPath);
        }
        return bitmap;
    }

    /**
     * The key becomes part of the file name, so a key containing slashes would point into
     * subdirectories. The file is opened, and so created or truncated, before the null check, and
     * the image is written at quality 100.
     */
    public void addBitmapToLocal(Bitmap bitmap, String imgUrl) {

        String imgPath = FileUtils.getEnterImgCachePath() + "/" + imgUrl + ".jpg";
        File cacheImgFile = new File(imgPath);
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(cacheImgFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
        }

        try {
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
