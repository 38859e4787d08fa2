/*
 * Value of a signature form field: an AbstractSingleFileValue that reports the signature field
 * type.
 */
package com.elralix.android.tracker.task.entity.form.signature;

import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.file.AbstractSingleFileValue;

public class SignatureValue extends AbstractSingleFileValue {
	@Override
	public FieldType getType() {
		return FieldType.signature;
	}
}
