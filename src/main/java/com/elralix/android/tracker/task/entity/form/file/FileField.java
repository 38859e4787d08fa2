/*
 * Defines a file attachment field with optional extension and byte-size limits. A limit the JSON
 * leaves out falls back to AbstractMultiFileField's default. The generic getters declared by the
 * base class route to these limits, and addUpload records an upload's server file id in the
 * field's value.
 */
package com.elralix.android.tracker.task.entity.form.file;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileType;
import com.elralix.android.tracker.task.entity.form.FieldType;

import java.util.Collections;
import java.util.List;

/**
 * Field for attached files, limited by extension and by size in bytes.
 */
public class FileField extends AbstractMultiFileField<FileValue> {
	public List<String> allowedExtensions;
	public Integer minFileSize;
	public Integer maxFileSize;

	@Override
	public FieldType getType() {
		return FieldType.file;
	}

	/**
	 * Null when any extension is allowed.
	 */
	public List<String> getAllowedExtensions() {
		// Null and empty lists both give null here, while getAllowedFileExtensions gives an empty
		// list for both.
		return allowedExtensions == null || allowedExtensions.isEmpty() ? null : allowedExtensions;
	}

	public int getMinFileSize() {
		// Calls the base method explicitly, because the override of getMinAllowedFileSize calls
		// this method and an unqualified call would recurse without end.
		return minFileSize != null ? minFileSize : super.getMinAllowedFileSize();
	}

	public int getMaxFileSize() {
		// Calls the base method explicitly for the same reason: getMaxAllowedFileSize calls this
		// method.
		return maxFileSize != null ? maxFileSize : super.getMaxAllowedFileSize();
	}

	@Override
	public List<String> getAllowedFileExtensions() {
		return allowedExtensions != null ? allowedExtensions : Collections.<String>emptyList();
	}

	@Override
	public int getMinAllowedFileSize() {
		return getMinFileSize();
	}

	@Override
	public int getMaxAllowedFileSize() {
		return getMaxFileSize();
	}

	@Override
	public FileType getAllowedFileType() {
		return FileType.file;
	}

	@Override
	public FileValue addUpload(FileValue oldValue, ExtendedUploadCredentials upload) {
		// Changes and returns oldValue when there is one. A file id already present is not added
		// again, so recording the same upload twice leaves the value as it was.
		FileValue value = oldValue != null ? oldValue : new FileValue();
		if (!value.getFileIds().contains(upload.getFileId())) {
			value.getFileIds().add(upload.getFileId());
		}
		return value;
	}

	@Override
	public String toString() {
		return "FileField{" +
				"allowedExtensions=" + allowedExtensions +
				", minFileSize=" + minFileSize +
				", maxFileSize=" + maxFileSize +
				", maxFiles=" + getMaxFiles() +
				"} " + super.toString();
	}
}
