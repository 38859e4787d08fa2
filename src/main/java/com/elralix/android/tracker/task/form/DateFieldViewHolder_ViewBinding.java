/*
 * Butter Knife binding for DateFieldViewHolder. The constructor lets the parent binding set up the
 * shared views, then looks up the required date EditText and assigns it to the holder. unbind
 * clears that reference before delegating to the parent, and a second unbind throws
 * IllegalStateException.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.EditText;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class DateFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private DateFieldViewHolder target;

	public DateFieldViewHolder_ViewBinding(DateFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.dateEditText = Utils.findRequiredViewAsType(source, R.id.dateEditText, "field 'dateEditText'",
				EditText.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		DateFieldViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.dateEditText = null;

		super.unbind();
	}
}
