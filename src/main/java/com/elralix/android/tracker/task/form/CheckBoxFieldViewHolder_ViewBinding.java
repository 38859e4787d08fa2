/*
 * Butter Knife binding for CheckBoxFieldViewHolder. The constructor lets the parent binding set up
 * the shared views, then looks up the required checkbox container and assigns it to the holder.
 * unbind clears that reference before delegating to the parent, and a second unbind throws
 * IllegalStateException.
 */
package com.elralix.android.tracker.task.form;

import android.support.annotation.CallSuper;
import android.view.View;
import android.view.ViewGroup;

import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class CheckBoxFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
	private CheckBoxFieldViewHolder target;

	public CheckBoxFieldViewHolder_ViewBinding(CheckBoxFieldViewHolder target, View source) {
		super(target, source);

		this.target = target;

		target.container = Utils.findRequiredViewAsType(source, R.id.checkboxContainer, "field 'container'",
				ViewGroup.class);
	}

	@CallSuper
	@Override
	public void unbind() {
		CheckBoxFieldViewHolder target = this.target;
		if (target == null) {
			throw new IllegalStateException("Bindings already cleared.");
		}
		this.target = null;

		target.container = null;

		super.unbind();
	}
}
