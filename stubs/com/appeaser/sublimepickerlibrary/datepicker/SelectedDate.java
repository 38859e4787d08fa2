// Stand-in for SublimePicker's SelectedDate (not served by Maven Central): the day picked in the
// date dialog.
package com.appeaser.sublimepickerlibrary.datepicker;

import java.util.Calendar;

public class SelectedDate {
	private final Calendar startDate;

	public SelectedDate(Calendar startDate) {
		this.startDate = startDate;
	}

	public Calendar getStartDate() {
		return startDate;
	}
}
