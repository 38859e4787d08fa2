/*
 * Base of every form field value. Jackson picks the subclass from the "type" property. With
 * EXISTING_PROPERTY that property is not added on write; it comes from the object's own getType,
 * written as the FieldType constant's name.
 */
package com.elralix.android.tracker.task.entity.form;

import com.elralix.android.tracker.task.entity.form.checkbox.CheckBoxValue;
import com.elralix.android.tracker.task.entity.form.date.DateValue;
import com.elralix.android.tracker.task.entity.form.dropdown.DropdownValue;
import com.elralix.android.tracker.task.entity.form.file.FileValue;
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue;
import com.elralix.android.tracker.task.entity.form.radiogroup.RadioGroupValue;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue;
import com.elralix.android.tracker.task.entity.form.text.TextValue;
import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

/**
 * The value of one form field, written with its field's "type". A value of a type with no class
 * here (such as the separator's placeholder) reads back as null.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type",
		defaultImpl = Void.class)
@JsonSubTypes({
		// Each name must equal the name of the FieldType constant that the class's getType
		// returns, since that getter writes the property read back here. Example: renaming
		// FieldType.rating would make stored rating values read back as null.
		@JsonSubTypes.Type(value = TextValue.class, name = "text"),
		@JsonSubTypes.Type(value = DropdownValue.class, name = "dropdown"),
		@JsonSubTypes.Type(value = RadioGroupValue.class, name = "radio_group"),
		@JsonSubTypes.Type(value = CheckBoxValue.class, name = "checkbox"),
		@JsonSubTypes.Type(value = RatingBarValue.class, name = "rating"),
		@JsonSubTypes.Type(value = DateValue.class, name = "date"),
		@JsonSubTypes.Type(value = FileValue.class, name = "file"),
		@JsonSubTypes.Type(value = PhotoValue.class, name = "photo"),
		@JsonSubTypes.Type(value = SignatureValue.class, name = "signature")
})
public abstract class FieldValue {
	// Written as the "type" property, so each subclass must return its own constant.
	public abstract FieldType getType();
}
