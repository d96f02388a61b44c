package cn.dr.lib.log.log4j;

import android.util.Log;

import org.apache.log4j.a0_2;
import org.apache.log4j.b_2;
import org.apache.log4j.q_2;
import org.apache.log4j.spi.k_2;

/**
 * LogCat Appender
 */

public class LogCatAppender extends b_2 {

	/**
	 * Formats the LogCat tag; the message text comes from j(). With the shorter constructors both
	 * use the pattern %c.
	 */
	protected q_2 layout;

	public LogCatAppender(q_2 defaultLayout, q_2 layout) {
		this.layout = layout;
		this.y(defaultLayout);
	}

	public LogCatAppender(q_2 defaultLayout) {
		this(defaultLayout, new a0_2("%c"));
	}

	public LogCatAppender() {
		this(new a0_2("%c"));
	}

	/**
	 * Nothing is held that needs releasing.
	 */
	@Override
	public void close() {
	}

	public q_2 getLayout() {
		return layout;
	}

	@Override
	protected void z(k_2 loggingEvent) {
		// Cases are log4j's level integers: TRACE 5000, DEBUG 10000, INFO 20000, WARN 30000, ERROR
		// 40000, FATAL 50000. Any other value, such as a custom level, is dropped without output.
		switch (loggingEvent.getLevel().toInt()) {
		case 10000: // DEBUG
			// When the event carries a throwable it is passed on so LogCat prints its stack trace;
			// the same pattern repeats for every level.
			if (loggingEvent.getThrowableInformation() != null)
				Log.d(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.d(this.getLayout().a(loggingEvent), j().a(
						loggingEvent));
			break;
		case 40000: // ERROR
			if (loggingEvent.getThrowableInformation() != null)
				Log.e(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.e(this.getLayout().a(loggingEvent), j().a(
						loggingEvent));
			break;
		// FATAL maps to Log.wtf, which depending on system settings can end the process.
		case 50000: // FATAL
			if (loggingEvent.getThrowableInformation() != null)
				Log.wtf(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.wtf(this.getLayout().a(loggingEvent), j().a(
						loggingEvent));
			break;
		case 20000: // INFO
			if (loggingEvent.getThrowableInformation() != null)
				Log.i(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.i(this.getLayout().a(loggingEvent), j().a(
						loggingEvent));
			break;
		case 5000: // TRACE
			if (loggingEvent.getThrowableInformation() != null)
				Log.v(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.v(this.getLayout().a(loggingEvent), j()
						.a(loggingEvent));
			break;
		case 30000: // WARN
			if (loggingEvent.getThrowableInformation() != null)
				Log.w(this.getLayout().a(loggingEvent), j().a(
						loggingEvent), loggingEvent.getThrowableInformation()
						.getThrowable());
			else
				Log.w(this.getLayout().a(loggingEvent), j().a(
						loggingEvent));
			break;
		}
	}

	public void setLayout(q_2 layout) {
		this.layout = layout;
	}

	@Override
	public boolean b() {
		return true;
	}

}
