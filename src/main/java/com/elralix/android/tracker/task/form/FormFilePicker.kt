/*
 * Starts a pick from the camera, the device gallery, a file chooser or the signature screen for
 * one file field of a task, then sends the returned file as an upload through the tracking
 * service's API client. Each start method records a PickRequest in pendingRequest. The host
 * activity must forward its results to onActivityResult, which passes the intent to the matching
 * picker; the picker's callback, or handleSignResult, checks the connection, extension and size
 * before sending. pendingRequest and the camera's pickerPath are shared by all paths and are saved
 * to and restored from the activity's Bundle, so a result that arrives after recreation still
 * finds its field.
 */
package com.elralix.android.tracker.task.form

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.text.TextUtils
import android.widget.Toast
import app.Logger
import app.sync.JsonMappers
import app.sync.Preferences
import app.sync.ServiceState
import com.cnaitrack.cnai.tracker.R
import com.fasterxml.jackson.core.JsonProcessingException
import com.kbeanie.multipicker.api.CacheLocation
import com.kbeanie.multipicker.api.CameraImagePicker
import com.kbeanie.multipicker.api.FilePicker
import com.kbeanie.multipicker.api.ImagePicker
import com.kbeanie.multipicker.api.Picker
import com.kbeanie.multipicker.api.callbacks.FilePickerCallback
import com.kbeanie.multipicker.api.callbacks.ImagePickerCallback
import com.kbeanie.multipicker.api.entity.ChosenFile
import com.kbeanie.multipicker.api.entity.ChosenImage
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.activity.SignActivity
import com.elralix.android.tracker.api.call.task.TaskFormFileCreateCall
import com.elralix.android.tracker.task.TaskActivity
import com.elralix.android.tracker.task.entity.TaskEntry
import com.elralix.android.tracker.task.entity.file.LocalFileData
import com.elralix.android.tracker.task.entity.form.file.AbstractFileField
import java.io.File
import java.io.IOException

/**
 * Picks files for task form fields via camera, pickers or signature screen.
 */
class FormFilePicker(private val activity: TaskActivity) : ImagePickerCallback, FilePickerCallback {

	/**
	 * The DCIM path is the camera picker's re-initialise path, which submit reads until pickImage
	 * sets the file of a new shot.
	 */
	private val cameraPicker = CameraImagePicker(activity, Environment
			.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).absolutePath)
	private val filePicker = FilePicker(activity)
	private val galleryPicker = ImagePicker(activity)
	/**
	 * The field and task that the next result belongs to; while null, the image and signature
	 * paths send nothing.
	 */
	private var pendingRequest: PickRequest? = null
	/**
	 * Path returned by the camera picker for the shot in progress; it is saved with the request so
	 * restoreState can hand it back to the camera picker.
	 */
	private var pickerPath: String? = null
	/**
	 * Read only for the timestamp used in generated image names.
	 */
	private val settings = Preferences(activity)

	/**
	 * Picked files are copied to the app's external storage directory. The camera
	 * picker makes the thumbnail and the metadata that a shot's preview and orientation come from.
	 */
	init {
		cameraPicker.setImagePickerCallback(this)
		cameraPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)
		cameraPicker.setDebugglable(false)
		cameraPicker.shouldGenerateMetadata(true)
		filePicker.setFilePickerCallback(this)
		filePicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)

		galleryPicker.setImagePickerCallback(this)
		galleryPicker.setCacheLocation(CacheLocation.EXTERNAL_STORAGE_APP_DIR)
	}

	override fun onImagesChosen(chosenImages: List<ChosenImage>) {
		Logger.log(chosenImages)
		activity.hideProgress()
		// An empty list or a missing request returns without touching state, so a stray callback
		// neither uploads nor clears anything.
		if (chosenImages.isNotEmpty() && pendingRequest != null) {
			// Only the first chosen image is used.
			val image = chosenImages[0]
			// A failed pick returns before pendingRequest is cleared, so the request stays
			// pending.
			if (!image.isSuccess) {
				Toast.makeText(activity, R.string.formImagePickError, Toast.LENGTH_SHORT).show()
				return
			}
			val request = pendingRequest
			if (request != null) {
				val trackingService = TrackingService.getInstance()
				// Without a running, connected service the request is kept rather than cleared.
				if (trackingService == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
					Toast.makeText(activity,
							activity.getString(R.string.formUploadErrorNoConnection),
							Toast.LENGTH_LONG).show()
					return
				}
				// The extension and size checks show their own toast on rejection and return,
				// keeping the request.
				if (!isExtensionAllowed(image.displayName, request.field.allowedFileExtensions)) {
					return
				}
				if (!isSizeAllowed(image.size, request.field)) {
					return
				}
				// Camera requests pass keepName false, so shots get a generated IMG_ name; gallery
				// picks use the PickRequest default.
				val newName: String = if (request.keepName) image.displayName else buildImageName(image)
				// Pairs the server call with LocalFileData holding the local original and
				// thumbnail paths; orientation comes from the metadata that the camera picker was
				// told to generate.
				trackingService.apiClient.send(
						TaskFormFileCreateCall(request.taskId, request.field.id, newName, size = image.size,
								metadata = TaskFormFileCreateCall.Metadata(image.orientation)),
						LocalFileData(request.taskId, request.field.id, newName, image.size,
								image.originalPath, request.field.allowedFileType, image.thumbnailPath))
			}
			// Cleared only after a send, so every early return above leaves the pick retryable.
			pendingRequest = null
			pickerPath = null
		}
	}

	override fun onFilesChosen(chosenFiles: List<ChosenFile>) {
		Logger.log(chosenFiles)
		activity.hideProgress()
		if (chosenFiles.isEmpty()) {
			return
		}
		val file = chosenFiles[0]
		val request = pendingRequest
		if (request != null) {
			val trackingService = TrackingService.getInstance()
			if (trackingService == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
				Toast.makeText(activity,
						activity.getString(R.string.formUploadErrorNoConnection),
						Toast.LENGTH_LONG).show()
				return
			}
			if (!isExtensionAllowed(file.displayName, request.field.allowedFileExtensions)) {
				return
			}
			if (!isSizeAllowed(file.size, request.field)) {
				return
			}
			// Files keep their display name and send no metadata and no thumbnail.
			trackingService.apiClient.send(
					TaskFormFileCreateCall(request.taskId, request.field.id, file.displayName,
							size = file.size, metadata = null),
					LocalFileData(request.taskId, request.field.id, file.displayName, file.size,
							file.originalPath, request.field.allowedFileType, null))
		}
		// Unlike the image path, this also clears when no request was pending; pickerPath is not
		// reset here.
		pendingRequest = null
	}

	/**
	 * The file's extension takes precedence; the one of its MIME type is used only when it is null.
	 */
	private fun buildImageName(image: ChosenImage): String {
		val sb = StringBuilder()
		// For example, extension ".jpg" is trimmed to "jpg", giving "IMG_" plus the timestamp plus
		// ".jpg" rather than "..jpg".
		sb.append("IMG_")
		sb.append(settings.timestamp)
		sb.append(".")
		sb.append(image.extension?.trimStart('.') ?: image.fileExtensionFromMimeTypeWithoutDot)
		return sb.toString()
	}

	override fun onError(message: String) {
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show()
		// pickerPath is left as it was.
		pendingRequest = null
	}

	private fun isExtensionAllowed(fileName: String, allowedExtensions: List<String>): Boolean {
		// Takes the text after the last dot, lowercased, so "Scan.PDF" gives "pdf" and a name
		// without a dot gives "".
		val extension = fileName.substringAfterLast(".", "").lowercase()
		// An empty allowed list accepts any name; entries are compared as stored, so only
		// lowercase entries without a dot can match.
		if (allowedExtensions.isNotEmpty() && !allowedExtensions.contains(extension)) {
			Toast.makeText(activity,
					activity.getString(R.string.formUploadErrorExtensionNotAllowed),
					Toast.LENGTH_LONG).show()
			return false
		}
		return true
	}

	private fun isSizeAllowed(fileSize: Long, field: AbstractFileField<*>): Boolean {
		// Both bounds are inclusive; with a maximum of 1000, a size of 1000 passes and 1001 is
		// rejected.
		if (fileSize > field.maxAllowedFileSize) {
			Toast.makeText(activity,
					activity.getString(R.string.formUploadErrorMaxSizeExceeded),
					Toast.LENGTH_LONG).show()
			return false
		} else if (fileSize < field.minAllowedFileSize) {
			Toast.makeText(activity,
					activity.getString(R.string.formUploadErrorSizeTooSmall),
					Toast.LENGTH_LONG).show()
			return false
		}
		return true
	}

	fun startCameraPick(field: AbstractFileField<*>, task: TaskEntry) {
		// The returned path is kept so restoreState can reinitialize the camera picker after
		// recreation.
		pickerPath = cameraPicker.pickImage()
		pendingRequest = PickRequest(field, task.id, false)
	}

	fun startFilePick(field: AbstractFileField<*>, task: TaskEntry) {
		filePicker.pickFile()
		pendingRequest = PickRequest(field, task.id)
	}

	fun startGalleryPick(field: AbstractFileField<*>, task: TaskEntry) {
		galleryPicker.pickImage()
		pendingRequest = PickRequest(field, task.id)
	}

	fun startSignature(field: AbstractFileField<*>, task: TaskEntry) {
		// The request is set before SignActivity starts, and its result comes back through
		// onActivityResult with REQUEST_SIGN_CODE.
		pendingRequest = PickRequest(field, task.id)
		val intent = Intent(activity, SignActivity::class.java)
		activity.startActivityForResult(intent, REQUEST_SIGN_CODE)
	}

	/**
	 * Results other than RESULT_OK are ignored and leave pendingRequest unchanged. Loading is
	 * shown only for the gallery and file pickers, whose callbacks hide it.
	 */
	fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == REQUEST_CAMERA_CODE) {
				// No loading is shown here, although onImagesChosen still calls hideProgress.
				cameraPicker.submit(intent)
			} else if (requestCode == REQUEST_FILE_CODE) {
				activity.showLoading(true)
				filePicker.submit(intent)
			} else if (requestCode == REQUEST_GALLERY_CODE) {
				activity.showLoading(true)
				galleryPicker.submit(intent)
			} else if (requestCode == REQUEST_SIGN_CODE) {
				handleSignResult(intent)
			}
		}
	}

	fun handleSignResult(intent: Intent?) {
		// A missing intent or extra gives null, which TextUtils.isEmpty treats like an empty path,
		// so nothing is sent.
		val signPath = intent?.getStringExtra("SIGN_PATH")
		Logger.log(signPath)
		if (!TextUtils.isEmpty(signPath) && pendingRequest != null) {
			val request = pendingRequest
			if (request != null) {
				val trackingService = TrackingService.getInstance()
				if (trackingService == null || TrackingService.getServiceState() != ServiceState.CONNECTED) {
					Toast.makeText(activity,
							activity.getString(R.string.formUploadErrorNoConnection),
							Toast.LENGTH_LONG).show()
					return
				}
				// The size is read from the file on disk, and the same path is passed as both the
				// original and the thumbnail.
				val file = File(signPath)
				trackingService.apiClient.send(
						TaskFormFileCreateCall(request.taskId, request.field.id, file.name,
								size = file.length(), metadata = null),
						LocalFileData(request.taskId, request.field.id, file.name, file.length(),
								signPath!!, request.field.allowedFileType, signPath))
			}
			pendingRequest = null
			pickerPath = null
		}
	}

	fun saveState(outState: Bundle) {
		if (pendingRequest != null) {
			try {
				// If serialization throws, neither key is written, so nothing is restored for this
				// pick.
				outState.putString("lastPickRequest", JsonMappers.mapper.writeValueAsString(pendingRequest))
				outState.putString("picker_path", pickerPath)
			} catch (e: JsonProcessingException) {
				Logger.log(e)
			}

		}
	}

	fun restoreState(savedInstanceState: Bundle?) {
		// If the key is missing, pendingRequest keeps whatever value it already had.
		if (savedInstanceState != null && savedInstanceState.containsKey("lastPickRequest")) {
			try {
				pendingRequest = JsonMappers.mapper.readValue(
						savedInstanceState.getString("lastPickRequest"),
						PickRequest::class.java)
			} catch (e: IOException) {
				Logger.log(e)
			}

		}
		if (pendingRequest != null) {
			pickerPath = savedInstanceState?.getString("picker_path")
			// This runs for any restored request, not only camera ones; when no path was saved,
			// the picker gets null.
			cameraPicker.reinitialize(pickerPath)
		}
	}


	/**
	 * Three request codes reuse the picker library's constants so they match the intents it
	 * launches; REQUEST_SIGN_CODE is this class's own code for SignActivity.
	 */
	companion object {
		private const val REQUEST_CAMERA_CODE = Picker.PICK_IMAGE_CAMERA
		private const val REQUEST_FILE_CODE = Picker.PICK_FILE
		private const val REQUEST_SIGN_CODE = 9991
		private const val REQUEST_GALLERY_CODE = Picker.PICK_IMAGE_DEVICE
	}
}
