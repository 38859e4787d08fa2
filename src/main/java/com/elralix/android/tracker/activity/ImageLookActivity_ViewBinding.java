/*
 * Binds three views of the image activity's layout into its toolbar, progressBar and errorTextView
 * fields, and clears them again on unbind. Each lookup throws if the id is missing or the view has
 * a different type.
 */
package com.elralix.android.tracker.activity;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public final class ImageLookActivity_ViewBinding implements Unbinder {
  private ImageLookActivity target;

  public ImageLookActivity_ViewBinding(ImageLookActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.progressBar = Utils.findRequiredViewAsType(source, R.id.progressBar, "field 'progressBar'", ProgressBar.class);
    target.errorTextView = Utils.findRequiredViewAsType(source, R.id.errorTextView, "field 'errorTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    ImageLookActivity target = this.target;
    // A second unbind throws because the first one already nulled target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.progressBar = null;
    target.errorTextView = null;
  }
}
