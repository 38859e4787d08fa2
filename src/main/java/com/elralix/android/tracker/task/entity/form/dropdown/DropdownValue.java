/*
 * Holds the chosen option's index. The Integer type lets the value hold null when no option is
 * chosen.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * Zero-based index of the chosen option.
 */
public class DropdownValue extends FieldValue {
	public Integer valueIndex;

	@Override
	public FieldType getType() {
		return FieldType.dropdown;
	}

	@Override
	public String toString() {
		return "DropdownValue{valueIndex=" + valueIndex + '}';
	}
}
