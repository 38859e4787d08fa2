package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;

import java.util.List;

/**
 * A field whose JSON type this app does not know. It is shown by its label only.
 */
public class UnknownField extends FormField<FieldValue> {
	@Override
	public FieldType getType() {
		return FieldType._unknown;
	}

	@Override
	public boolean isValid(FieldValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		return true;
	}
}
