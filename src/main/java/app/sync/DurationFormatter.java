package app.sync;

import android.content.Context;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormat;

import java.util.Locale;

/**
 * Localized duration text, e.g. "1 hour and 5 minutes", in the context's language.
 */
public final class DurationFormatter {

	private DurationFormatter() {
	}

	/**
	 * Prints the non-zero fields of the period; seconds and millis only when withSeconds is set.
	 */
	public static CharSequence format(Context context, Period period, boolean withSeconds) {
		if (!withSeconds) {
			period = period.withSeconds(0).withMillis(0);
		}
		Locale locale = context.getResources().getConfiguration().locale;
		return PeriodFormat.wordBased(locale).print(period);
	}
}
