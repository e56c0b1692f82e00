package com.galsarix.play;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class Utils {

    /**
     * 读取 dirPath 下以 fileName 保存的对象，读取失败返回 null
     */
    public static Object getObject(Context context, String fileName, String dirPath) {
        try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dirPath, fileName)))) {
            return in.readObject();
        } catch (Exception e) {
            Log.e("Utils", "getObject " + fileName + ": " + e);
            return null;
        }
    }

    /**
     * 把对象序列化保存到 dirPath/fileName，文件夹不存在时先创建；写完才返回
     */
    public static void saveObject(String fileName, Object obj, String dirPath) {
        File dir = new File(dirPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(dir, fileName)))) {
            out.writeObject(obj);
        } catch (Exception e) {
            Log.e("Utils", "saveObject " + fileName + ": " + e);
        }
    }

    /**
     * 删除 dirPath 下保存的 fileName
     */
    public static void deleteObject(String fileName, String dirPath) {
        new File(dirPath, fileName).delete();
    }
}
