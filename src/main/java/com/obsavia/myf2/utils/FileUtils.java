/*
 * File helpers that write bitmaps as JPEG files under the TempDirs directories, check for and
 * delete files and directories, write byte arrays to files and read asset text. saveJpeg and
 * getJpegPath work on TempDirs.temporaryPath, while saveJpegToCache and ensureDir work on
 * TempDirs.imagePath. The LogUtils calls here have empty bodies, so success and failure are not
 * reported. Both save methods return nothing and only print stack traces on I/O errors.
 */
package com.obsavia.myf2.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.Log;

import com.obsavia.myf2.storage.TempDirs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class FileUtils {

    //将Bitmap图片以JPEG格式写入temporaryPath目录
    public static void saveJpeg(Bitmap bm, String name) {
        // Nothing is written unless external storage is mounted and writable.
        if (!StorageUtils.isExternalStorageWritable()) {
            LogUtils.logWithLevel("", Log.ERROR, "");
        } else {
            LogUtils.logWithLevel("", Log.ERROR, "");
            //目录不存在时先创建
            try {
                // fileExists with an empty name tests TempDirs.temporaryPath itself. When it is
                // missing, imagePath is created with mkdirs, and then temporaryPath with mkdir,
                // which creates only the last path level.
                if (!fileExists("")) {
                    ensureDir("");
                    File tempFile = new File(TempDirs.temporaryPath);
                    if (!tempFile.exists()) {
                        tempFile.mkdir();
                    }
                }
                //然后将图片写入该文件夹
                File file = new File(TempDirs.temporaryPath, name + ".JPEG");
                FileOutputStream out = null;
                try {
                    // Writes to temporaryPath/name.JPEG, so saving "front" overwrites any earlier
                    // front.JPEG. Quality 100 is the highest JPEG setting, and the compress result
                    // only picks which empty log call runs.
                    out = new FileOutputStream(file);
                    //将bitmap写入out,根据返回的状态输出日志
                    if (bm.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        LogUtils.logWithLevel("", Log.ERROR, "");
                    } else {
                        LogUtils.logWithLevel("", Log.ERROR, "");
                    }
                    out.flush();
                    out.close();
                    LogUtils.logWithLevel("", Log.ERROR, "");
                } catch (FileNotFoundException e) {
                    LogUtils.logWithLevel("", Log.ERROR, "");
                    e.printStackTrace();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //将Bitmap图片以JPEG格式写入imagePath目录
    public static void saveJpegToCache(Bitmap bm, String name) {
        if (!StorageUtils.isExternalStorageWritable()) {
            LogUtils.logWithLevel("", Log.ERROR, "");
        } else {
            LogUtils.logWithLevel("", Log.ERROR, "");
            //判断imagePath路径位置的文件夹
            try {
                File tempFile = new File(TempDirs.imagePath);
                if (!tempFile.exists()) {
                    // mkdirs also creates any missing parent directories, unlike the mkdir used in
                    // saveJpeg.
                    tempFile.mkdirs();
                }
                //然后将图片写入该文件夹
                File file = new File(TempDirs.imagePath, name + ".JPEG");
                if (!file.exists())
                    file.createNewFile();
                FileOutputStream out = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.flush();
                out.close();
                LogUtils.logWithLevel("", Log.ERROR, "");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //在imagePath下创建目录(仅在SD卡已装入时创建)
    public static File ensureDir(String dirName) {
        // dirName is appended to imagePath with no separator, so it becomes a subdirectory only if
        // imagePath ends with one. The directory is created only when storage is mounted, but the
        // File is returned either way.
        File file = new File(TempDirs.imagePath + dirName);
        //SDCard已装入
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            System.out.println("createSDDir:" + file.getAbsolutePath());
            System.out.println("createSDDir:" + file.mkdirs());
        }
        return file;
    }

    //检查该文件是否存在本地
    public static boolean fileExists(String fileName) {
        File file = new File(TempDirs.temporaryPath + fileName);
        return file.exists();
    }

    //根据文件在本地位置的路径进行删除
    public static void deleteFile(String filePath) {
        File file = new File(filePath);
        // Only regular files are removed; a directory path is ignored.
        if (file.isFile())
            file.delete();
    }

    //删除目录
    public static void deleteDir(String path) {
        File dir = new File(path);
        // The directory is first renamed to its path plus the current time in milliseconds. For
        // example, "/a/cache" becomes "/a/cache" followed by that number, so the original path no
        // longer exists while its contents are deleted.
        File toBeDeleted = new File(dir.getAbsolutePath() + System.currentTimeMillis());
        dir.renameTo(toBeDeleted);
        // If the rename fails, the new path does not exist and the method returns without deleting
        // anything.
        if (toBeDeleted == null || !toBeDeleted.exists() || !toBeDeleted.isDirectory()) {
            return;
        }
        for (File file : toBeDeleted.listFiles()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Subdirectories go through the same rename-then-delete steps recursively, so
                // children are emptied before their parent is deleted.
                deleteDir(file.getAbsolutePath());
            }
        }
        toBeDeleted.delete();
    }

    //查看本地是否有图片,如果有则返回路径
    public static String getJpegPath(String name) {
        File file = new File(TempDirs.temporaryPath + name + ".JPEG");
        if (file.isFile()) {
            return file.getAbsolutePath();
        }
        // An empty string, not null, means there is no such image in temporaryPath.
        return "";
    }

    /**
     * 将字节数组写入指定目录下的文件
     */
    public static File writeBytes(String savePath, String fileName, byte[] bytes) {
        File fileDir = new File(savePath);
        File imageFile = new File(fileDir, fileName);
        // Any existing file of that name is deleted first, so the result holds only the new bytes.
        if (imageFile.exists()) {
            imageFile.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(imageFile);
            fos.write(bytes, 0, bytes.length);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The File is returned even when the write failed, so the return value does not show
        // whether the bytes were written.
        return imageFile;
    }

    /**
     * 读取assets中的文本文件内容
     */
    public static String readAsset(Context context, String fileName) {
        String result = "";
        InputStream inputStream = null;
        try {
            inputStream = context.getResources().getAssets().open(fileName);
            InputStreamReader streamReader = new InputStreamReader(inputStream, "UTF-8");
            BufferedReader reader = new BufferedReader(streamReader);
            String line = null;
            // readLine strips line breaks and the lines are concatenated directly, so a two-line
            // asset with "a" and "b" reads as "ab".
            while ((line = reader.readLine()) != null) {
                result += line;
            }
        } catch (Exception e) {
            // On failure, the text read so far is returned, or "" if nothing was read.
            e.printStackTrace();
        }
        return result;
    }

}
