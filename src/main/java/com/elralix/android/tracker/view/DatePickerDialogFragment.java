/*
 * Shows the platform DatePickerDialog and reports the picked day or a cancel to an
 * OnDateSelectedListener. onCreateDialog reads the start day and the optional bounds from the
 * arguments. onDateSet turns the picker's year, month and day into a SelectedDate at midnight. The
 * listener must be set from outside after creation.
 */
package com.elralix.android.tracker.view;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;

import org.joda.time.LocalDate;

import java.util.Calendar;

/**
 * Date picker dialog. Arguments: MIN_DATE and MAX_DATE (millis) bound the choice, START_DATE (a
 * LocalDate) is the day shown first.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnDateSelectedListener {
		void onDateSelected(SelectedDate date, int hourOfDay, int minute);

		void onCancelled();
	}

	/**
	 * Not kept in arguments or saved state, so after the fragment is recreated it is null until
	 * set again. Picks and cancels then go unreported.
	 */
	private OnDateSelectedListener listener;

	public void setOnDateSelectedListener(OnDateSelectedListener listener) {
		this.listener = listener;
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Bundle args = getArguments() != null ? getArguments() : new Bundle();
		Calendar start = Calendar.getInstance();
		// instanceof also rejects a missing or wrongly typed entry, leaving the calendar at the
		// current date.
		if (args.getSerializable("START_DATE") instanceof LocalDate) {
			start.setTime(((LocalDate) args.getSerializable("START_DATE")).toDate());
		}
		DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, start.get(Calendar.YEAR),
				start.get(Calendar.MONTH), start.get(Calendar.DAY_OF_MONTH));
		// containsKey is needed because getLong returns 0 for a missing key, which would set the
		// bound to the epoch.
		if (args.containsKey("MIN_DATE")) {
			dialog.getDatePicker().setMinDate(args.getLong("MIN_DATE"));
		}
		if (args.containsKey("MAX_DATE")) {
			dialog.getDatePicker().setMaxDate(args.getLong("MAX_DATE"));
		}
		return dialog;
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if (listener != null) {
			Calendar date = Calendar.getInstance();
			// clear() unsets every field, including the time of day, so after set() the date is at
			// midnight. Month stays zero-based as the picker gives it, e.g. 5 March 2020 arrives
			// as month 2.
			date.clear();
			date.set(year, month, dayOfMonth);
			// Hour and minute are always 0 because only a date is picked.
			listener.onDateSelected(new SelectedDate(date), 0, 0);
		}
	}

	@Override
	public void onCancel(DialogInterface dialog) {
		// Runs only on a cancel, such as back or a touch outside. A dismiss after a date is set
		// does not report onCancelled.
		super.onCancel(dialog);
		if (listener != null) {
			listener.onCancelled();
		}
	}
}
