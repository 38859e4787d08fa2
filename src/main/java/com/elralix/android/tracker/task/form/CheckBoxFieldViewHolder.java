/*
 * Shows a checkbox form field as one CheckBox per option inside a container and keeps the shared
 * LocalFieldValues map in step as boxes are toggled. Binding goes through bindRest to bindOptions,
 * which rebuilds the boxes from the stored CheckBoxValue. Each toggle reaches onCheckedChanged,
 * which writes the flag through setOptionChecked, revalidates and marks the field edited. The
 * value's list of flags is indexed by option position, so isValueBindable accepts a stored value
 * only when its size equals the option count.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.OptionItem;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;

public class CheckBoxFieldViewHolder extends FieldViewHolder implements CompoundButton.OnCheckedChangeListener {
	@BindView(R.id.checkboxContainer) protected ViewGroup container;

	public CheckBoxFieldViewHolder(View itemView, @NonNull LocalFieldValues values) {
		super(itemView, values);
	}

	@Override
	protected void bindRest(@NonNull FormField field, @NonNull TaskEntry entry) {
		bindOptions((CheckBoxField) field, entry);
	}

	@Override
	protected boolean isValueBindable(@NonNull FieldValue value) {
		return isValueBindable((CheckBoxValue)value);
	}

	protected void bindOptions(CheckBoxField field, TaskEntry entry) {
		CheckBoxValue value = (CheckBoxValue) this.getValue();
		// With no stored value, a fresh all-option CheckBoxValue is used only to draw the boxes.
		// It is not put into the map until a box is toggled.
		if (value == null) {
			value = new CheckBoxValue(field.group.size());
		}

		// Old boxes are removed first, so rebinding a recycled holder does not stack boxes from
		// the previous field.
		container.removeAllViews();
		int verticalMargin = (int) context.getResources().getDimension(R.dimen.small_horizontal_margin);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);

		params.setMargins(0, verticalMargin, 0, 0);

		for (int i = 0; i < field.group.size(); i++) {
			OptionItem item = field.group.get(i);
			CheckBox check = new CheckBox(context);
			check.setText(item.label);
			// The tag holds the option position, so onCheckedChanged can map a box back to its
			// slot in value.values.
			check.setTag(i);
			check.setChecked(value.values.get(i));
			// The listener is attached after setChecked, so restoring the stored state neither
			// writes to the map nor marks the field edited.
			check.setOnCheckedChangeListener(this);

			container.addView(check, params);
		}
	}

	protected boolean isValueBindable(@NonNull CheckBoxValue value) {
		return value.values.size() == ((CheckBoxField) field).group.size();
	}

	private void setOptionChecked(int index, boolean checked) {
		CheckBoxValue value = (CheckBoxValue) getValue();
		// The first toggle on an unanswered field creates the value and stores it under the field
		// id, so later getValue calls find it.
		if (value == null) {
			value = new CheckBoxValue(((CheckBoxField) field).group.size());
			this.values.values.put(((CheckBoxField) field).id, value);
		}

		value.values.set(index, checked);

		validateValue();
	}

	@Override
	protected void setClearButtonEnabled(boolean enabled) {
		super.setClearButtonEnabled(enabled);

		// Each box's clickability follows the same flag, so boxes can't be toggled while disabled.
		for (int i = 0; i < container.getChildCount(); i++) {
			View child = container.getChildAt(i);
			child.setClickable(enabled);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int index = (Integer) buttonView.getTag();
		setOptionChecked(index, isChecked);
		((CheckBoxField) field).wasEdited = true;
	}

	@Override
	protected void validateValue() {
		CheckBoxValue value = (CheckBoxValue) getValue();
		String errorText = "";
		// Checks run in order and the first match wins: required with nothing checked, then too
		// few, then too many. An optional field with zero boxes checked is exempt from minChecked.
		// For example, with minChecked 2 and not required, 0 checked passes and 1 checked shows
		// the minimum error.
		if (((CheckBoxField) field).required && (value == null || value.getCheckedCount() == 0)) {
			errorText = context.getString(R.string.formErrorFieldRequired);
		} else if (value != null && value.getCheckedCount() < ((CheckBoxField) field).minChecked &&
				!(value.getCheckedCount() == 0 && !((CheckBoxField) field).required)) {
			errorText = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMinChecked,
					((CheckBoxField) field).minChecked, ((CheckBoxField) field).minChecked);
		} else if (value != null && value.getCheckedCount() > ((CheckBoxField) field).maxChecked) {
			errorText = context.getResources().getQuantityString(R.plurals.formErrorCheckboxMaxChecked,
					((CheckBoxField) field).maxChecked, ((CheckBoxField) field).maxChecked);
		}

		showError(errorText);
	}

	@Override
	protected void clearValue() {
		// An unanswered field is left alone. Unchecking each box fires onCheckedChanged, which
		// writes false into the value and marks the field edited before super.clearValue runs.
		if (getValue() != null) {
			for (int i = 0; i < container.getChildCount(); i++) {
				View view = container.getChildAt(i);
				if (view instanceof CheckBox) {
					((CheckBox) view).setChecked(false);
				}
			}

			super.clearValue();
		}
	}
}
