package app.sync;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * The formatters the app shares, in the default locale.
 */
public class DateFormats {

	public static DateTimeFormatter forPattern(String pattern) {
		return DateTimeFormat.forPattern(pattern);
	}

	/** Date and time, for DateTime values. */
	public static DateTimeFormatter getDateTimeFormatter() {
		return DateTimeFormat.shortDateTime();
	}

	/** Date only, for LocalDate values; parses what it prints. */
	public static DateTimeFormatter getDateFormatter() {
		return DateTimeFormat.mediumDate();
	}
}
