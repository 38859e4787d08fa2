package com.elralix.android.tracker.task.entity.form.checkbox;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.OptionItem;

import java.util.List;

/**
 * Group of check boxes, one per option, with bounds on how many may be checked.
 */
public class CheckBoxField extends FormField<CheckBoxValue> {
	public List<OptionItem> group;
	public int minChecked = 0;
	public int maxChecked = Integer.MAX_VALUE;

	@Override
	public FieldType getType() {
		return FieldType.checkbox;
	}

	/**
	 * The same rules as the form shows: required, then at least minChecked unless an optional
	 * group is left empty, then at most maxChecked.
	 */
	@Override
	public boolean isValid(CheckBoxValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		if (value.values.size() != group.size()) {
			return false;
		}
		int checked = value.getCheckedCount();
		if (required && checked == 0) {
			return false;
		}
		if (checked < minChecked && !(checked == 0 && !required)) {
			return false;
		}
		return checked <= maxChecked;
	}

	@Override
	public String toString() {
		return "CheckBoxField{" +
				"group=" + group +
				", minChecked=" + minChecked +
				", maxChecked=" + maxChecked +
				"} " + super.toString();
	}
}
