/*
 * Looks up the header row's title and description TextViews by id and stores them in the header
 * holder's fields. The required lookups fail at construction if a view is missing or of the wrong
 * type. unbind clears both fields and the stored target, so calling it twice throws.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class FieldListAdapter$HeaderViewHolder_ViewBinding implements Unbinder {
  private FieldListAdapter.HeaderViewHolder target;

  public FieldListAdapter$HeaderViewHolder_ViewBinding(FieldListAdapter.HeaderViewHolder target,
      View source) {
    this.target = target;

    target.header = Utils.findRequiredViewAsType(source, R.id.formHeader, "field 'header'", TextView.class);
    target.headerDescription = Utils.findRequiredViewAsType(source, R.id.formDescription, "field 'headerDescription'", TextView.class);
  }

  @Override
  public void unbind() {
    FieldListAdapter.HeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.header = null;
    target.headerDescription = null;
  }
}
