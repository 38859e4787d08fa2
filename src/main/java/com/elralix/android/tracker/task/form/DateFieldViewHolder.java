/*
 * Shows a date form field as an EditText with a calendar icon; when enabled, a click opens a date
 * picker dialog. bindDate fills the text from the stored DateValue and revalidates. A date picked
 * in the dialog updates the text and is stored by setDate in the shared LocalFieldValues map under
 * the field id. The field is then marked edited. The DateField is also kept as the EditText's tag,
 * so the click listener can read its past and future limits.
 */
package com.elralix.android.tracker.task.form;

import app.sync.DateFormats;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.appeaser.sublimepickerlibrary.datepicker.SelectedDate;
import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.view.DatePickerDialogFragment;

import org.joda.time.LocalDate;
import org.joda.time.format.DateTimeFormatter;

import java.util.Calendar;

public class DateFieldViewHolder extends FieldViewHolder {
	@BindView(R.id.dateEditText) public EditText dateEditText;
	/**
	 * Assigned from outside this class. The picker dialog is shown through it, so it must be
	 * non-null by the time the field is clicked.
	 */
	public FragmentManager fragmentManager;
	private DateTimeFormatter dateFormatter = DateFormats.getDateFormatter();

	public DateFieldViewHolder(View itemView, @NonNull LocalFieldValues values) {
		super(itemView, values);

		// When the layout has a clear button, it is always shown for dates.
		if (clearFieldButton != null) {
			clearFieldButton.setVisibility(View.VISIBLE);
		}

		VectorDrawableCompat drawable = VectorDrawableCompat
				.create(context.getResources(), R.drawable.ic_calendar, dateEditText.getContext().getTheme());

		// Relative placement puts the icon on the end side, which follows layout direction.
		// Releases before JELLY_BEAN_MR1 use the absolute method instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			dateEditText.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, drawable, null);
		} else {
			dateEditText.setCompoundDrawables(null, null, drawable, null);
		}
	}

	@Override
	protected void bindRest(@NonNull FormField field, @NonNull TaskEntry entry) {
		bindDate((DateField) field, entry);
	}

	@Override
	protected boolean isValueBindable(@NonNull FieldValue value) {
		return isValueBindable((DateValue)value);
	}

	protected void bindDate(DateField field, TaskEntry entry) {
		// The text is reset first, so a recycled holder never shows the previous field's date when
		// this field is unanswered.
		dateEditText.setText("");
		// The click listener reads its DateField from this tag.
		dateEditText.setTag(field);
		DateValue value = (DateValue) getValue();
		if (value != null) {
			dateEditText.setText(dateFormatter.print(value.value));
			validateValue();
		}
	}

	protected boolean isValueBindable(DateValue value) {
		LocalDate today = LocalDate.now();
		// A stored date is rejected when it is before today with disablePast set, or after today
		// with disableFuture set. Today itself passes both checks.
		return !(((DateField) field).disablePast && value.value.isBefore(today)) &&
				!(((DateField) field).disableFuture && value.value.isAfter(today));
	}

	private void setDate(LocalDate date) {
		DateValue value = (DateValue) getValue();
		if (value == null) {
			value = new DateValue();
		}

		// The value is put into the map on every call, which is how a newly created value gets
		// recorded.
		values.values.put(((DateField) field).id, value);
		value.value = date;

		validateValue();
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void setClearButtonEnabled(final boolean enabled) {
		super.setClearButtonEnabled(enabled);

		// Returning true consumes touches while disabled, so the field gets no focus or clicks.
		// When enabled, returning false lets touches reach the click listener set below.
		dateEditText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return !enabled;
			}
		});

		dateEditText.setOnClickListener(enabled ? createPickerListener() : null);
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			dateEditText.setText("");
			super.clearValue();
		}
	}

	private View.OnClickListener createPickerListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DateField field = (DateField) view.getTag();
				Bundle options = new Bundle();
				if (field.disablePast) {
					// Both limits are passed as the current time in milliseconds, under the keys
					// the picker reads.
					options.putLong("MIN_DATE", System.currentTimeMillis());
				}
				if (field.disableFuture) {
					options.putLong("MAX_DATE", System.currentTimeMillis());
				}

				// The shown text is parsed with the same formatter that printed it, so the picker
				// opens on the current answer.
				if (dateEditText.getText().length() > 0) {
					options.putSerializable("START_DATE",
							dateFormatter.parseLocalDate(dateEditText.getText().toString()));
				}

				DatePickerDialogFragment datePicker = new DatePickerDialogFragment();
				datePicker.setArguments(options);
				datePicker.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
				datePicker
						.setOnDateSelectedListener(new DatePickerDialogFragment.OnDateSelectedListener() {
							@Override
							public void onDateSelected(SelectedDate date, int hourOfDay, int minute) {
								// Calendar months count from 0 and LocalDate months from 1, so
								// March arrives as 2 and is stored as 3.
								LocalDate dateTime = new LocalDate()
										.withYear(date.getStartDate().get(Calendar.YEAR))
										.withMonthOfYear(date.getStartDate().get(Calendar.MONTH) + 1)
										.withDayOfMonth(date.getStartDate().get(Calendar.DAY_OF_MONTH));
								dateEditText.setText(dateFormatter.print(dateTime));
								// setDate stores the same date just printed and revalidates.
								setDate(dateTime);
								((DateField) DateFieldViewHolder.this.field).wasEdited = true;
							}

							@Override
							public void onCancelled() {
							}
						});
				datePicker.show(fragmentManager, "SUBLIME_PICKER");
			}
		};
	}
}
