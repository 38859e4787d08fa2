/*
 * Describes a signature form field that takes at most one file, of the signature file type. Each
 * upload is recorded in a SignatureValue by storing the upload's file id.
 */
package com.elralix.android.tracker.task.entity.form.signature;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField;

/**
 * Field for one hand-drawn signature image.
 */
public class SignatureField extends AbstractFileField<SignatureValue> {
	@Override
	public FieldType getType() {
		return FieldType.signature;
	}

	@Override
	public int getMaxAllowedFiles() {
		return 1;
	}

	@Override
	public FileType getAllowedFileType() {
		return FileType.signature;
	}

	@Override
	public SignatureValue addUpload(SignatureValue oldValue, ExtendedUploadCredentials upload) {
		// Reuses the old value when there is one, so a later upload replaces the file id on the
		// same object. With no old value a fresh SignatureValue is made.
		SignatureValue value = oldValue != null ? oldValue : new SignatureValue();
		value.setFileId(upload.getFileId());
		return value;
	}
}
