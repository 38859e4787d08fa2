/*
 * Base of every form field definition: the shared id, label, description and required flag, plus a
 * type and a validity check that each subclass supplies. Jackson picks the subclass from the JSON
 * "type" property, and any other name falls back to UnknownField, so forms with new field kinds
 * still load. Through V each field is paired with the value class of its own type. isValid judges
 * that value and also receives the server's files and the pending uploads, which only the
 * file-backed fields need.
 */
package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials;
import com.elralix.android.tracker.task.entity.file.FileInfo;
import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxField;
import com.elralix.android.tracker.task.entity.form.date.DateField;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownField;
import com.elralix.android.tracker.task.entity.form.file.FileField;
import com.elralix.android.tracker.task.entity.form.photo.PhotoField;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.separator.SeparatorField;
import com.elralix.android.tracker.task.entity.form.signature.SignatureField;
import com.elralix.android.tracker.task.entity.form.text.TextField;
import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

import java.util.List;

/**
 * One field of a task form, read by its JSON "type". A type this app does not know is read as
 * UnknownField (type _unknown).
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
		defaultImpl = UnknownField.class)
@JsonSubTypes({
		// Separator is listed here but not in FieldValue, so a separator field loads while any
		// value stored for it reads back as null.
		@JsonSubTypes.Type(value = TextField.class, name = "text"),
		@JsonSubTypes.Type(value = DropdownField.class, name = "dropdown"),
		@JsonSubTypes.Type(value = RadioGroupField.class, name = "radio_group"),
		@JsonSubTypes.Type(value = CheckBoxField.class, name = "checkbox"),
		@JsonSubTypes.Type(value = RatingBarField.class, name = "rating"),
		@JsonSubTypes.Type(value = SeparatorField.class, name = "separator"),
		@JsonSubTypes.Type(value = DateField.class, name = "date"),
		@JsonSubTypes.Type(value = FileField.class, name = "file"),
		@JsonSubTypes.Type(value = PhotoField.class, name = "photo"),
		@JsonSubTypes.Type(value = SignatureField.class, name = "signature")
})
public abstract class FormField<V extends FieldValue> {
	// Key under which this field's value sits in LocalFieldValues and FormSubmission maps.
	public String id;
	public String label;
	public String description;
	public boolean required;

	/**
	 * Screen state only: set once the user has changed the field.
	 */
	@JsonIgnore
	public boolean wasEdited;

	public abstract FieldType getType();

	// CheckBoxField and DateField read value without a null check, so a null value throws there;
	// callers pass the field's current value.
	public abstract boolean isValid(V value, List<FileInfo> files, List<ExtendedUploadCredentials> credentials);

	@Override
	public String toString() {
		return "FormField{" +
				"id='" + id + '\'' +
				", type=" + getType() +
				", label='" + label + '\'' +
				", description='" + description + '\'' +
				", required=" + required +
				'}';
	}
}
