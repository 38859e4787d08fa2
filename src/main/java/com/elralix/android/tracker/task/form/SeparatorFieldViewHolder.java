/*
 * A form row that shows only a label and has no editable value or validation.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;

public class SeparatorFieldViewHolder extends FieldViewHolder {

	@Override
	protected FieldValue getValue() {
		return null;
	}

	@Override
	protected void validateValue() {
		/* Empty */
	}

	public SeparatorFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return true;
	}

	@Override
	protected void bindRest(FormField field, TaskEntry task) {
		bindSeparator((SeparatorField) field, task);
	}

	/**
	 * Unlike rows that drop their entry when empty, this puts a marker value of type separator
	 * into the shared map the first time the field is bound. The field id therefore has an entry
	 * afterwards, even though getValue here still returns null, and later binds leave that entry
	 * as it is.
	 */
	protected void bindSeparator(SeparatorField field, TaskEntry task) {
		fieldLabel.setText(field.label);
		FieldValue value = values.values.get(field.id);
		if (value == null) {
			value = new FieldValue() {
				@Override
				public FieldType getType() {
					return FieldType.separator;
				}
			};
			values.values.put(field.id, value);
		}
	}
}
