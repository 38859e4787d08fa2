/*
 * Lets the user draw a signature on a SignaturePad, saves it as a PNG in a "Signature" folder
 * under the public Pictures directory, and returns the file's absolute path as SIGN_PATH with
 * RESULT_OK. The save and clear buttons follow the pad: they are enabled after a stroke and
 * disabled after clearing. The screen orientation is locked when signing starts. If writing fails,
 * the user sees a toast and stays on the screen.
 */
package com.elralix.android.tracker.activity

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Bundle
import android.os.Environment
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.util.Log
import android.view.MenuItem
import android.widget.Button
import android.widget.Toast
import app.sync.AppUtils
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.cnaitrack.cnai.tracker.R
import com.github.gcacace.signaturepad.views.SignaturePad
import java.io.File
import java.io.FileOutputStream
import java.io.IOException

class SignActivity : AppCompatActivity() {

    @BindView(R.id.signaturePad)
    lateinit var signaturePad: SignaturePad

    @BindView(R.id.saveButton)
    lateinit var saveButton: Button

    @BindView(R.id.clearButton)
    lateinit var clearButton: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_sign)
        ButterKnife.bind(this)
        signaturePad.setOnSignedListener(object : SignaturePad.OnSignedListener {
            override fun onSigned() {
                // Enabled after each completed stroke, so an empty pad can't be saved.
                clearButton.isEnabled = true
                saveButton.isEnabled = true
            }

            override fun onClear() {
                clearButton.isEnabled = false
                saveButton.isEnabled = false
            }

            override fun onStartSigning() {
                // keep the current orientation while the user works with the pad
                requestedOrientation = if (this@SignActivity.resources.configuration.orientation != Configuration.ORIENTATION_LANDSCAPE) ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT else ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
            }
        })
    }

    /**
     * The toolbar is set up after onCreate, when the layout is already inflated and bound.
     */
    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        setupToolbar()
    }

    protected fun setupToolbar() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        if (toolbar != null) {
            setSupportActionBar(toolbar)
            // On large screens the toolbar only gets the primary title colour. On other screens it
            // shows the title and the up arrow.
            if (AppUtils.isLargeScreen(this)) {
                toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.tracker_primary))
            } else {
                supportActionBar!!.setDisplayShowTitleEnabled(true)
                supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            }
        }
    }

    @OnClick(R.id.clearButton)
    internal fun onClearClick() {
        // Clearing the pad fires onClear, which disables both buttons again.
        signaturePad.clear()
    }

    @OnClick(R.id.saveButton)
    internal fun onSaveClick() {
        val signatureBitmap = signaturePad.getTransparentSignatureBitmap(false)

        val dir = getAlbumDir("Signature")
        // Millisecond timestamps make each save a new file, such as "Signature_123.png", so
        // earlier signatures aren't overwritten.
        val fileName = String.format("Signature_%d.png", System.currentTimeMillis())
        val file = File(dir, fileName)
        saveSignature(signatureBitmap, file)
    }

    private fun saveSignature(signatureBitmap: Bitmap, file: File) {
        // The signature is always stretched to 711x400, whatever the pad's size or aspect ratio.
        // An 1422x800 pad is exactly halved, and a square pad is squashed.
        val signBitmap = Bitmap.createScaledBitmap(signatureBitmap, 711, 400, true)
        val canvas = Canvas(signBitmap)
        canvas.drawBitmap(signBitmap, 0f, 0f, null)
        try {
            FileOutputStream(file).use { outputStream ->
                signBitmap.compress(Bitmap.CompressFormat.PNG, 80, outputStream)
            }
        } catch (e: IOException) {
            // The screen stays open with the signature, so saving can be tried again.
            Log.e("SignaturePad", "Signature not saved", e)
            Toast.makeText(this, R.string.signSaveError, Toast.LENGTH_LONG).show()
            return
        }
        // The caller receives only the file path, not the bitmap.
        val data = Intent()
        data.putExtra("SIGN_PATH", file.absolutePath)
        setResult(RESULT_OK, data)
        finish()
    }

    /**
     * mkdirs returns false both when the directory already exists and when it cannot be created.
     * Either way the directory is returned, so a failed create only shows up when the file is
     * opened for writing, and the save then reports it.
     */
    fun getAlbumDir(albumName: String): File {
        // The folder is a subfolder of the shared public Pictures directory, not app-private
        // storage.
        val storageDir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), albumName)
        if (!storageDir.mkdirs()) {
            Log.e("SignaturePad", "Directory not created")
        }
        return storageDir
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }
}
