/*
 * Shows a star-rating form field and keeps the chosen rating in the shared LocalFieldValues map
 * under the field's id. Binding sizes the bar from maxStars and restores any stored rating. User
 * changes arrive through onRatingChanged, which writes or removes the map entry and then
 * revalidates. A rating of zero means no value, so the entry is removed rather than stored as
 * zero.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.RatingBar;

import butterknife.BindView;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.task.entity.TaskEntry;
import com.elralix.android.tracker.task.entity.form.FieldValue;
import com.elralix.android.tracker.task.entity.form.FormField;
import com.elralix.android.tracker.task.entity.form.LocalFieldValues;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarField;
import com.elralix.android.tracker.task.entity.form.ratingbar.RatingBarValue;

public class RatingBarFieldViewHolder extends FieldViewHolder implements RatingBar.OnRatingBarChangeListener {

	@BindView (R.id.fieldRatingBar)
	protected RatingBar ratingBar;

	@Override
	protected void bindRest(FormField field, TaskEntry task) {
		bindRatingBar((RatingBarField) field, task);
	}

	@Override
	protected boolean isValueBindable(FieldValue value) {
		return isValueInRange((RatingBarValue) value);
	}

	public RatingBarFieldViewHolder(View itemView, LocalFieldValues values) {
		super(itemView, values);
		ratingBar.setOnRatingBarChangeListener(this);
	}

	/**
	 * Resets to 0 before reading the stored value, so a recycled holder never shows the previous
	 * field's stars when this field has none.
	 */
	protected void bindRatingBar(RatingBarField field, TaskEntry task) {
		ratingBar.setMax(field.maxStars);
		ratingBar.setNumStars(field.maxStars);
		ratingBar.setRating(0);

		RatingBarValue value = (RatingBarValue) getValue();
		if (value != null)
			ratingBar.setRating(value.value);
	}

	@Override
	protected void setClearButtonEnabled(boolean enabled) {
		super.setClearButtonEnabled(enabled);
		ratingBar.setEnabled(enabled);
	}

	protected boolean isValueInRange(RatingBarValue value) {
		// For maxStars 5, a stored 5 is bindable, while 6 or a null rating is not.
		return value.value != null && value.value <= ((RatingBarField) field).maxStars;
	}

	private void applyRating(int rating) {
		RatingBarValue value = (RatingBarValue) getValue();
		if (rating == 0) {
			if (value != null)
				values.values.remove(((RatingBarField) field).id);
		}
		else {
			if (value == null) {
				value = new RatingBarValue();
				values.values.put(((RatingBarField) field).id, value);
			}
			value.value = rating;
		}

		validateValue();
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
		// setRating calls from binding or clearing also reach this listener, with fromUser false;
		// only real touches change the map and set wasEdited.
		if (fromUser) {
			applyRating((int) rating);
			((RatingBarField) field).wasEdited = true;
		}
	}

	@Override
	protected void clearValue() {
		if (getValue() != null) {
			ratingBar.setRating(0);
			// setRating is not a user change, so the listener leaves the value; it is removed here.
			super.clearValue();
		}
	}

}
