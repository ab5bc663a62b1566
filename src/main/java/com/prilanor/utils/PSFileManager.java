package com.prilanor.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.cocos2dx.lib.Cocos2dxActivity;

/** File copies that make the destination's parent folders first. */
public class PSFileManager {

    /** Copies a file from the game's assets, read through the running Cocos2dxActivity. */
    public static boolean copyFileFromAssets(String assetPath, String dstPath) {
        try {
            // inputstream2file closes the asset stream.
            return inputstream2file(Cocos2dxActivity.getContext().getAssets().open(assetPath), dstPath, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public static boolean copyFile(String srcPath, String dstPath) {
        try {
            // A missing source throws FileNotFoundException, an IOException, so it returns false.
            return inputstream2file(new FileInputStream(srcPath), dstPath, null);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Saves the stream to filePath and closes it. The listener, when given, is told the number of
     * bytes written so far after each chunk. A null stream or path saves nothing. A failed read or
     * write throws, so a download that breaks off is not taken as saved.
     */
    public static boolean inputstream2file(InputStream input, String filePath, PSProcessListener listener)
            throws IOException {
        if (input == null || filePath == null || filePath.length() == 0) {
            return false;
        }
        File file = new File(filePath);
        if (file.getParentFile() != null) {
            // The result of mkdirs is not checked; if the folder cannot be made, FileOutputStream
            // throws.
            file.getParentFile().mkdirs();
        }
        OutputStream output = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int written = 0;
            int count;
            // Chunks are at most 8192 bytes. A 20000-byte stream read in full chunks reports 8192,
            // 16384, then 20000.
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
                written += count;
                if (listener != null) {
                    listener.process(written);
                }
            }
        } finally {
            // Both streams are closed even when a read or write throws, the output first.
            output.close();
            input.close();
        }
        return true;
    }
}
