/*
 * Value of a file field: the file id list of AbstractMultiFileValue, typed as file.
 */
package com.elralix.android.tracker.task.entity.form.file;

import com.elralix.android.tracker.task.entity.form.FieldType;

public class FileValue extends AbstractMultiFileValue {
	@Override
	public FieldType getType() {
		return FieldType.file;
	}
}
