/*
 * Holds a radio group answer as a boxed Integer index and tags it with the radio_group field type.
 */
package com.elralix.android.tracker.task.entity.form.radiogroup;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;

/**
 * Zero-based index of the chosen option.
 */
public class RadioGroupValue extends FieldValue {
	/**
	 * Boxed, so it can be null; toString then prints valueIndex=null.
	 */
	public Integer valueIndex;

	@Override
	public FieldType getType() {
		return FieldType.radio_group;
	}

	@Override
	public String toString() {
		return "RadioGroupValue{valueIndex=" + valueIndex + '}';
	}
}
