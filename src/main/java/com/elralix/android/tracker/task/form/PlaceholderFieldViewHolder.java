/*
 * A form row with no value and no view of its own. It reports no value, binds nothing beyond what
 * FieldViewHolder does and never validates. It also accepts any stored value as bindable, so
 * nothing for this field is rejected when it is bound.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;

import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;

public class PlaceholderFieldViewHolder extends FieldViewHolder {

	@Override
	protected FieldValue getValue() {
		return null;
	}

	@Override
	protected void bindRest(FormField field, TaskEntry task) {
		/* Empty */
	}

	@Override
	protected void validateValue() {
		/* Empty */
	}

	public PlaceholderFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return true;
	}

}
