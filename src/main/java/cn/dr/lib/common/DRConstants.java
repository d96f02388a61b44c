/*
 * Defines the app name and the file layout built from it under external storage: a DarkRanger
 * folder holding DataBase, Log and Crash directories and the files inside them.
 */
package cn.dr.lib.common;

import android.os.Environment;

import java.io.File;

public class DRConstants {
	public static final String APP_NAME = "DarkRanger";
	public static final String DATABASE_DIR_NAME = "DataBase";
	/**
	 * DB_FILE_NAME gives DarkRanger.db, which DB_FILE_PATH places inside the DataBase directory.
	 */
	public static final String DB_FILE_NAME = APP_NAME + ".db";
	public static final String DB_EXTENSION = ".db";
	public static final String LOG_DIR_NAME = "Log";
	public static final String LOG4J_FILE_SUFFIX = "_log4j.log";
	public static final String JDKLOG_FILE_SUFFIX = "_jdklog.log";
	public static final String LOG4J_FILE_NAME = APP_NAME + LOG4J_FILE_SUFFIX;
	public static final String JDKLOG_FILE_NAME = APP_NAME + JDKLOG_FILE_SUFFIX;
	public static final String CRASH_DIR_NAME = "Crash";
	public static final String CRASH_FILE_SUFFIX = "_Crash.txt";
	public static final String CRASH_FILE_NAME = APP_NAME + CRASH_FILE_SUFFIX;


	/**
	 * Evaluated once when the class loads, and every directory and path below is derived from it;
	 * for example, LOG4J_FILE_PATH becomes <external storage>/DarkRanger/Log/DarkRanger_log4j.log.
	 */
	public static final String APP_DIR = Environment.getExternalStorageDirectory() + File.separator + APP_NAME;

	public static final String DATABASE_DIR = APP_DIR + File.separator + DATABASE_DIR_NAME;
	public static final String DB_FILE_PATH = DATABASE_DIR + File.separator + DB_FILE_NAME;

	public static final String LOG_DIR = APP_DIR + File.separator + LOG_DIR_NAME;
	public static final String LOG4J_FILE_PATH = LOG_DIR + File.separator + LOG4J_FILE_NAME;
	public static final String JDKLOG_FILE_PATH = LOG_DIR + File.separator + JDKLOG_FILE_NAME;

	public static final String CRASH_DIR = APP_DIR + File.separator + CRASH_DIR_NAME;
	public static final String CRASH_FILE_PATH = CRASH_DIR + File.separator + CRASH_FILE_NAME;

}
