/*
 * Looks up the fragment's status list and hint views by id and assigns them to its fields, failing
 * if either is missing or of the wrong type. unbind clears them, and a second call throws.
 */
package com.elralix.android.tracker.status;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;
import com.linearlistview.LinearListView;

public class StatusFragment_ViewBinding implements Unbinder {
  private StatusFragment target;

  public StatusFragment_ViewBinding(StatusFragment target, View source) {
    this.target = target;

    target.statusSelector = Utils.findRequiredViewAsType(source, R.id.statusSelector, "field 'statusSelector'", LinearListView.class);
    target.statusHint = Utils.findRequiredViewAsType(source, R.id.statusHint, "field 'statusHint'", TextView.class);
  }

  @Override
  public void unbind() {
    StatusFragment target = this.target;
    // Clearing target first makes a repeated unbind detectable.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusSelector = null;
    target.statusHint = null;
  }
}
