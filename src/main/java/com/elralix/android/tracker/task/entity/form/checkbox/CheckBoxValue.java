/*
 * Holds one checked flag per option and counts the checked ones, which CheckBoxField compares with
 * its bounds.
 */
package com.elralix.android.tracker.task.entity.form.checkbox;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.ArrayList;
import java.util.List;

/**
 * One checked flag per option of the group, in option order.
 */
public class CheckBoxValue extends FieldValue {
	public List<Boolean> values = new ArrayList<>();

	public CheckBoxValue() {
	}

	/**
	 * Starts with size unchecked flags, so the length matches the group as CheckBoxField.isValid
	 * requires; a size of 0 or less leaves the list empty.
	 */
	public CheckBoxValue(int size) {
		for (int i = 0; i < size; i++) {
			values.add(false);
		}
	}

	/**
	 * Ignored by Jackson, so the count is never written as a property; only the flags and the type
	 * are.
	 */
	@JsonIgnore
	public int getCheckedCount() {
		int count = 0;
		for (Boolean checked : values) {
			// Counts null entries as unchecked instead of failing on unboxing.
			if (Boolean.TRUE.equals(checked)) {
				count++;
			}
		}
		return count;
	}

	@Override
	public FieldType getType() {
		return FieldType.checkbox;
	}

	@Override
	public String toString() {
		return "CheckBoxValue{values=" + values + '}';
	}
}
