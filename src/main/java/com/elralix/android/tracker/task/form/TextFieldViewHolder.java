/*
 * Edits a text form field and mirrors its contents into the shared LocalFieldValues map under the
 * field's id. Binding loads the stored text and sets a length filter and counter from maxLength.
 * Every later change reaches onTextChanged, which stores or removes the value and revalidates.
 * Empty text means no entry, so a required field shows its error whenever the entry is absent.
 */
package com.elralix.android.tracker.task.form;

import android.annotation.SuppressLint;
import android.support.design.widget.TextInputLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.elralix.android.tracker.task.entity.form.text.TextValue;

public class TextFieldViewHolder extends FieldViewHolder implements TextWatcher {

	@BindView (R.id.fieldText)
	protected EditText fieldText;

	@BindView (R.id.fieldTextInputLayout)
	protected TextInputLayout fieldTextInputLayout;


	@Override
	protected void bindRest(FormField field, TaskEntry task) {
		bindTextField((TextField) field, task);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return isValueValid((TextValue) value);
	}

	public TextFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
		fieldText.addTextChangedListener(this);
	}

	protected void bindTextField(TextField field, TaskEntry task) {
		TextValue value = (TextValue) getValue();
		String text = value != null ? value.value : "";
		// Set without the watcher, so binding does not count as an edit of this field.
		fieldText.removeTextChangedListener(this);
		fieldText.setText(text);
		fieldText.addTextChangedListener(this);

		// A null maxLength, or one at or above LENGTH_LIMIT, falls back to LENGTH_LIMIT with no
		// counter. With a maxLength of 20, input stops at 20 characters and the counter shows
		// n/20.
		if ((field.maxLength == null) || (field.maxLength >= TextField.LENGTH_LIMIT)) {
			InputFilter[] f = new InputFilter[1];
			f[0] = new InputFilter.LengthFilter(TextField.LENGTH_LIMIT);
			fieldText.setFilters(f);

			fieldTextInputLayout.setCounterEnabled(false);
		} else {
			InputFilter[] f = new InputFilter.LengthFilter[1];
			f[0] = new InputFilter.LengthFilter(field.maxLength);
			fieldText.setFilters(f);

			fieldTextInputLayout.setCounterEnabled(true);
			fieldTextInputLayout.setCounterMaxLength(field.maxLength);
		}
	}

	@Override
	@SuppressLint("ClickableViewAccessibility")
	protected void setClearButtonEnabled(final boolean enabled) {
		super.setClearButtonEnabled(enabled);
		// Returning true while disabled consumes every touch, so the text cannot be focused or
		// edited. While enabled, touches pass through.
		fieldText.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				return !enabled;
			}
		});
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		/* Empty */
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		updateValue(s.toString());
		// A change with all three counts zero carries no real edit, so it updates the value but
		// neither marks the field edited nor shows errors.
		if ((start != 0) || (before != 0) || (count != 0)) {
			((TextField) field).wasEdited = true;
			validateValue();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		/* Empty */
	}

	protected boolean isValueValid(TextValue value) {
		return (value.value != null);
	}

	public void updateValue(String value) {
		TextValue textValue = (TextValue) getValue();
		// Empty text removes the entry instead of storing an empty string. If the user types in a
		// required field and then deletes everything, the required error returns.
		if (value.isEmpty()) {
			if (textValue != null) values.values.remove(((TextField) field).id);
		} else {
			if (textValue == null) {
				textValue = new TextValue();
				values.values.put(((TextField) field).id, textValue);
			}
			textValue.value = value;
		}
	}

	@Override
	protected void validateValue() {
		TextValue textValue = (TextValue) getValue();

		String error = "";
		// The checks run in order (required, then minLength, then max), and the first that matches
		// wins. With minLength 3, the text "ab" gets the min-chars message, while an empty
		// optional field has no entry and passes.
		if (((TextField) field).required && (textValue == null)) {
			error = context.getString(R.string.formErrorFieldRequired);
		} else if ((textValue != null) && (textValue.value.length() < ((TextField) field).minLength)) {
			error = context.getResources().getQuantityString(R.plurals.formErrorTextMinChars,
					((TextField) field).minLength, ((TextField) field).minLength);
		} else {
			int max = ((TextField) field).maxLength == null
					? TextField.LENGTH_LIMIT : ((TextField) field).maxLength;
			if ((textValue != null) && (textValue.value.length() > max))
				error = context.getResources().getQuantityString(R.plurals.formErrorTextMaxChars, max, max);
		}
		showError(error);
	}

	@Override
	protected void showError(String error) {
		// An empty string means no error, so the message is cleared and the error area is switched
		// off.
		if (!error.isEmpty()) {
			fieldTextInputLayout.setError(error);
			fieldTextInputLayout.setErrorEnabled(true);
		} else {
			fieldTextInputLayout.setError(null);
			fieldTextInputLayout.setErrorEnabled(false);
		}
	}

	@Override
	protected void clearValue() {
		// This goes through the watcher with a nonzero before count, so onTextChanged removes the
		// entry, marks the field edited and revalidates.
		if (getValue() != null) fieldText.setText("");
	}

}
