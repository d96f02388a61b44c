/*
 * Singleton holding the logging mode and the log4j file path. init turns the mode into an on/off
 * flag and, when it is on, configures the shared Log4jFactory with that path, the produce
 * environment and level ALL.
 */
package cn.dr.lib.log;

import cn.dr.lib.common.DRConstants;
import cn.dr.lib.log.log4j.Log4jFactory;

import org.apache.log4j.Logger;

public class DRLogHelper {

	public enum LogType {
		TYPE_NONE, TYPE_LOG4J, TYPE_ALL
	}

	private static DRLogHelper instance = new DRLogHelper();

	private LogType logType = LogType.TYPE_LOG4J;

	private Boolean enabled = false;

	private String logFilePath;

	private DRLogHelper() {
		// Logging starts enabled and writes to DRConstants.LOG4J_FILE_PATH unless setLogFilePath
		// changes the path before init.
		enabled = true;

		logFilePath = DRConstants.LOG4J_FILE_PATH;
	}

	private void initLog4j() {
		Log4jFactory factory = Log4jFactory.getInstance();
		factory.setEnabled(enabled);
		factory.setLogFilePath(logFilePath);
		factory.setLogEnvironment(Log4jFactory.ENVIRONMENT_PRODUCE);
		factory.setProduceLevel(Log4jFactory.LEVEL_ALL);
		factory.configure();
		Logger.getLogger(DRLogHelper.class).debug(
				"Log4j is Ready For DRApplication! ");
	}

	/**
	 * 初始化日志系统
	 */
	public void init() {
		// TYPE_ALL behaves the same as TYPE_LOG4J; only TYPE_NONE leaves log4j unconfigured.
		switch (logType) {
		case TYPE_NONE:
			enabled = false;
			break;
		case TYPE_LOG4J:
			enabled = true;
			break;
		case TYPE_ALL:
			enabled = true;
			break;
		}
		if (enabled) {
			initLog4j();
		}
	}

	public static DRLogHelper getInstance() {
		return instance;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public LogType getLogType() {
		return logType;
	}

	public void setLogFilePath(String logFilePath) {
		this.logFilePath = logFilePath;
	}

	public void setLogType(LogType logType) {
		this.logType = logType;
	}
}
