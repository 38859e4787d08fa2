/*
 * Binds photo-field rows on top of the shared field binding. It adds the file and upload lists,
 * the add-file layout, and two buttons whose clicks reach onAddPhotoClick$app_genericRelease and
 * onAddGalleryButton$app_genericRelease through debouncing listeners. The two button views are
 * also kept in private fields so unbind can remove their listeners after clearing the holder's
 * fields. The superclass unbind runs last and clears the shared views.
 */
package com.elralix.android.tracker.task.form;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.cnaitrack.cnai.tracker.R;

public final class PhotoFieldViewHolder_ViewBinding extends FieldViewHolder_ViewBinding {
  private PhotoFieldViewHolder target;

  private View addPhotoButtonView;

  private View addGalleryButtonView;

  public PhotoFieldViewHolder_ViewBinding(final PhotoFieldViewHolder target, View source) {
    super(target, source);
    this.target = target;

    View view;
    target.fileList = Utils.findRequiredViewAsType(source, R.id.fileList, "field 'fileList'", LinearLayout.class);
    target.uploadsList = Utils.findRequiredViewAsType(source, R.id.uploadsList, "field 'uploadsList'", LinearLayout.class);
    // Bound as a plain View, so no cast to a widget type is checked.
    target.addFileLayout = Utils.findRequiredView(source, R.id.addFileLayout, "field 'addFileLayout'");
    view = Utils.findRequiredView(source, R.id.addPhotoButton, "field 'addPhotoButton' and method 'onAddPhotoClick$app_genericRelease'");
    target.addPhotoButton = Utils.castView(view, R.id.addPhotoButton, "field 'addPhotoButton'", Button.class);
    addPhotoButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddPhotoClick$app_genericRelease();
      }
    });
    // The view variable is reused for the second button; its first value is already kept in
    // addPhotoButtonView.
    view = Utils.findRequiredView(source, R.id.addGalleryButton, "field 'addGalleryButton' and method 'onAddGalleryButton$app_genericRelease'");
    target.addGalleryButton = Utils.castView(view, R.id.addGalleryButton, "field 'addGalleryButton'", Button.class);
    addGalleryButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onAddGalleryButton$app_genericRelease();
      }
    });
  }

  @Override
  public void unbind() {
    PhotoFieldViewHolder target = this.target;
    // This class and its superclass each keep and clear their own target, so a repeated unbind
    // throws here before any view is touched.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.fileList = null;
    target.uploadsList = null;
    target.addFileLayout = null;
    target.addPhotoButton = null;
    target.addGalleryButton = null;

    addPhotoButtonView.setOnClickListener(null);
    addPhotoButtonView = null;
    addGalleryButtonView.setOnClickListener(null);
    addGalleryButtonView = null;

    super.unbind();
  }
}
