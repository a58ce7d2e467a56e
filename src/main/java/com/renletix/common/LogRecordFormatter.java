package com.renletix.common;

import java.util.Calendar;
import java.util.logging.Formatter;
import java.util.logging.LogRecord;

/**
 * This class provides a formatter for a log output.
 * The output should look like this:
 * 
 * 	[date]	threadID	level	message  [sourceClassName.sourceMethodName]
 *
 */
public class LogRecordFormatter extends Formatter{

	@Override
	public String format(LogRecord record) {
		// Example line: "[date] 12\tINFO\tmsg  [a.B.run]". getMessage is used, so {0} parameters
		// are not filled in.
		final String pattern = "[%s] %d\t%s\t%s  [%s.%s]\n";

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis( record.getMillis() );

		return String.format( pattern,
		                          Util.formatDateTime( cal, true ),
		                          Integer.valueOf( record.getThreadID() ),
		                          record.getLevel(),
		                          record.getMessage(),
		                          record.getSourceClassName(),
		                          record.getSourceMethodName() );
	}
}
