/*
 * Writes data to device storage. One method copies an asset file into a folder and returns that
 * folder path. The other writes a byte array to a file under external storage on a new background
 * thread. Neither method throws an I/O error to the caller. The copy logs the error, the write
 * prints its stack trace, and so a caller cannot detect a failure from the result.
 */
package com.neusoft.qdrivelink.interconnection.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class AdbCopyUtils {

    //将assets包下文件复制到磁盘上
    public static String copyFileToSDcard(Context context, String fileName, String newFileName, String filePath){
        // Logs the target folder before any I/O, so the log shows the path even when opening the
        // asset fails.
        Log.e("logfilewang" , "filePath:" + filePath);
        try (InputStream myInput = context.getResources().getAssets().open(fileName)) {
            File file = new File(filePath);
            // If mkdirs fails, opening the output stream below throws IOException, which the catch
            // logs.
            if (!file.exists()) {//检测文件夹是否存在
                file.mkdirs();
            }
            try (FileOutputStream myOutput = new FileOutputStream(filePath + File.separator + newFileName)) {
                // The copy runs in 1024-byte chunks, so a 2500-byte asset takes three reads of
                // 1024, 1024 and 452 bytes. An existing file of the same name is overwritten.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }
                myOutput.flush();
            }
            Log.e("logfilewang" , "success");
            return filePath;
        }catch (IOException e) {
            Log.e("logfilewang" , "catch IOException:" + e.toString());
        }
        // The method reaches this line only after an IOException. It returns the same path it
        // returns on success, so the result alone cannot show whether the copy worked.
        return filePath;
    }


    /**
     * 将传递进来的二进制数据写入SD卡指定路径文件
     * @param data 写入文件的数据
     * @param fileName 文件名
     */
    public static void writeFileToSDCard(final byte[] data, final String dirName, final String fileName, final boolean append,
                                           final boolean hasLineBreak, final Context context) {

        // The work runs on a new thread, so this method returns before anything is written.
        // Nothing reports back whether the write succeeded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sdCardState = Environment.getExternalStorageState();
                FileOutputStream fos = null;
                RandomAccessFile rfos = null;
                // When external storage is not mounted, the thread ends without writing or logging
                // anything.
                if (sdCardState.equals(Environment.MEDIA_MOUNTED)) {
                    String dirPath;
                    // An empty dirName puts the file in the external storage root. Otherwise it
                    // goes into a subfolder named dirName under the app's external cache
                    // directory.
                    if (TextUtils.isEmpty(dirName)) {
                        dirPath = Environment.getExternalStorageDirectory() + File.separator;
                    } else {
                        dirPath = context.getExternalCacheDir() + File.separator + dirName + File.separator;
                    }
                    File file = new File(dirPath);
                    if (!file.exists()) {//检测文件夹是否存在
                        boolean flag = file.mkdirs();
                        // If the folder cannot be created, the thread returns silently and the
                        // data is dropped.
                        if (!flag) {
                            return;
                        }
                    }
                    File saveFile;
                    if (TextUtils.isEmpty(fileName)) {
                        // An empty fileName falls back to app_log.txt in the chosen folder.
                        saveFile = new File(dirPath + "app_log.txt");
                    } else {
                        saveFile = new File(dirPath + fileName);
                    }
                    try {
                        if (append) {
                            rfos = new RandomAccessFile(saveFile, "rw");
                            // Seeking to the current length keeps the existing contents and writes
                            // the new bytes after them, creating the file first if it is missing.
                            rfos.seek(saveFile.length());
                            rfos.write(data);
                            if (hasLineBreak) {
                                rfos.write("\n".getBytes());
                            }
                        } else {
                            // In non-append mode, FileOutputStream truncates any existing file, so
                            // only the new data remains.
                            fos = new FileOutputStream(saveFile);
                            fos.write(data);
                            fos.flush();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {
                        // Only one of the two streams is ever opened, so only that one is closed
                        // here.
                        try {
                            if (rfos != null) {
                                rfos.close();
                            }
                            if (fos != null) {
                                fos.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }).start();

    }
}
