/*
 * Attaches RouteDetailsActivity's checkpointList field to the RecyclerViewEmptySupport with that
 * id, failing if the view is absent or of another type, and sets the field back to null on unbind.
 * unbind works once; a second call throws IllegalStateException.
 */
package com.elralix.android.tracker.task;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.view.recycler.RecyclerViewEmptySupport;

public class RouteDetailsActivity_ViewBinding implements Unbinder {
  private RouteDetailsActivity target;

  public RouteDetailsActivity_ViewBinding(RouteDetailsActivity target, View source) {
    this.target = target;

    target.checkpointList = Utils.findRequiredViewAsType(source, R.id.checkpointList, "field 'checkpointList'", RecyclerViewEmptySupport.class);
  }

  @Override
  public void unbind() {
    RouteDetailsActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.checkpointList = null;
  }
}
