/*
 * Reads an asset as UTF-8 text, and stores and loads one Serializable object per key as a private
 * file in the app's files directory. readObject reads back what saveObject wrote under the same
 * key.
 */
package com.garrador.client.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtils {

    /**
     * 读取 assets 下的文件内容 (UTF-8)
     */
    public static String readAssetResource(Context context, String name) throws IOException {
        // A missing asset throws IOException; the stream is closed in finally even when reading
        // fails.
        InputStream in = context.getAssets().open(name);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // Bytes are collected first and decoded once, so a multi-byte character split across
            // reads stays whole.
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }

    /**
     * 序列化保存对象到应用的 files 目录，文件名为 key
     */
    public static boolean saveObject(Serializable obj, String key, Context context) {
        ObjectOutputStream out = null;
        try {
            // MODE_PRIVATE replaces any earlier file for the same key.
            out = new ObjectOutputStream(context.openFileOutput(key, Context.MODE_PRIVATE));
            out.writeObject(obj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a field that cannot be serialized, is logged and reported as
            // false.
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 读取 saveObject 保存的对象，没有或读取失败时返回 null
     */
    public static Object readObject(String key, Context context) {
        File file = context.getFileStreamPath(key);
        // A missing file returns null without logging an exception.
        if (!file.exists()) {
            return null;
        }
        ObjectInputStream in = null;
        try {
            in = new ObjectInputStream(context.openFileInput(key));
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            // Corrupt data or a class mismatch is logged and gives null, the same as a missing
            // file.
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
