/*
 * Describes a separator form field, which carries no answer. getType reports the separator kind,
 * and isValid accepts any value, so a separator never makes a form fail validation.
 */
package com.elralix.android.tracker.task.entity.form.separator;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

public class SeparatorField extends FormField<FieldValue> {
	@Override
	public FieldType getType() {
		return FieldType.separator;
	}

	@Override
	public boolean isValid(FieldValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		return true;
	}
}
