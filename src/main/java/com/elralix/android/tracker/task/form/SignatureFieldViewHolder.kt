/*
 * Binds a signature field row, showing one signature image with a status label and switching
 * between an add button and erase and retry controls. The base class stores the task and calls
 * bindRest, which lands in bindSignatureField. There, finished uploads are drawn first and pending
 * uploads second on the same image and status views, so a pending state overwrites a finished one.
 * Clicks go back to base helpers: add opens the signature picker once connection and storage
 * checks pass, erase deletes after confirmation, and repeat retries the upload remembered in
 * lastCredentials.
 */
package com.elralix.android.tracker.task.form

import android.os.Build
import android.support.v4.content.ContextCompat
import android.support.v7.widget.AppCompatButton
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import android.support.v4.content.res.ResourcesCompat
import app.sync.ServiceState
import com.bumptech.glide.Glide
import butterknife.BindView
import butterknife.OnClick
import com.cnaitrack.cnai.tracker.R
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.task.entity.file.ExtendedUploadCredentials
import com.elralix.android.tracker.task.entity.file.UploadState
import com.elralix.android.tracker.task.entity.form.LocalFieldValues
import com.elralix.android.tracker.task.entity.form.signature.SignatureField
import com.elralix.android.tracker.task.entity.form.signature.SignatureValue

internal class SignatureFieldViewHolder(
        view: View,
        localFields: LocalFieldValues,
        private val fieldAdapter: FieldListAdapter
) : BaseFileViewHolder<SignatureField, SignatureValue>(view, localFields) {

    @BindView(R.id.repeatButton)
    lateinit var repeatButton: ImageView

    @BindView(R.id.addSignButton)
    lateinit var addSignButton: AppCompatButton

    @BindView(R.id.fileStatus)
    lateinit var fileStatus: TextView

    @BindView(R.id.signatureImage)
    lateinit var signatureImage: ImageView

    @BindView(R.id.eraseButton)
    lateinit var eraseButton: View

    /**
     * Set while binding to the last pending upload of this field and read by the retry click; a
     * later bind with no pending uploads does not reset it.
     */
    private var lastCredentials: ExtendedUploadCredentials? = null

    override fun setClearButtonEnabled(enabled: Boolean) {

    }

    override fun bindRest(field: SignatureField) {
        bindSignatureField(field)
    }

    protected fun bindSignatureField(field: SignatureField) {
        showUploadedFiles()
        showUploadingFiles()
        setAddIcon()
        // uploadedFiles leaves out files that still have upload credentials, so each file counts
        // once. With maxAllowedFiles 1, one finished or one pending file gives 1 < 1, false, so
        // the add button is hidden and the erase button and status label are shown instead.
        if ((uploadedFiles.size + uploadCredentials.size) < field.maxAllowedFiles) {
            showAddButton()
        } else {
            addSignButton.visibility = View.GONE
            val status = task.status
            val enabled = status.isFormSubmissionAllowed
            // INVISIBLE rather than GONE keeps the button's space, so the row layout does not
            // shift when a task can no longer be edited.
            eraseButton.visibility = if (enabled) View.VISIBLE else View.INVISIBLE
            fileStatus.visibility = View.VISIBLE
        }
    }

    private fun showAddButton() {
        addSignButton.visibility = View.VISIBLE
        val status = task.status
        addSignButton.isClickable = status.isFormSubmissionAllowed
        eraseButton.visibility = View.INVISIBLE
        fileStatus.visibility = View.INVISIBLE
        repeatButton.visibility = View.INVISIBLE
        // Resource id 0 clears any earlier signature image left from a previous bind.
        signatureImage.setImageResource(0)
    }

    private fun setAddIcon() {
        // setCompoundDrawablesRelativeWithIntrinsicBounds needs API 17, so older devices skip the
        // icon change.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            val drawable = ResourcesCompat.getDrawable(context.resources, R.drawable.ic_add, null)
            addSignButton.setCompoundDrawablesRelativeWithIntrinsicBounds(drawable, null, null, null)
        }
    }

    private fun showUploadedFiles() {
        for (uploadedFile in uploadedFiles) {

            val downloadUrl = uploadedFile.downloadUrl
            // A file with no download URL leaves the status text and image as they were.
            if (downloadUrl != null) {
                fileStatus.text = context.getString(R.string.formUploadStatusSuccess).uppercase()
                fileStatus.setTextColor(ContextCompat.getColor(context, R.color.icon_task_green))
                Glide.with(context).load(downloadUrl)
                        .listener(imageLoadListener)
                        .centerCrop().crossFade().into(signatureImage)
            }
            repeatButton.visibility = View.INVISIBLE
        }
    }

    private fun showUploadingFiles() {
        for (credentials in uploadCredentials) {
            lastCredentials = credentials
            val previewUri = credentials.localFileData.previewUri
            fileStatus.text = context.getString(credentials.state.stringId).uppercase()
            fileStatus.setTextColor(ContextCompat.getColor(context, credentials.state.colorId))
            // Retry is offered only for a failed upload; every other state hides it.
            repeatButton.visibility = if (credentials.state === UploadState.ERROR) View.VISIBLE else View.INVISIBLE
            // A missing or empty preview keeps whatever image is already shown.
            if (previewUri != null && !previewUri.isEmpty()) {
                Glide.with(context).load(previewUri)
                        .listener(imageLoadListener)
                        .centerCrop().crossFade().into(signatureImage)
            }
        }
    }

    @OnClick(R.id.addSignButton)
    fun onAddSignClick() {
        val status = task.status

        if (status.isFormSubmissionAllowed) {

            // A signature can only be added while the tracking service exists and reports
            // CONNECTED; otherwise a no-connection toast is shown and nothing starts.
            val trackingService = TrackingService.getInstance()
            val attached = TrackingService.getServiceState() == ServiceState.CONNECTED
            if (trackingService == null || !attached) {
                Toast.makeText(context, context.getString(R.string.formUploadErrorNoConnection), Toast.LENGTH_LONG).show()
                return
            }

            // The picker opens only after storage permission is granted; on denial the base helper
            // shows a toast instead.
            requestStoragePermission {
                fieldAdapter.filePicker.startSignature(field, task)
            }
        } else {
            Toast.makeText(context, R.string.formUploadErrorAddSignToFinishedTask, Toast.LENGTH_LONG).show()
        }

    }

    @OnClick(R.id.eraseButton)
    fun onEraseClick() {
        val value = value as SignatureValue?
        if (value != null) {
            // fileId is null when no signature is attached, and then the click does nothing.
            value.fileId?.let { deleteFile(it) }
        }
    }

    @SuppressWarnings("unused")
    @OnClick(R.id.repeatButton)
    internal fun onRepeatClicked() {
        // With no pending upload seen during binding, the click is ignored.
        val credentials = lastCredentials ?: return

        val uploadId = credentials.uploadId
        retryUpload(credentials.fileId)
    }

}
