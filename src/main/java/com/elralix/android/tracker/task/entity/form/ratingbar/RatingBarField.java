package com.elralix.android.tracker.task.entity.form.ratingbar;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.FieldType;
import com.elralix.android.tracker.task.entity.form.FormField;

import java.util.List;

/**
 * Star rating field bounded by maxStars.
 */
public class RatingBarField extends FormField<RatingBarValue> {
	public Integer maxStars;

	@Override
	public FieldType getType() {
		return FieldType.rating;
	}

	@Override
	public boolean isValid(RatingBarValue value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials) {
		boolean valid = true;
		if (required && value.value == null) {
			valid = false;
		}
		// A given rating must be in range whether or not the field is required; a missing one fails
		// only a required field. With maxStars 5, both 0 and 6 fail.
		if (value.value != null && (value.value <= 0 || value.value > maxStars)) {
			valid = false;
		}
		return valid;
	}

	@Override
	public String toString() {
		return "RatingBarField{" +
				"maxStars=" + maxStars +
				"} " + super.toString();
	}
}
