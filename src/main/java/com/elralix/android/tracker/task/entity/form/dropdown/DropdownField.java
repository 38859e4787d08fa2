/*
 * Describes a dropdown form field whose answer is an index into its options list. getType reports
 * the dropdown kind, and isValid checks a DropdownValue against the required flag and the option
 * count; it ignores the files and credentials arguments.
 */
package com.elralix.android.tracker.task.entity.form.dropdown;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

public class DropdownField extends FormField<DropdownValue> {
	public List<OptionItem> options;

	@Override
	public FieldType getType() {
		return FieldType.dropdown;
	}

	@Override
	public boolean isValid(DropdownValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		// A required field fails when no index is chosen. value itself must be non-null, since it
		// is read without a check.
		if (required && value.valueIndex == null) {
			return false;
		}
		// The index must be below the option count; with three options, index 3 fails. An optional
		// field may have none.
		if (value.valueIndex != null && value.valueIndex >= options.size()) {
			return false;
		}
		return true;
	}

	@Override
	public String toString() {
		return "DropdownField{" +
				"options=" + options +
				"} " + super.toString();
	}
}
