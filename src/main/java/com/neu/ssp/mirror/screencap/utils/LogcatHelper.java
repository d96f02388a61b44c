/*
 * Captures this process's log output into a dated file. getInstance builds one shared helper whose
 * constructor fixes the log directory under LinkConfig.saveFilePath and records the process id;
 * start launches a LogReader thread that runs a logcat command, keeps lines containing the pid and
 * writes them to a log file, and stop asks that thread to end. The static delete helpers remove
 * the files under a directory or a single file.
 */
package com.neu.ssp.mirror.screencap.utils;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.neusoft.interconnection.utils.LinkConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogcatHelper {

    private static LogcatHelper instance = null;
    public static String logFileName = "";

    private int pid;
    private static String logDir;

    private LogReader logThread = null;

    private LogcatHelper(Context context) {
        initLogDir(context);
        pid = android.os.Process.myPid();

    }

    /**
     * Deletes files at every depth but leaves all directories, the root included, in place; a
     * null, missing or non-directory root does nothing.
     */
    public static void deleteFilesRecursively(File rootDir) {
        if (rootDir != null && rootDir.exists() && rootDir.isDirectory()) {
            File[] childUri = rootDir.listFiles();
            for (File child : childUri) {
                if (child.isFile()) {
                    child.delete();
                } else if (child.isDirectory()) {
                    deleteFilesRecursively(child);
                }
            }
        }
    }

    public static void deleteDirectory(String uri) {
        File rootDir = new File(uri);
        deleteFilesRecursively(rootDir);
    }

    public static void deleteFile(String uri) {
        File file = new File(uri);
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * Lazily creates one instance; the context of the first call decides the directory, and
     * contexts passed later are ignored.
     */
    public static LogcatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogcatHelper(context);
        }
        return instance;
    }

    private void initLogDir(Context context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) && Environment.isExternalStorageRemovable()) {
            context.getCacheDir().getAbsolutePath();
        } else {
            String logDir = "";
            try {
                logDir = context.getExternalCacheDir().getAbsolutePath() + File.separator + "save264" + File.separator;
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (TextUtils.isEmpty(logDir)) {
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath();
            }
        }

        // the storage checks above do not decide the location; logs always go under the shared root path
        LogcatHelper.logDir = LinkConfig.saveFilePath + File.separator + "save264" + File.separator;
        Log.e("wwwww", "LogcatHelper path_logcat:" + LogcatHelper.logDir);
        // mkdirs also creates any missing parent directories.
        File file = new File(LogcatHelper.logDir);
        if (!file.exists()) {
            file.mkdirs();
        }
    }

    public String getCurrentDate() {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
        String now = df.format(new Date(System.currentTimeMillis()));
        return now;
    }

    /**
     * A Thread may start only once, so start must not be called again before stop; stop clears
     * logThread, and the next start builds a fresh reader and opens the file again.
     */
    public void start() {
        if (logThread == null) {
            logThread = new LogReader(String.valueOf(pid), LogcatHelper.logDir);
        }
        logThread.start();
    }

    public void stop() {
        if (logThread != null) {
            logThread.requestStop();
            logThread = null;
        }
    }

    private class LogReader extends Thread {

        private String filter;
        private Process process;
        private BufferedReader reader = null;
        private volatile boolean running = true;
        String command = null;
        private FileOutputStream output = null;

        public LogReader(String filter, String logDir) {
            this.filter = filter;
            try {
                // The file name comes from the current date and is kept in the static logFileName;
                // FileOutputStream without append truncates a file already written the same day.
                // If opening fails, output stays null and lines are read but not saved.
                LogcatHelper.logFileName = "log-" + getCurrentDate() + ".log";
                Log.e("wwwww", "logName:" + LogcatHelper.logFileName);
                output = new FileOutputStream(new File(logDir, LogcatHelper.logFileName));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
            command = "logcat *:e *:d | grep \"(" + this.filter + ")\"";
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
                String line;
                // running is checked after each blocking readLine, so after requestStop the thread
                // ends only when the next line arrives or the stream closes.
                while (running) {
                    line = reader.readLine();
                    if (line == null) {
                        break;
                    }
                    if (!running) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // The pid filter is applied here in Java, keeping only lines that contain the
                    // pid text.
                    if (output != null && line.contains(filter)) {
                        output.write((line + "\n").getBytes());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Cleanup runs on every exit path: the logcat process is destroyed first, then the
                // reader and the file are closed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }

        //for outer stop this logging thread
        public void requestStop() {
            // A volatile write, seen by the reading thread at its next loop check.
            running = false;
        }
    }
}
