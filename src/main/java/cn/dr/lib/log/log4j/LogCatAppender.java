/*
 * log4j appender that forwards each event to Android LogCat, formatting the tag with tagLayout and
 * the message with the appender's main layout. append maps the log4j level number to the matching
 * android.util.Log call and passes any attached throwable along, so stack traces appear in LogCat.
 */
package cn.dr.lib.log.log4j;

import android.util.Log;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Layout;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * LogCat Appender
 */

public class LogCatAppender extends AppenderSkeleton {

	/**
	 * Formats the LogCat tag; the message text comes from getLayout(). With the shorter
	 * constructors the tag uses the pattern %c, and the no-argument one formats the message with %m.
	 */
	protected Layout tagLayout;

	public LogCatAppender(Layout defaultLayout, Layout tagLayout) {
		this.tagLayout = tagLayout;
		this.setLayout(defaultLayout);
	}

	public LogCatAppender(Layout defaultLayout) {
		this(defaultLayout, new PatternLayout("%c"));
	}

	public LogCatAppender() {
		this(new PatternLayout("%m"));
	}

	@Override
	public void close() {
	}

	public Layout getTagLayout() {
		return tagLayout;
	}

	@Override
	protected void append(LoggingEvent loggingEvent) {
		// log4j level integers are TRACE 5000, DEBUG 10000, INFO 20000, WARN 30000, ERROR 40000
		// and FATAL 50000, mapped to v, d, i, w, e and wtf; any other value, such as ALL or OFF,
		// matches no case and the event is not written.
		switch (loggingEvent.getLevel().toInt()) {
		case 10000: // DEBUG
			// The throwable overload of Log.d prints the exception's stack trace after the message
			// text.
			if (loggingEvent.getThrowableInformation() != null)
				Log.d(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.d(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent));
			break;
		case 40000: // ERROR
			if (loggingEvent.getThrowableInformation() != null)
				Log.e(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.e(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent));
			break;
		// FATAL goes to Log.wtf, which Android reports as a condition that should never happen and
		// may handle more severely than an error, depending on system settings.
		case 50000: // FATAL
			if (loggingEvent.getThrowableInformation() != null)
				Log.wtf(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.wtf(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent));
			break;
		case 20000: // INFO
			if (loggingEvent.getThrowableInformation() != null)
				Log.i(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.i(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent));
			break;
		case 5000: // TRACE
			if (loggingEvent.getThrowableInformation() != null)
				Log.v(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.v(this.getTagLayout().format(loggingEvent), getLayout().format(loggingEvent));
			break;
		case 30000: // WARN
			if (loggingEvent.getThrowableInformation() != null)
				Log.w(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.w(this.getTagLayout().format(loggingEvent), getLayout().format(
						loggingEvent));
			break;
		}
	}

	public void setTagLayout(Layout tagLayout) {
		this.tagLayout = tagLayout;
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

}
