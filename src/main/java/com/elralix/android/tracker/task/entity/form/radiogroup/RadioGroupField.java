/*
 * Describes a radio group form field whose answer is an index into its options list. getType
 * reports the radio group kind, and isValid checks a RadioGroupValue against the required flag and
 * the option count; it ignores the files and credentials arguments.
 */
package com.elralix.android.tracker.task.entity.form.radiogroup;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

public class RadioGroupField extends FormField<RadioGroupValue> {
	public List<OptionItem> options;

	@Override
	public FieldType getType() {
		return FieldType.radio_group;
	}

	@Override
	public boolean isValid(RadioGroupValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		// A required field fails when no index is chosen. value itself must be non-null, since it
		// is read without a check.
		if (required && value.valueIndex == null) {
			return false;
		}
		// The index must be below the option count; two options allow only 0 and 1. An optional
		// field may have none.
		if (value.valueIndex != null && value.valueIndex >= options.size()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "RadioGroupField{" +
				"options=" + options +
				"} " + super.toString();
	}
}
