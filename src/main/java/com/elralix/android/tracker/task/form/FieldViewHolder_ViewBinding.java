/*
 * Fills the views that every field row shares into a FieldViewHolder. The label and description
 * are required. errorTextView and clearFieldButton use optional lookups that leave the field null
 * when a layout lacks them. unbind nulls all four fields and the stored target, so a second call
 * throws; the subclass bindings call it last, after clearing their own views.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class FieldViewHolder_ViewBinding implements Unbinder {
  private FieldViewHolder target;

  public FieldViewHolder_ViewBinding(FieldViewHolder target, View source) {
    this.target = target;

    target.fieldLabel = Utils.findRequiredViewAsType(source, R.id.fieldLabel, "field 'fieldLabel'", TextView.class);
    target.fieldDescription = Utils.findRequiredViewAsType(source, R.id.fieldDescription, "field 'fieldDescription'", TextView.class);
    target.errorTextView = Utils.findOptionalViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
    target.clearFieldButton = Utils.findOptionalViewAsType(source, R.id.clearField, "field 'clearFieldButton'", ImageView.class);
  }

  @Override
  public void unbind() {
    FieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fieldLabel = null;
    target.fieldDescription = null;
    target.errorTextView = null;
    target.clearFieldButton = null;
  }
}
