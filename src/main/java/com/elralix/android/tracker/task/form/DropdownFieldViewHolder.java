/*
 * Shows a dropdown form field as a Spinner whose first entry is a not-selected placeholder
 * followed by the option labels, so spinner position p stands for option index p - 1. Selections
 * go through onItemSelected to selectOption. That method puts or removes the DropdownValue in the
 * shared LocalFieldValues map under the field id, then revalidates.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.NonNull;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;

public class DropdownFieldViewHolder extends FieldViewHolder implements AdapterView.OnItemSelectedListener {
	@BindView(R.id.fieldSpinner) protected Spinner spinner;

	public DropdownFieldViewHolder(View itemView, @NonNull LocalFieldValues values) {
		super(itemView, values);
	}

	@Override
	protected void bindRest(@NonNull FormField field, @NonNull TaskEntry entry) {
		bindOptions((DropdownField)field, entry);
	}

	@Override
	protected boolean isValueBindable(@NonNull FieldValue value) {
		return isValueBindable((DropdownValue)value);
	}

	protected void bindOptions(DropdownField field, TaskEntry entry) {
		// The listener is detached while the adapter and selection are set, so the bind's own
		// selection changes don't reach selectOption or mark the field edited.
		spinner.setOnItemSelectedListener(null);
		DropdownValue value = (DropdownValue) getValue();
		String[] items = new String[field.options.size() + 1];
		items[0] = context.getString(R.string.not_selected);
		for (int i = 1; i < items.length; i++) {
			items[i] = field.options.get(i - 1).label;
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context, R.layout.view_form_field_spinner_item, items);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);
		if (value != null) {
			// Stored index 2 selects spinner position 3, skipping the placeholder.
			spinner.setSelection(value.valueIndex + 1, false);
		}

		spinner.setEnabled(entry.status.isFormSubmissionAllowed());

		// The listener is reattached only after a 300 ms delay, not straight after binding.
		spinner.postDelayed(new Runnable() {
			@Override
			public void run() {
				spinner.setOnItemSelectedListener(DropdownFieldViewHolder.this);
			}
		}, 300);
	}

	@Override
	protected void setClearButtonEnabled(boolean enabled) {
		super.setClearButtonEnabled(enabled);
		spinner.setFocusable(enabled);
	}

	protected boolean isValueBindable(DropdownValue value) {
		// A stored index is bound only if it is present and below the option count.
		return value.valueIndex != null && value.valueIndex < ((DropdownField) field).options.size();
	}

	private void selectOption(int index) {
		DropdownValue value = (DropdownValue) getValue();
		// Index -1 means the placeholder was picked. The answer is removed from the map, leaving
		// the field unanswered.
		if (index == -1) {
			if (value != null) {
				values.values.remove(((DropdownField) field).id);
			}
			validateValue();
		} else {
			if (value == null) {
				value = new DropdownValue();
			}
			values.values.put(((DropdownField) field).id, value);
			value.valueIndex = index;
			validateValue();
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Position 0, the placeholder, becomes -1.
		selectOption(position - 1);
		((DropdownField) field).wasEdited = true;
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		/* do nothing */
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			// Selecting the placeholder triggers onItemSelected with position 0 once the listener
			// is attached, and selectOption then removes the value.
			spinner.setSelection(0);
		}
	}
}
