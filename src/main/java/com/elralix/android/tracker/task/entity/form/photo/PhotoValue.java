/*
 * Value of a photo form field: an AbstractMultiFileValue that reports the photo field type.
 */
package com.elralix.android.tracker.task.entity.form.photo;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileValue;

public class PhotoValue extends AbstractMultiFileValue {
	@Override
	public FieldType getType() {
		return FieldType.photo;
	}
}
