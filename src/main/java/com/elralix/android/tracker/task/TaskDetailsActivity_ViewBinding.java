/*
 * Fills the activity's view fields from the inflated layout and wires the address text, the
 * direction icon and the form button to the activity's click methods. The three clickable views
 * are also kept here so unbind can remove their listeners. unbind then nulls every bound field and
 * may run only once.
 */
package com.elralix.android.tracker.task;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

/**
 * Binds the task details views and routes clicks on the address, the form button and the direction
 * arrow to the activity.
 */
public class TaskDetailsActivity_ViewBinding implements Unbinder {
  /**
   * Null after unbind, which is how a second unbind is detected.
   */
  private TaskDetailsActivity target;

  /**
   * Kept only so that unbind can remove the click listener; the target also holds this view as
   * taskAddress.
   */
  private View taskAddressView;

  private View directionIconView;

  /**
   * The form button has no field on the activity, so this is the only reference to it.
   */
  private View formButtonView;

  public TaskDetailsActivity_ViewBinding(final TaskDetailsActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from the layout or has another view type;
    // the quoted text names the field in that error.
    target.taskName = Utils.findRequiredViewAsType(source, R.id.taskName, "field 'taskName'", TextView.class);
    target.taskDescription = Utils.findRequiredViewAsType(source, R.id.taskDescription, "field 'taskDescription'", TextView.class);
    target.taskStatus = Utils.findRequiredViewAsType(source, R.id.taskStatus, "field 'taskStatus'", TextView.class);
    target.taskStatusIcon = Utils.findRequiredViewAsType(source, R.id.taskStatusIcon, "field 'taskStatusIcon'", ImageView.class);
    target.taskDistance = Utils.findRequiredViewAsType(source, R.id.textViewDistance, "field 'taskDistance'", TextView.class);
    target.taskDistanceLayout = Utils.findRequiredViewAsType(source, R.id.distanceLayout, "field 'taskDistanceLayout'", RelativeLayout.class);
    // Looked up once as a plain View to attach the listener, then cast for the activity's field.
    view = Utils.findRequiredView(source, R.id.taskAddress, "field 'taskAddress' and method 'onAddressClick'");
    target.taskAddress = Utils.castView(view, R.id.taskAddress, "field 'taskAddress'", TextView.class);
    taskAddressView = view;
    // The debouncing listener ignores further clicks until a runnable it posts to the main thread
    // re-enables it, so a quick double tap reaches onAddressClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddressClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.directionIcon, "field 'directionIcon' and method 'onDirectionsClick'");
    target.directionIcon = Utils.castView(view, R.id.directionIcon, "field 'directionIcon'", ImageView.class);
    directionIconView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDirectionsClick();
      }
    });
    target.descriptionContainer = Utils.findRequiredViewAsType(source, R.id.descriptionContainer, "field 'descriptionContainer'", ViewGroup.class);
    target.taskExternalId = Utils.findRequiredViewAsType(source, R.id.taskExternalId, "field 'taskExternalId'", TextView.class);
    target.taskStayDuration = Utils.findRequiredViewAsType(source, R.id.taskStayDuration, "field 'taskStayDuration'", TextView.class);
    target.taskMinStayDuration = Utils.findRequiredViewAsType(source, R.id.taskMinStayDuration, "field 'taskMinStayDuration'", TextView.class);
    target.taskMaxDelay = Utils.findRequiredViewAsType(source, R.id.taskMaxDelay, "field 'taskMaxDelay'", TextView.class);
    // formContainer and descriptionIcon are bound as plain Views, with no cast.
    target.formContainer = Utils.findRequiredView(source, R.id.formContainer, "field 'formContainer'");
    target.descriptionIcon = Utils.findRequiredView(source, R.id.descriptionIcon, "field 'descriptionIcon'");
    target.formLabel = Utils.findRequiredViewAsType(source, R.id.formLabel, "field 'formLabel'", TextView.class);
    target.formStatus = Utils.findRequiredViewAsType(source, R.id.formStatus, "field 'formStatus'", TextView.class);
    target.taskPeriod = Utils.findRequiredViewAsType(source, R.id.taskPeriod, "field 'taskPeriod'", TextView.class);
    view = Utils.findRequiredView(source, R.id.formButton, "method 'onFormClick'");
    formButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onFormClick();
      }
    });
  }

  @Override
  public void unbind() {
    TaskDetailsActivity target = this.target;
    // A second unbind fails here because the first one cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Drops the activity's references to the views, so it no longer holds them after unbind.
    target.taskName = null;
    target.taskDescription = null;
    target.taskStatus = null;
    target.taskStatusIcon = null;
    target.taskDistance = null;
    target.taskDistanceLayout = null;
    target.taskAddress = null;
    target.directionIcon = null;
    target.descriptionContainer = null;
    target.taskExternalId = null;
    target.taskStayDuration = null;
    target.taskMinStayDuration = null;
    target.taskMaxDelay = null;
    target.formContainer = null;
    target.descriptionIcon = null;
    target.formLabel = null;
    target.formStatus = null;
    target.taskPeriod = null;

    // The listeners hold the activity, so they are dropped with the views.
    taskAddressView.setOnClickListener(null);
    // Cleared so this binding no longer refers to the views either.
    taskAddressView = null;
    directionIconView.setOnClickListener(null);
    directionIconView = null;
    formButtonView.setOnClickListener(null);
    formButtonView = null;
  }
}
