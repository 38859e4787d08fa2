/*
 * Shows one image, given as a URI string in the EXTRAS_URI extra, in a zoomable PhotoView, and
 * loads it with Glide. A listener hides the progress bar when loading ends, and it shows the error
 * text only when the load fails. GIF images go through a GlideDrawableImageViewTarget, and all
 * other images load straight into the view. The type comes from the EXTRAS_MIME_TYPE extra when it
 * is present, and otherwise from the file extension.
 */
package com.elralix.android.tracker.activity

import android.view.MenuItem
import android.view.View
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.Toolbar
import android.webkit.MimeTypeMap
import android.widget.ProgressBar
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget
import com.bumptech.glide.request.target.Target
import com.cnaitrack.cnai.tracker.R
import com.github.chrisbanes.photoview.PhotoView
import java.io.File

class ImageLookActivity : AppCompatActivity() {

    @BindView(R.id.toolbar)
    lateinit var toolbar: Toolbar

    @BindView(R.id.progressBar)
    lateinit var progressBar: ProgressBar

    @BindView(R.id.errorTextView)
    lateinit var errorTextView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_look)
        ButterKnife.bind(this)

        setSupportActionBar(toolbar)

        // The action bar comes from the toolbar set just above, so this check only guards the
        // up-arrow setup.
        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)
            supportActionBar!!.setDisplayShowHomeEnabled(true)
        }

        val photoView = findViewById<PhotoView>(R.id.photoView)
        // The same string is both the Glide load model and the input to the GIF check below.
        val imageUri = intent.getStringExtra("EXTRAS_URI")

        // Both callbacks return false, so Glide still sets the image or the error drawable on the
        // target itself. The listener only switches the progress and error views.
        val builder = Glide.with(this).load(imageUri).listener(object : RequestListener<String, GlideDrawable> {
            override fun onException(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                return showErrorView(e, model, target, isFirstResource)
            }

            override fun onResourceReady(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                return hideErrorView(resource, model, target, isFromMemoryCache, isFirstResource)
            }

            fun showErrorView(e: Exception?, model: String?, target: Target<GlideDrawable>?, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                errorTextView.visibility = View.VISIBLE
                return false
            }

            fun hideErrorView(resource: GlideDrawable?, model: String?, target: Target<GlideDrawable>?, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
                progressBar.visibility = View.GONE
                errorTextView.visibility = View.GONE
                return false
            }
        })
        // The builder and its listener are shared, and only the target differs by image type.
        if (isGifUri(imageUri)) {
            builder.into(GlideDrawableImageViewTarget(photoView))
        } else {
            builder.into(photoView)
        }
    }

    private fun isGifUri(uri: String?): Boolean {
        // A mime type passed by the caller takes precedence. Without one, the type is guessed from
        // the path's extension, so "photo.gif" gives "gif" and then "image/gif".
        var mimeType: String? = intent.getStringExtra("EXTRAS_MIME_TYPE")
        if (mimeType == null) {
            val file = File(uri)
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.extension)
        }
        // The literal comes first, so a null or unknown mime type simply gives false.
        return "image/gif" == mimeType
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Home closes the screen, and the item is still passed to the superclass afterwards.
        if (item.itemId == android.R.id.home) {
            finish()
        }

        return super.onOptionsItemSelected(item)
    }
}
