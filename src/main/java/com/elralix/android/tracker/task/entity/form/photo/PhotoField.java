/*
 * Defines a photo field: uploads must be photos, and each upload's server file id goes into the
 * field's PhotoValue. Gallery picking stays off unless the JSON enables it.
 */
package com.elralix.android.tracker.task.entity.form.photo;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.file.AbstractMultiFileField;

/**
 * Field for photos taken with the camera or, when allowed, picked from the gallery.
 */
public class PhotoField extends AbstractMultiFileField<PhotoValue> {
	/**
	 * Boxed, so a JSON null sets it to null rather than false.
	 */
	public Boolean allowGalleryUpload = false;

	@Override
	public FieldType getType() {
		return FieldType.photo;
	}

	@Override
	public FileType getAllowedFileType() {
		return FileType.photo;
	}

	@Override
	public PhotoValue addUpload(PhotoValue oldValue, ExtendedUploadCredentials upload) {
		// Works like FileField.addUpload: it reuses oldValue when there is one and skips a file id
		// already present.
		PhotoValue value = oldValue != null ? oldValue : new PhotoValue();
		if (!value.getFileIds().contains(upload.getFileId())) {
			value.getFileIds().add(upload.getFileId());
		}
		return value;
	}

	@Override
	public String toString() {
		return "PhotoField{" +
				"allowGalleryUpload=" + allowGalleryUpload +
				", maxFiles=" + getMaxFiles() +
				"} " + super.toString();
	}
}
