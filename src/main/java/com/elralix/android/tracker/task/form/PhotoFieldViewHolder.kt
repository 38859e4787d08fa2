/*
 * Renders a photo form field as two row lists: files already uploaded (fileList) and uploads still
 * pending or failed (uploadsList), each row inflated from the same item layout and bound by its
 * own inner holder. bindRest hands off to bindPhotoField, which rebuilds both lists from
 * uploadedFiles and uploadCredentials and decides whether the add controls are shown. The camera
 * and gallery buttons first require a connected tracking service, then pass the field and task to
 * the adapter's file picker. Row delete and cancel actions call adapter.refresh() afterwards so
 * the lists are bound again.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import app.sync.ServiceState
import com.bumptech.glide.Glide
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.photo.PhotoField
import com.elralix.android.tracker.task.entity.form.photo.PhotoValue

class PhotoFieldViewHolder(view: View,
                           localFields: LocalFieldValues,
                           private val adapter: FieldListAdapter)
  : BaseFileViewHolder<PhotoField, PhotoValue>(view, localFields) {

  @BindView(R.id.fileList) lateinit var fileList: LinearLayout
  @BindView(R.id.uploadsList) lateinit var uploadsList: LinearLayout
  @BindView(R.id.addFileLayout) lateinit var addFileLayout: View
  @BindView(R.id.addPhotoButton) lateinit var addPhotoButton: Button
  @BindView(R.id.addGalleryButton) lateinit var addGalleryButton: Button

  private val inflater = LayoutInflater.from(context)

  override fun bindRest(field: PhotoField) {
    bindPhotoField(field)
  }

  /**
   * Both containers are emptied and refilled on every bind, so binding again never duplicates
   * rows.
   */
  protected fun bindPhotoField(field: PhotoField) {
    populateFileList()
    populateUploadList()

    // Relative compound drawables need API 17; on older devices the buttons keep whatever
    // drawables their layout gives them.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      addPhotoButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
          ResourcesCompat.getDrawable(context.resources, R.drawable.ic_camera, null),
          null, null, null
      )
      addGalleryButton.setCompoundDrawablesRelativeWithIntrinsicBounds(
          ResourcesCompat.getDrawable(context.resources, R.drawable.ic_gallery, null),
          null, null, null
      )
    }

    // Adding is only offered while the form may be submitted and the file limit is not reached
    addFileLayout.visibility =
      if (task.status.isFormSubmissionAllowed() &&
          uploadedFiles.size + uploadCredentials.size < field.maxAllowedFiles) {
        // Pending uploads count against the limit: with maxAllowedFiles = 3, two uploaded files
        // plus one pending upload make 3, so the add controls are hidden.
        View.VISIBLE
      } else {
        View.GONE
      }
    // The camera button follows only addFileLayout, while the gallery button also needs the field
    // to allow gallery uploads.
    addGalleryButton.visibility = if (field.allowGalleryUpload!!) View.VISIBLE else View.GONE
  }

  protected fun populateFileList() {
    fileList.removeAllViews()
    for (file in uploadedFiles) {
      fileList.addView(createFileView(file))
    }
  }

  protected fun createFileView(file: FileInfo): View {
    // Inflated with attachToRoot false, so the caller adds the view itself.
    val result = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
    val holder = PhotoViewHolder(result)
    holder.bind(file)
    // The holder is stored on the view so it stays reachable from the row.
    result.tag = holder
    return result
  }

  private fun populateUploadList() {
    uploadsList.removeAllViews()
    for (upload in uploadCredentials) {
      uploadsList.addView(createUploadView(upload))
    }
  }

  protected fun createUploadView(upload: ExtendedUploadCredentials): View {
    val result = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
    val holder = UploadViewHolder(result)
    holder.bind(upload)
    result.tag = holder
    return result
  }

  @OnClick(R.id.addPhotoButton) internal fun onAddPhotoClick() {
    // Both checks must pass: a missing service instance or any state other than CONNECTED shows
    // the toast and no picker is started.
    if (TrackingService.getInstance() == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
      Toast.makeText(
          context,
          context.getString(R.string.formUploadErrorNoConnection),
          Toast.LENGTH_LONG
      ).show()
      return
    }

    // The picker call is passed to requestStoragePermission as a callback rather than run
    // directly.
    requestStoragePermission {
      adapter.filePicker.startCameraPick(field, task)
    }
  }

  @OnClick(R.id.addGalleryButton) internal fun onAddGalleryButton() {
    if (TrackingService.getInstance() == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
      Toast.makeText(
          context,
          context.getString(R.string.formUploadErrorNoConnection),
          Toast.LENGTH_LONG
      ).show()
      return
    }

    requestStoragePermission {
      adapter.filePicker.startGalleryPick(field, task)
    }
  }

  /**
   * Row for a file already on the server; its status is always shown as success in green.
   */
  inner class PhotoViewHolder(view: View) {
    private var fileId = 0L
    @BindView(R.id.fileName) lateinit var fileName: TextView
    @BindView(R.id.fileInfo) lateinit var fileInfo: TextView
    @BindView(R.id.thumbnail) lateinit var thumbnail: ImageView
    @BindView(R.id.fileStatus) lateinit var fileStatus: TextView
    @BindView(R.id.deleteButton) lateinit var deleteButton: View

    private var downloadUrl: String? = null
    private var mimeType: String? = null

    init {
      ButterKnife.bind(this, view)
    }

    /**
     * Rows bound to a file without a download URL do nothing when tapped.
     */
    @OnClick(R.id.list_item) internal fun onItemClicked() {
      if (downloadUrl != null) {
        openImageWithMimeType(downloadUrl!!, mimeType)
      }
    }

    @OnClick(R.id.deleteButton) internal fun onDeleteClicked() {
      // Refresh follows the delete so the rebuilt list no longer shows the row.
      deleteFile(fileId)
      adapter.refresh()
    }

    fun bind(file: FileInfo) {
      fileId = file.id
      downloadUrl = file.downloadUrl
      mimeType = file.mimeType

      fileName.text = file.name
      fileInfo.text = formatFileSize(file.size.toInt())
      fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
      fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))
      // INVISIBLE rather than GONE keeps the button's space, so the row layout stays the same when
      // deletion is not allowed.
      deleteButton.visibility =
        if (task.status.isFormSubmissionAllowed()) View.VISIBLE else View.INVISIBLE

      // The placeholder is set first, so a file without previews still shows an image; when
      // previews exist, only the first one is loaded.
      thumbnail.setImageResource(R.drawable.file_image_placeholder)
      if (file.previews != null && !file.previews.isEmpty()) {
        Glide.with(context)
          .load(file.previews!![0].downloadUrl)
          .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
          .listener(imageLoadListener)
          .crossFade()
          .into(thumbnail)
      }
    }
  }

  /**
   * Row for an upload that has not finished; its status text and color come from the upload's
   * state.
   */
  inner class UploadViewHolder(view: View) {
    private var uploadId: String? = null
    private var fileId = 0L
    private var fileUri: String? = null
    @BindView(R.id.fileName) lateinit var fileName: TextView
    @BindView(R.id.fileInfo) lateinit var fileInfo: TextView
    @BindView(R.id.fileStatus) lateinit var fileStatus: TextView
    @BindView(R.id.thumbnail) lateinit var thumbnail: ImageView
    @BindView(R.id.repeatButton) lateinit var repeatButton: ImageView
    @BindView(R.id.deleteButton) lateinit var deleteButton: View

    init {
      ButterKnife.bind(this, view)
    }

    @OnClick(R.id.list_item) internal fun onItemClicked() {
      if (fileUri != null) {
        openImage(fileUri!!)
      }
    }

    @OnClick(R.id.deleteButton) internal fun onDeleteClicked() {
      // Cancelling needs an upload id, but the refresh runs either way.
      if (uploadId != null) {
        cancelUpload(uploadId!!, fileId)
      }
      adapter.refresh()
    }

    @OnClick(R.id.repeatButton) internal fun onRepeatClicked() {
      if (uploadId != null) {
        // The upload id only guards the retry; the retry itself is keyed by fileId.
        retryUpload(fileId)
      }
    }

    fun bind(upload: ExtendedUploadCredentials) {
      uploadId = upload.uploadId
      fileId = upload.fileId
      fileUri = upload.localFileData.fileUri

      fileName.text = upload.localFileData.fileName
      fileInfo.text = formatFileSize(upload.localFileData.size.toInt())
      fileStatus.text = context.getString(upload.state!!.stringId).uppercase()
      fileStatus.setTextColor(ContextCompat.getColor(context, upload.state!!.colorId))
      // Retry is offered only for uploads in the ERROR state.
      repeatButton.visibility = if (upload.state == UploadState.ERROR) View.VISIBLE else View.GONE
      deleteButton.visibility =
        if (task.status.isFormSubmissionAllowed()) View.VISIBLE else View.INVISIBLE

      thumbnail.setImageResource(R.drawable.file_image_placeholder)
      val previewUri = upload.localFileData.previewUri
      // An empty preview URI is treated like a missing one, and the placeholder stays.
      if (previewUri != null && !previewUri.isEmpty()) {
        Glide.with(context)
          .load(previewUri)
          .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
          .listener(imageLoadListener)
          .crossFade()
          .into(thumbnail)
      }
    }
  }
}
