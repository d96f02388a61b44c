/*
 * Base Application that keeps the activities registered through addActivity, sets up logging and
 * crash handling, and can finish all those activities before ending the process. Subclasses call
 * init, which runs initAppComponents, then the logger setup, then the crash handler setup.
 * onCreate itself does not call init.
 */
package cn.dr.lib.app;

import android.app.Activity;
import android.app.Application;

import cn.dr.lib.log.DRLogHelper;

import java.io.File;
import java.util.LinkedList;
import java.util.List;

import org.apache.log4j.Logger;

public abstract class DRApplication extends Application {

	private static Logger logger;

	private List<Activity> activities = new LinkedList<Activity>();
	public DRLogHelper logHelper = DRLogHelper.getInstance();
	public DRCrashHandler crashHandler = new DRCrashHandler() {

		@Override
		public void initParams() {

		}

		@Override
		public void onCrashFiles(File file, File file2) {

		}
	};

	private void finishAllActivities() {
		for (Activity activity : activities) {
			activity.finish();
		}
	}

	private void initCrashHandler() {
		logger.info("DRApplication: initCrashHandler()");
		// onCrashHandlerInit runs before getCrashHandler is read, so a subclass can swap the
		// handler through setCrashHandler and have that one initialised.
		onCrashHandlerInit();
		getCrashHandler().init(this);
	}

	private void initLogger() {
		getLogHelper().init();
		// logger is static and assigned only here, so initCrashHandler, appExit and appKill rely
		// on initLogger having run first.
		logger = Logger.getLogger(DRApplication.class);
	}

	public void addActivity(Activity activity) {
		activities.add(activity);
	}

	/**
	 * 结束所有Activity后退出程序
	 * */
	public void appExit() {
		logger.info("DRApplication: appExit()");
		finishAllActivities();
		System.exit(0);
	}

	/**
	 * 结束所有Activity后杀死进程退出
	 * */
	public void appKill() {
		logger.info("DRApplication: appKill()");
		finishAllActivities();
		android.os.Process.killProcess(android.os.Process.myPid());
		System.exit(1);
	}

	public DRCrashHandler getCrashHandler() {
		return crashHandler;
	}

	public DRLogHelper getLogHelper() {
		return logHelper;
	}

	protected abstract void initAppComponents();

	public abstract void onCrashHandlerInit();

	@Override
	public void onCreate() {
		super.onCreate();
	}

	public void setCrashHandler(DRCrashHandler crashHandler) {
		this.crashHandler = crashHandler;
	}

	public void init() {
		initAppComponents();
		initLogger();
		initCrashHandler();
	}

}
