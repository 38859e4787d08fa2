/*
 * Wires the signature screen: the signature pad and two buttons are looked up and stored on the
 * activity, and each button's clicks go through a debouncing listener to the activity's clear or
 * save handler. The button views are also kept here so unbind can detach those listeners and drop
 * every reference. Calling unbind twice throws.
 */
package com.elralix.android.tracker.activity;

import android.view.View;
import android.widget.Button;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;
import com.github.gcacace.signaturepad.views.SignaturePad;

public final class SignActivity_ViewBinding implements Unbinder {
  private SignActivity target;

  /**
   * Kept only so unbind can remove this button's click listener.
   */
  private View clearButtonView;

  private View saveButtonView;

  public SignActivity_ViewBinding(final SignActivity target, View source) {
    this.target = target;

    View view;
    target.signaturePad = Utils.findRequiredViewAsType(source, R.id.signaturePad, "field 'signaturePad'", SignaturePad.class);
    // One lookup serves both as the stored field, after the cast, and as the source of the click
    // listener.
    view = Utils.findRequiredView(source, R.id.clearButton, "field 'clearButton' and method 'onClearClick$app_genericRelease'");
    target.clearButton = Utils.castView(view, R.id.clearButton, "field 'clearButton'", Button.class);
    clearButtonView = view;
    // The debouncing listener ignores extra clicks that arrive before the previous one is handled,
    // so a rapid double tap runs clear or save once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onClearClick$app_genericRelease();
      }
    });
    view = Utils.findRequiredView(source, R.id.saveButton, "field 'saveButton' and method 'onSaveClick$app_genericRelease'");
    target.saveButton = Utils.castView(view, R.id.saveButton, "field 'saveButton'", Button.class);
    saveButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onSaveClick$app_genericRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SignActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.signaturePad = null;
    target.clearButton = null;
    target.saveButton = null;

    clearButtonView.setOnClickListener(null);
    clearButtonView = null;
    saveButtonView.setOnClickListener(null);
    saveButtonView = null;
  }
}
