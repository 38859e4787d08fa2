/*
 * Connects a SignatureFieldViewHolder to its views by id and routes clicks on its three buttons to
 * the holder's handlers. Each lookup throws if the view is missing or, where a type is given, of
 * the wrong type. Unbind nulls every view field on the holder, detaches the three click listeners
 * and only then lets the parent binding unbind. Calling unbind a second time throws because target
 * is already null.
 */
package com.elralix.android.tracker.task.form;

import android.support.v7.widget.AppCompatButton;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public final class SignatureFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private SignatureFieldViewHolder target;

  /**
   * The clickable views are also kept here, so unbind can still detach their listeners after the
   * holder's fields have been nulled.
   */
  private View viewAddSignButton;

  private View viewEraseButton;

  private View viewRepeatButton;

  public SignatureFieldViewHolder_ViewBinding(final SignatureFieldViewHolder target, View source) {
    super(target, source);

    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.addSignButton, "field 'addSignButton' and method 'onAddSignClick'");
    target.addSignButton = Utils.castView(view, R.id.addSignButton, "field 'addSignButton'", AppCompatButton.class);
    viewAddSignButton = view;
    // DebouncingOnClickListener ignores a click that arrives before the previous one has been
    // handled, so a quick double tap runs onAddSignClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onAddSignClick();
      }
    });
    target.signatureImage = Utils.findRequiredViewAsType(source, R.id.signatureImage, "field 'signatureImage'", ImageView.class);
    target.fileStatus = Utils.findRequiredViewAsType(source, R.id.fileStatus, "field 'fileStatus'", TextView.class);
    view = Utils.findRequiredView(source, R.id.eraseButton, "field 'eraseButton' and method 'onEraseClick'");
    // eraseButton is declared as a plain View, so it is assigned without a cast, unlike the other
    // two buttons.
    target.eraseButton = view;
    viewEraseButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onEraseClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.repeatButton, "field 'repeatButton' and method 'onRepeatClicked$app_genericRelease'");
    target.repeatButton = Utils.castView(view, R.id.repeatButton, "field 'repeatButton'", ImageView.class);
    viewRepeatButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onRepeatClicked$app_genericRelease();
      }
    });
  }

  @Override
  public void unbind() {
    SignatureFieldViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.addSignButton = null;
    target.signatureImage = null;
    target.fileStatus = null;
    target.eraseButton = null;
    target.repeatButton = null;

    viewAddSignButton.setOnClickListener(null);
    viewAddSignButton = null;
    viewEraseButton.setOnClickListener(null);
    viewEraseButton = null;
    viewRepeatButton.setOnClickListener(null);
    viewRepeatButton = null;

    super.unbind();
  }
}
