/*
 * Glide request listener for string-model image loads that logs failures through Logger and
 * otherwise leaves results alone. Each Glide callback hands its arguments to a public method
 * holding the logic, and both of those return false, so Glide still does its usual work on the
 * target after this listener has seen the event.
 */
package com.elralix.android.tracker.task.form

import app.Logger
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

internal class ImageLoadListener : RequestListener<String, GlideDrawable> {

    override fun onException(e: Exception?,
                             model: String,
                             target: Target<GlideDrawable>,
                             isFirstResource: Boolean): Boolean {
        return logLoadError(e, model, target, isFirstResource)
    }

    fun logLoadError(e: Exception?,
                     model: String,
                     target: Target<GlideDrawable>,
                     isFirstResource: Boolean): Boolean {
        // Only the exception is logged; the model URL, target and first-resource flag are not
        // recorded.
        Logger.error(e, "Error loading image")
        // False means the failure is not consumed, so Glide still applies any error drawable set
        // on the request.
        return false
    }

    override fun onResourceReady(resource: GlideDrawable,
                                 model: String,
                                 target: Target<GlideDrawable>,
                                 isFromMemoryCache: Boolean,
                                 isFirstResource: Boolean): Boolean {
        return handleResource(resource,
                model,
                target,
                isFromMemoryCache,
                isFirstResource)
    }

    fun handleResource(resource: GlideDrawable,
                       model: String,
                       target: Target<GlideDrawable>,
                       isFromMemoryCache: Boolean,
                       isFirstResource: Boolean): Boolean {
        // False lets Glide put the drawable into the target itself, with the crossFade set by
        // callers; true would leave the view untouched.
        return false
    }

}
