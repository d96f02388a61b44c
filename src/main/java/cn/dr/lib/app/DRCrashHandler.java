package cn.dr.lib.app;

import android.content.Context;
import android.os.Build;
import android.os.Looper;
import android.widget.Toast;

import cn.dr.lib.common.DRConstants;
import cn.dr.lib.log.DRLogHelper;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.log4j.Logger;

/**
 * 异常捕获类：未捕获的异常写入崩溃文件，提示后退出程序
 * <p>
 * A subclass sets the tip and the crash file path in initParams(), and receives the log file and
 * the crash file in onCrashFiles() once the crash is written.
 */
public abstract class DRCrashHandler implements Thread.UncaughtExceptionHandler {
	private static final Logger logger = Logger.getLogger(DRCrashHandler.class);
	/** Time the tip stays on screen before the process ends. */
	private static final int EXIT_DELAY = 3000;

	private Context context;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private String crashTip;
	private String crashFilePath = DRConstants.CRASH_FILE_PATH;

	public abstract void initParams();

	public abstract void onCrashFiles(File logFile, File crashFile);

	/**
	 * Installs this handler for every thread; the one found before is kept and gets the
	 * exception after the tip.
	 */
	public void init(Context context) {
		this.context = context;
		initParams();
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	public void setCrashTip(String crashTip) {
		this.crashTip = crashTip;
	}

	public void setCrashFilePath(String crashFilePath) {
		this.crashFilePath = crashFilePath;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		logger.error("uncaughtException in " + thread.getName(), ex);
		File crashFile = writeCrashFile(ex);
		showTip();
		onCrashFiles(new File(DRLogHelper.getInstance().getLogFilePath()), crashFile);
		try {
			Thread.sleep(EXIT_DELAY);
		} catch (InterruptedException e) {
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		} else {
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	/**
	 * Appends the time, the device and the stack trace to the crash file.
	 */
	private File writeCrashFile(Throwable ex) {
		File crashFile = new File(crashFilePath);
		PrintWriter writer = null;
		try {
			File dir = crashFile.getParentFile();
			if (dir != null && !dir.exists())
				dir.mkdirs();
			writer = new PrintWriter(new FileWriter(crashFile, true));
			writer.println(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date()));
			writer.println(Build.MANUFACTURER + " " + Build.MODEL + ", Android " + Build.VERSION.RELEASE);
			ex.printStackTrace(writer);
			writer.println();
		} catch (Exception e) {
			logger.error("writeCrashFile failed", e);
		} finally {
			if (writer != null)
				writer.close();
		}
		return crashFile;
	}

	/**
	 * The crashed thread may be the main one, so the tip gets a looper thread of its own.
	 */
	private void showTip() {
		if (context == null || crashTip == null)
			return;
		new Thread() {
			@Override
			public void run() {
				try {
					Looper.prepare();
					Toast.makeText(context, crashTip, Toast.LENGTH_LONG).show();
					Looper.loop();
				} catch (Exception e) {
					logger.error("showTip failed", e);
				}
			}
		}.start();
	}
}
