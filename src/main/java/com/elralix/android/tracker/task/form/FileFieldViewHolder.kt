/*
 * Renders a form field that holds files as a restriction line, one row per finished file, one row
 * per pending upload, and an add button. Each bind rebuilds both row lists from the base holder's
 * uploadedFiles and uploadCredentials instead of updating rows in place. The two inner row holders
 * use the outer holder's context and task, call its open, delete, cancel and retry actions, and
 * ask the adapter to refresh afterwards. Adding a file first needs a connected tracking service,
 * then storage permission, and only then is the adapter's file picker started for this field and
 * task.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v4.content.res.ResourcesCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick

import app.sync.ServiceState
import com.bumptech.glide.Glide

import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.FileInfo
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.file.FileField
import com.elralix.android.tracker.task.entity.form.file.FileValue

/**
 * The adapter supplies list refreshes and the file picker; the field, task, context and file
 * actions come from BaseFileViewHolder.
 */
class FileFieldViewHolder(
    view: View, localFields: LocalFieldValues,
    private val adapter: FieldListAdapter
) : BaseFileViewHolder<FileField, FileValue>(view, localFields) {

    /**
     * Created once per holder and reused for every row built by the two rebuild methods.
     */
    private val inflater: LayoutInflater = LayoutInflater.from(context)

    @BindView(R.id.restrictions) internal lateinit var restrictionText: TextView
    @BindView(R.id.addFileButton) internal lateinit var addFileButton: Button
    /**
     * Rows for files that finished uploading; uploadsList below holds rows for uploads still
     * tracked by credentials.
     */
    @BindView(R.id.fileList) internal lateinit var fileList: LinearLayout
    @BindView(R.id.uploadsList) internal lateinit var uploadsList: LinearLayout

    override fun bindRest(field: FileField) {
        bindField(field)
    }

    protected fun bindField(field: FileField) {
        bindRestrictionText()
        rebuildFileList()
        rebuildUploadsList()

        // Relative compound drawables exist only from API 17, so on older devices the button gets
        // no icon from this code.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val addFileIcon = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_add_file, null)
            addFileButton.setCompoundDrawablesRelativeWithIntrinsicBounds(addFileIcon, null, null, null)
        }

        // Finished and pending files both count against the limit: with maxAllowedFiles 3, two
        // uploaded and one pending give 3, which is not below 3, so the button is hidden.
        val status = task.status
        addFileButton.visibility = if (status.isFormSubmissionAllowed
            && (uploadedFiles.size + uploadCredentials.size < field.maxAllowedFiles)) View.VISIBLE else View.GONE
    }

    protected fun bindRestrictionText() {
        restrictionText.visibility = View.VISIBLE

        // The text goes through Html.fromHtml, so the string resources may carry markup.
        val restriction = StringBuilder()
        val allowedExtensions = field.getAllowedExtensions()
        // With no extension list only the size range is shown.
        if (allowedExtensions != null) {
            restriction.append(context.getString(R.string.formFileAllowedTypes, allowedExtensions.joinToString(", ")))
            restriction.append("  ")
        }
        // The size part reads as formatted minimum, " ... ", formatted maximum, inside the
        // formFileAllowedSize string.
        restriction.append(
            context.getString(R.string.formFileAllowedSize,
                formatFileSize(field.getMinFileSize()) + " ... "
                        + formatFileSize(field.getMaxFileSize())))

        restrictionText.text = Html.fromHtml(restriction.toString())
    }

    private fun rebuildFileList() {
        // Clearing first keeps repeated binds from stacking duplicate rows.
        fileList.removeAllViews()
        for (fileInfo in uploadedFiles) {
            val row = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val holder = FileViewHolder(row)
            holder.bind(fileInfo)
            // The tag keeps the row's holder reachable from the view.
            row.tag = holder
            fileList.addView(row)
        }
    }

    private fun rebuildUploadsList() {
        uploadsList.removeAllViews()
        for (upload in uploadCredentials) {
            val row = inflater.inflate(R.layout.task_form_file_upload_item, uploadsList, false)
            val holder = UploadFileViewHolder(row)
            holder.bind(upload)
            row.tag = holder
            uploadsList.addView(row)
        }
    }

    inner class FileViewHolder(view: View) {
        /**
         * Stays 0 until bind runs.
         */
        private var fileId: Long = 0
        private var downloadUrl: String? = null

        @BindView(R.id.fileName) internal lateinit var fileName: TextView
        @BindView(R.id.fileInfo) internal lateinit var fileInfo: TextView
        @BindView(R.id.thumbnail) internal lateinit var thumbnail: ImageView
        @BindView(R.id.fileStatus) internal lateinit var fileStatus: TextView
        @BindView(R.id.deleteButton) internal lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        fun bind(file: FileInfo) {
            this.fileId = file.id

            downloadUrl = file.downloadUrl
            fileName.text = file.name
            fileInfo.text = formatFileSize(file.size.toInt())
            thumbnail.setImageResource(R.drawable.file_placeholder)

            // Every row in this list is a finished upload, so the status is always the success
            // label in green.
            fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))
            val status = task.status
            // INVISIBLE instead of GONE keeps the button's space, so rows line up whether or not
            // deletion is offered.
            deleteButton.visibility = if (status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE
        }

        @Suppress("unused")
        @OnClick(R.id.list_item) internal fun onItemClicked() {
            // A file without a download URL does nothing on click.
            downloadUrl?.let { openUrl(it) }
        }

        @OnClick(R.id.deleteButton) internal fun onDeleteClicked() {
            deleteFile(fileId)
            // The dialog only asks here; the file count changes once the deletion is confirmed,
            // and the holder is bound again then.
            adapter.refresh()
        }
    }

    inner class UploadFileViewHolder(view: View) {

        /**
         * Null until bind; the click handlers do nothing while it is null.
         */
        private var uploadId: String? = null
        private var fileId: Long = 0
        private var fileUri: String? = null

        @BindView(R.id.fileName) internal lateinit var fileName: TextView
        @BindView(R.id.fileInfo) internal lateinit var fileInfo: TextView
        @BindView(R.id.fileStatus) internal lateinit var fileStatus: TextView
        @BindView(R.id.thumbnail) internal lateinit var thumbnail: ImageView
        @BindView(R.id.repeatButton) internal lateinit var repeatButton: ImageView
        @BindView(R.id.deleteButton) internal lateinit var deleteButton: View

        init {
            ButterKnife.bind(this, view)
        }

        fun bind(upload: ExtendedUploadCredentials) {
            this.uploadId = upload.uploadId
            this.fileId = upload.fileId
            this.fileUri = upload.localFileData.fileUri

            fileName.text = upload.localFileData.fileName
            fileInfo.text = formatFileSize(upload.localFileData.size.toInt())

            fileStatus.text = context.getString(upload.state.stringId).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, upload.state.colorId))
            // Only ERROR offers a retry; FAILURE, which the upload receiver sets for 4xx responses
            // and cancellations, shows no retry button.
            repeatButton.visibility = if (upload.state == UploadState.ERROR) View.VISIBLE else View.GONE

            val status = task.status
            deleteButton.visibility = if (status.isFormSubmissionAllowed) View.VISIBLE else View.INVISIBLE

            // The plain placeholder stays when there is no preview or it is empty; otherwise Glide
            // shows the image placeholder while loading and then the cropped preview.
            thumbnail.setImageResource(R.drawable.file_placeholder)
            upload.localFileData.previewUri?.let {
                if (it.isNotEmpty()) {
                    Glide
                        .with(context)
                        .load(it)
                        .placeholder(ContextCompat.getDrawable(context, R.drawable.file_image_placeholder))
                        .centerCrop()
                        .crossFade()
                        .into(thumbnail)
                }
            }
        }

        @Suppress("unused")
        @OnClick(R.id.list_item) internal fun onItemClicked() {
            fileUri?.let { openFile(it) }
        }

        @Suppress("unused")
        @OnClick(R.id.deleteButton) internal fun onDeleteClicked() {
            // The upload is cancelled before the refresh so the rebuilt list no longer shows it.
            uploadId?.let { cancelUpload(it, fileId) }
            adapter.refresh()
        }

        @Suppress("unused")
        @OnClick(R.id.repeatButton) internal fun onRepeatClicked() {
            uploadId?.let { retryUpload(fileId) }
        }
    }

    @OnClick(R.id.addFileButton)
    internal fun onAddFileClick() {
        // Without a service, or when it is not CONNECTED, the user gets a toast and no permission
        // request is made.
        val service = TrackingService.getInstance()
        if (service == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
            Toast.makeText(
                context,
                context.getString(R.string.formUploadErrorNoConnection),
                Toast.LENGTH_LONG
            ).show()
            return
        }
        // The picker runs only inside the callback that follows the permission request.
        requestStoragePermission {
            adapter.getFilePicker().startFilePick(field, task)
        }
    }
}
