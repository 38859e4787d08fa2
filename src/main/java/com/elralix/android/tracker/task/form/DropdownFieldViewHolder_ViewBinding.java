/*
 * Butter Knife binding for DropdownFieldViewHolder. The constructor lets the parent binding set up
 * the shared views, then looks up the required Spinner and assigns it to the holder. unbind clears
 * that reference before delegating to the parent, and a second unbind throws
 * IllegalStateException.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.CallSuper;
import android.view.View;
import android.widget.Spinner;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class DropdownFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private DropdownFieldViewHolder target;

	public DropdownFieldViewHolder_ViewBinding(DropdownFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.spinner = Utils.findRequiredViewAsType(source, R.id.fieldSpinner, "field 'spinner'", Spinner.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		DropdownFieldViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.spinner = null;

		super.unbind();
	}
}
