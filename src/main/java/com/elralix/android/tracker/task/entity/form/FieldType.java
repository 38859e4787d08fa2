/*
 * Gives each form field type a list view type number and a layout, and builds the matching view
 * holder. fromViewType turns a number back into its constant, and createViewHolder builds the
 * holder for an already inflated view.
 */
package com.elralix.android.tracker.task.entity.form;

import android.view.View;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.form.CheckBoxFieldViewHolder;
import com.elralix.android.tracker.task.form.DateFieldViewHolder;
import com.elralix.android.tracker.task.form.DropdownFieldViewHolder;
import com.elralix.android.tracker.task.form.FieldListAdapter;
import com.elralix.android.tracker.task.form.FieldViewHolder;
import com.elralix.android.tracker.task.form.FileFieldViewHolder;
import com.elralix.android.tracker.task.form.PhotoFieldViewHolder;
import com.elralix.android.tracker.task.form.PlaceholderFieldViewHolder;
import com.elralix.android.tracker.task.form.RadioGroupFieldViewHolder;
import com.elralix.android.tracker.task.form.RatingBarFieldViewHolder;
import com.elralix.android.tracker.task.form.SeparatorFieldViewHolder;
import com.elralix.android.tracker.task.form.SignatureFieldViewHolder;
import com.elralix.android.tracker.task.form.TextFieldViewHolder;

/**
 * Form field types under their JSON "type" names, with the list view type and layout of each.
 * View types stay positive, since the adapter uses -1 to -3 for items, header and footer.
 */
public enum FieldType {
	text(1, R.layout.form_field_text),
	dropdown(2, R.layout.form_field_dropdown),
	radio_group(3, R.layout.form_field_radio_group),
	checkbox(4, R.layout.form_field_checkbox),
	rating(5, R.layout.form_field_rating),
	separator(6, R.layout.form_field_separator),
	date(7, R.layout.form_field_date),
	file(8, R.layout.form_field_file),
	photo(9, R.layout.form_field_photo),
	signature(10, R.layout.form_field_signature),
	/**
	 * Covers UnknownField. It has no case of its own in createViewHolder and reaches the
	 * placeholder holder through the default branch.
	 */
	_unknown(11, R.layout.form_field_unknown);

	/**
	 * Must stay unique across constants, or fromViewType returns only the first constant carrying
	 * the number.
	 */
	public final int viewType;
	public final int layoutId;

	FieldType(int viewType, int layoutId) {
		this.viewType = viewType;
		this.layoutId = layoutId;
	}

	/**
	 * Scans all eleven constants in declaration order. A number no constant carries, such as any
	 * negative one, gives null, so callers must handle null. Example: 8 gives file.
	 */
	public static FieldType fromViewType(int viewType) {
		for (FieldType type : values()) {
			if (type.viewType == viewType) {
				return type;
			}
		}
		return null;
	}

	/**
	 * Only the file, photo and signature holders receive the adapter; the others get just the view
	 * and the shared values. The only constant without a case, _unknown, falls to the placeholder
	 * holder.
	 */
	public FieldViewHolder createViewHolder(View view, LocalFieldValues values, FieldListAdapter adapter) {
		switch (this) {
			case text:
				return new TextFieldViewHolder(view, values);
			case dropdown:
				return new DropdownFieldViewHolder(view, values);
			case radio_group:
				return new RadioGroupFieldViewHolder(view, values);
			case checkbox:
				return new CheckBoxFieldViewHolder(view, values);
			case rating:
				return new RatingBarFieldViewHolder(view, values);
			case separator:
				return new SeparatorFieldViewHolder(view, values);
			case date:
				return new DateFieldViewHolder(view, values);
			case file:
				return new FileFieldViewHolder(view, values, adapter);
			case photo:
				return new PhotoFieldViewHolder(view, values, adapter);
			case signature:
				return new SignatureFieldViewHolder(view, values, adapter);
			default:
				return new PlaceholderFieldViewHolder(view, values);
		}
	}
}
