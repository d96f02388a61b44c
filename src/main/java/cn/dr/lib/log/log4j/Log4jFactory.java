/*
 * Eager singleton that collects log4j settings through its setters and applies them only when
 * configure is called, by building an android-log4j LogConfigurator that writes to a file. The
 * environment value picks which of two stored root levels is used: ENVIRONMENT_PRODUCE selects
 * produceLevel and ENVIRONMENT_RELEASE selects releaseLevel. The setters for path, pattern and
 * environment reject empty or unknown values. Changes made after configure have no effect until
 * configure is called again.
 */
package cn.dr.lib.log.log4j;

import android.os.Environment;

import java.io.File;
import java.util.Locale;

import org.apache.log4j.Level;

import de.mindpipe.android.logging.log4j.LogConfigurator;

/**
 * 创建与配置Log4j日志系统
 */
public class Log4jFactory {
	/**
	 * %-d{yyyy-MM-dd HH:mm:ss} 日期格式
	 * <p>
	 * %c 所在类名
	 * <p>
	 * %M 所在方法名
	 * <p>
	 * %F 所在java文件名
	 * <p>
	 * %L 所在行号
	 * <p>
	 * [%-5p] 输出日志时，日志级别在[]内
	 * <p>
	 * %n 换行
	 * <p>
	 * %m 日志信息
	 * */
	public static final String LOG_PATTERN = "[%-d{yyyy-MM-dd HH:mm:ss}][Class: %c.%M(%F:%L)] %n[Level: %-5p] - Msg: %m%n%n";

	/**
	 * 使用该类时，请务必修改此常量为您的程序名，该常量将用作文件目录的一部分
	 * */
	public static final String APP_NAME = "MyApp";
	/**
	 * Used when setLogFilePath is never called; "MyApp".toLowerCase(Locale.CHINA) gives "myapp",
	 * so the path ends in MyApp/Log/myapp.log under external storage.
	 */
	public static final String DEFAULT_LOG_FILE = Environment
			.getExternalStorageDirectory()
			+ File.separator
			+ APP_NAME
			+ File.separator + "Log" + File.separator + "MyApp".toLowerCase(Locale.CHINA) + ".log";

	public static final Level LEVEL_ALL = Level.ALL;
	public static final Level LEVEL_INFO = Level.INFO;

	/**
	 * Plain Integer codes; configure switches on the unboxed value, so these must stay equal to
	 * the case labels 100 and 200.
	 */
	public static final Integer ENVIRONMENT_PRODUCE = 100;
	public static final Integer ENVIRONMENT_RELEASE = 200;

	private String logFilePath = DEFAULT_LOG_FILE;
	private String filePattern = LOG_PATTERN;

	private Level produceLevel = LEVEL_ALL;
	private Level releaseLevel = LEVEL_INFO;

	private Integer logEnvironment = ENVIRONMENT_PRODUCE;
	private Boolean enabled = true;

	private static final Log4jFactory instance = new Log4jFactory();

	private Log4jFactory() {

	}

	public void configure() {
		// When disabled, the method returns before building a LogConfigurator, so no log4j setting
		// is changed.
		if (!isEnabled()) {
			return;
		}
		LogConfigurator logConfig = new LogConfigurator();
		logConfig.setFileName(this.logFilePath);
		// Loggers under org.apache log only ERROR and above, whatever root level is chosen below.
		logConfig.setLevel("org.apache", Level.ERROR);
		logConfig.setFilePattern(this.filePattern);
		// The file size limit is 1024 * 1024 * 5 = 5,242,880 bytes.
		logConfig.setMaxFileSize(1024 * 1024 * 5);// 5MB
		logConfig.setImmediateFlush(true);

		// 100 为开发环境，200 为发布环境
		switch (this.logEnvironment) {
		case 100:
			configureProduce(logConfig);
			break;
		case 200:
			configureRelease(logConfig);
			break;
		default:
			break;
		}

		logConfig.configure();
	}

	/**
	 * 设置是否使用Log4j，默认为true
	 * */
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * 设置当前的环境为开发环境还是发布环境
	 * <p>
	 * 参数：<br>
	 * {@link #ENVIRONMENT_PRODUCE} 表示为开发环境；<br>
	 * {@link #ENVIRONMENT_RELEASE} 表示为发布环境
	 */
	public void setLogEnvironment(Integer logEnvirment) {
		// Uses equals rather than == so that any Integer equal to 100 or 200 is accepted; null
		// fails both checks and is rejected.
		if (!ENVIRONMENT_PRODUCE.equals(logEnvirment)
				&& !ENVIRONMENT_RELEASE.equals(logEnvirment)) {
			throw new IllegalArgumentException(
					"Please modify the parameter logEnvirment to LogFactory.LogEnvirment_PRODUCE or LogFactory.LogEnvirment_RELEASE!");
		}
		this.logEnvironment = logEnvirment;
	}

	/**
	 * 设置文件输出路径
	 * */
	public void setLogFilePath(String logFilePath) {
		// A null or empty path throws; a nonempty path is stored without any check that it exists
		// or can be written.
		if (logFilePath == null || logFilePath.equals("")) {
			throw new IllegalArgumentException(
					"\n1、Please make sure that the two uses-permissions READ_EXTERNAL_STORAGE and WRITE_EXTERNAL_STORAGE have been added to your application! \n"
							+ "2、Please make sure that the FilePath \""
							+ logFilePath
							+ "\" is exist!");
		}
		this.logFilePath = logFilePath;
	}

	/**
	 * 传入日志的输出样式，当此方法调用后默认日志样式为自定义风格
	 */
	public void setFilePattern(String logFilePatttern) {
		if (logFilePatttern == null || logFilePatttern.equals("")) {
			throw new IllegalArgumentException("The parameter logFilePatttern: \""
					+ logFilePatttern
					+ "\" cannot be null or \"\"!");
		}
		this.filePattern = logFilePatttern;
	}

	public static Log4jFactory getInstance() {
		return instance;
	}

	private void configureProduce(LogConfigurator logConfig) {
		logConfig.setRootLevel(produceLevel);
	}

	private void configureRelease(LogConfigurator logConfig) {
		logConfig.setRootLevel(releaseLevel);
	}

	public Boolean isEnabled() {
		return enabled;
	}

	public Integer getLogEnvironment() {
		return logEnvironment;
	}

	public String getLogFilePath() {
		return logFilePath;
	}

	public String getFilePattern() {
		return filePattern;
	}

	public Level getProduceLevel() {
		return produceLevel;
	}

	public Level getReleaseLevel() {
		return releaseLevel;
	}

	/**
	 * 开发环境下的最低输出级别，默认为LEVEL_ALL；发布环境见{@link #setReleaseLevel(Level)}，默认为LEVEL_INFO。
	 * <p>
	 * 说明：log4j日志系统会将所有级别>=设定值的日志进行输出
	 */
	public void setProduceLevel(Level level) {
		this.produceLevel = level;
	}

	/**
	 * @see #setProduceLevel(org.apache.log4j.Level)
	 * */
	public void setReleaseLevel(Level level) {
		this.releaseLevel = level;
	}
}
