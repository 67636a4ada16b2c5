/*
 * Helpers that read text, save a stream, unpack zips, copy and delete folder trees, and open a
 * file in another app. All byte moving goes through the private copy loop with an 8 KB buffer, and
 * readStream decodes the collected bytes as UTF-8. The public methods report failure by returning
 * "" or false instead of throwing; openFile only logs it. readStream and the unzip path close the
 * stream they are given on every outcome.
 */
package com.dravevo.core.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * File helpers for the web packages (adapters, runtimes, home page) and downloads.
 */
public final class FileUtils {
    private static final String TAG = "FileUtils";

    private FileUtils() {
    }

    /**
     * Text of a bundled asset; "" when it is missing.
     */
    public static String readAssertResource(Context context, String assetName) {
        try {
            // A missing asset throws FileNotFoundException, an IOException, so it ends in the
            // catch; readStream closes the asset stream on success.
            return readStream(context.getAssets().open(assetName));
        } catch (IOException e) {
            return "";
        }
    }

    /**
     * Text of a file; "" when it cannot be read.
     */
    public static String readFile(String path) {
        try {
            return readStream(new FileInputStream(path));
        } catch (IOException e) {
            return "";
        }
    }

    private static String readStream(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The charset is named explicitly so the text does not depend on the platform's
            // default.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            // Only the count actually read is written, so the last, partly filled buffer adds no
            // stale bytes.
            out.write(buffer, 0, count);
        }
    }

    /**
     * Saves the stream as dir/fileName, creating dir when needed, and closes the stream.
     */
    public static boolean writeToFile(String dir, String fileName, InputStream in) {
        File folder = new File(dir);
        // exists() is checked first because mkdirs returns false for a folder that is already
        // there.
        if (!folder.exists() && !folder.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // An existing file of the same name is truncated and overwritten.
            out = new FileOutputStream(new File(folder, fileName));
            copy(in, out);
            return true;
        } catch (IOException e) {
            Log.w(TAG, "write " + fileName + " failed", e);
            return false;
        } finally {
            // Close errors are ignored here because the return value is already decided.
            closeQuietly(out);
            closeQuietly(in);
        }
    }

    /**
     * Unpacks the zip stream into destDir, creating it when needed, and closes the stream. An
     * entry whose name points outside destDir fails the whole unpacking.
     */
    public static boolean unZipStream(InputStream in, String destDir) {
        ZipInputStream zip = new ZipInputStream(in);
        try {
            File dest = new File(destDir);
            if (!dest.exists() && !dest.mkdirs()) {
                return false;
            }
            // The canonical form resolves ".." and links. The trailing separator stops a sibling
            // from passing the prefix test: with destDir "/d/web", the entry "../web2/x" becomes
            // "/d/web2/x", which does not start with "/d/web/".
            String destPath = dest.getCanonicalPath() + File.separator;
            ZipEntry entry;
            while ((entry = zip.getNextEntry()) != null) {
                File file = new File(dest, entry.getName());
                if (!file.getCanonicalPath().startsWith(destPath)) {
                    return false;
                }
                if (entry.isDirectory()) {
                    if (!file.isDirectory() && !file.mkdirs()) {
                        return false;
                    }
                } else {
                    // Parent folders are made here too because a zip need not list a folder entry
                    // before the files in it.
                    File parent = file.getParentFile();
                    if (!parent.isDirectory() && !parent.mkdirs()) {
                        return false;
                    }
                    OutputStream out = new FileOutputStream(file);
                    try {
                        // ZipInputStream reads only to the end of the current entry, so copy
                        // writes just this file's bytes.
                        copy(zip, out);
                    } finally {
                        // Each entry's output is closed at once; the outer finally closes only the
                        // zip.
                        out.close();
                    }
                }
                zip.closeEntry();
            }
            return true;
        } catch (IOException e) {
            Log.w(TAG, "unzip into " + destDir + " failed", e);
            return false;
        } finally {
            closeQuietly(zip);
        }
    }

    /**
     * Unpacks a zip next to itself, into a folder named after it: web/homePage3.zip goes to
     * web/homePage3.
     */
    public static boolean unZipRes(File zipFile) {
        String name = zipFile.getName();
        if (name.endsWith(".zip")) {
            // Only a lowercase ".zip" suffix is stripped, so "a.ZIP" unpacks into a folder named
            // "a.ZIP".
            name = name.substring(0, name.length() - ".zip".length());
        }
        try {
            // If the zip cannot be opened the result is false; once it is open, unZipStream owns
            // and closes the stream.
            return unZipStream(new FileInputStream(zipFile), new File(zipFile.getParentFile(), name).getPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Copies the folder's contents into dest, creating it when needed.
     */
    public static boolean copyFolder(String src, String dest) {
        File source = new File(src);
        File target = new File(dest);
        File[] children = source.listFiles();
        // listFiles gives null when src is missing or not a folder, and the short-circuit then
        // returns false before dest is created.
        if (null == children || (!target.isDirectory() && !target.mkdirs())) {
            return false;
        }
        for (File child : children) {
            File copy = new File(target, child.getName());
            if (child.isDirectory()) {
                // Subfolders recurse; the first failure anywhere stops the rest of the copy and
                // returns false.
                if (!copyFolder(child.getPath(), copy.getPath())) {
                    return false;
                }
            } else {
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = new FileInputStream(child);
                    out = new FileOutputStream(copy);
                    copy(in, out);
                } catch (IOException e) {
                    Log.w(TAG, "copy " + child + " failed", e);
                    return false;
                } finally {
                    closeQuietly(in);
                    closeQuietly(out);
                }
            }
        }
        return true;
    }

    /**
     * Deletes a file, or a folder with everything in it.
     */
    public static void deleteFile(File file) {
        // listFiles is null for a plain file, which ends the recursion. Children go first because
        // File.delete does not remove a folder that still has contents.
        File[] children = file.listFiles();
        if (null != children) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    public static void deleteFile(String path) {
        deleteFile(new File(path));
    }

    public static void deletePathReal(String path) {
        deleteFile(new File(path));
    }

    /**
     * Opens a downloaded file in an app that views its type.
     */
    public static void openFile(Context context, String path) {
        String type = MimeTypeUtils.getMimeType(path);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(path)), type.isEmpty() ? "*/*" : type);
        // NEW_TASK lets a non-Activity context start the viewer, and the read grant passes access
        // to the file's URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.w(TAG, "no app opens " + path);
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (null != closeable) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do
            }
        }
    }
}
