/*
 * Assigns the Main activity's toolbar, tab strip, pager and service view fields from views found
 * by id in the given source view, with the first three also checked against their expected types.
 * unbind nulls those fields and its own target reference, so a second call throws
 * IllegalStateException.
 */
package com.elralix.android.tracker;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.astuetz.PagerSlidingTabStrip;
import com.cnaitrack.cnai.tracker.R;

public class Main_ViewBinding implements Unbinder {
  private Main target;

  public Main_ViewBinding(Main target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.main_toolbar, "field 'toolbar'", Toolbar.class);
    target.tabs = Utils.findRequiredViewAsType(source, R.id.tabs, "field 'tabs'", PagerSlidingTabStrip.class);
    target.pager = Utils.findRequiredViewAsType(source, R.id.pager, "field 'pager'", ViewPager.class);
    target.serviceView = Utils.findRequiredView(source, R.id.serviceView, "field 'serviceView'");
  }

  @Override
  public void unbind() {
    Main target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.tabs = null;
    target.pager = null;
    target.serviceView = null;
  }
}
