/*
 * Describes a free-text form field and checks a TextValue's string against the required flag and
 * an inclusive character-length range.
 */
package com.elralix.android.tracker.task.entity.form.text;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

public class TextField extends FormField<TextValue> {
	public static final int LENGTH_LIMIT = 65535;
	/**
	 * Lower bound on the text length in characters. The default of 0 lets an empty string pass the
	 * length check.
	 */
	public int minLength = 0;

	/**
	 * Maximum text length. LENGTH_LIMIT is used when not set
	 */
	public Integer maxLength;

	@Override
	public FieldType getType() {
		return FieldType.text;
	}

	@Override
	public boolean isValid(TextValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		boolean valid = true;
		// A string of only whitespace counts as empty for the required check. value.value must be
		// non-null, since it is trimmed here.
		if (required && value.value.trim().isEmpty()) {
			valid = false;
		}
		int length = value.value.length();
		// The length bounds apply to the untrimmed text even for an optional, empty answer. With
		// minLength 3, "" fails; with maxLength unset, 65536 characters fail.
		int maxLength = this.maxLength == null ? LENGTH_LIMIT : this.maxLength;
		if (length < minLength || length > maxLength) {
			valid = false;
		}
		return valid;
	}

	@Override
	public String toString() {
		return "TextField{" +
				"minLength=" + minLength +
				", maxLength=" + maxLength +
				"} " + super.toString();
	}
}
