/*
 * Checks a date value against today's date. A missing date is invalid whether or not the field is
 * required, and the two flags reject days before or after today.
 */
package com.elralix.android.tracker.task.entity.form.date;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import org.joda.time.LocalDate;

import java.util.List;

/**
 * Date field that may refuse days before or after today.
 */
public class DateField extends FormField<DateValue> {
	public boolean disablePast;
	public boolean disableFuture;

	@Override
	public FieldType getType() {
		return FieldType.date;
	}

	@Override
	public boolean isValid(DateValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		if (value.value == null) {
			return false;
		}
		// LocalDate.now() uses the device's default time zone, so a result can change at local
		// midnight. Example: with disablePast, yesterday fails and today passes, because isBefore
		// is strict.
		LocalDate today = LocalDate.now();
		return !(disablePast && value.value.isBefore(today)) && !(disableFuture && value.value.isAfter(today));
	}

	@Override
	public String toString() {
		return "DateField{" +
				"disablePast=" + disablePast +
				", disableFuture=" + disableFuture +
				"} " + super.toString();
	}
}
