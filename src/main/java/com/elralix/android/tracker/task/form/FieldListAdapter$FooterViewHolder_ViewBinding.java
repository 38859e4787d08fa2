/*
 * Connects a footer row's submit button to its view holder. The constructor looks up the required
 * formSubmitButton view, stores it in the holder's submitButton field and sends clicks through a
 * debouncing listener to onSubmitClick. unbind removes that listener and clears both references.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public class FieldListAdapter$FooterViewHolder_ViewBinding implements Unbinder {
  private FieldListAdapter.FooterViewHolder target;

  private View submitButtonView;

  public FieldListAdapter$FooterViewHolder_ViewBinding(final FieldListAdapter.FooterViewHolder target,
      View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.formSubmitButton, "field 'submitButton' and method 'onSubmitClick'");
    target.submitButton = Utils.castView(view, R.id.formSubmitButton, "field 'submitButton'", Button.class);
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSubmitClick();
      }
    });
  }

  @Override
  public void unbind() {
    FieldListAdapter.FooterViewHolder target = this.target;
    // The first unbind sets target to null, so a second call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.submitButton = null;

    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
  }
}
