package com.elralix.android.tracker.task.form

import app.sync.ImageRequestListener
import app.sync.ImageResource
import app.sync.ImageTarget
import app.sync.Logger

internal class ImageLoadListener : ImageRequestListener<ImageResource> {

    /**
     * model is cast to String, so a non-String model throws ClassCastException.
     */
    override fun onException(e: Exception,
                             model: Any,
                             target: ImageTarget<ImageResource>,
                             isFirstResource: Boolean): Boolean {
        return logLoadError(e, model as String, target, isFirstResource)
    }

    fun logLoadError(e: Exception,
                     model: String,
                     target: ImageTarget<ImageResource>,
                     isFirstResource: Boolean): Boolean {
        // The failure is only logged. Returning false leaves it unhandled here.
        Logger.error(e, "Error loading image")
        return false
    }

    override fun onResourceReady(resource: Any,
                                 model: Any,
                                 target: ImageTarget<ImageResource>,
                                 isFromMemoryCache: Boolean,
                                 isFirstResource: Boolean): Boolean {
        return handleResource(resource as ImageResource,
                model as String,
                target,
                isFromMemoryCache,
                isFirstResource)
    }

    /**
     * Always returns false, so a loaded image is not handled here.
     */
    fun handleResource(resource: ImageResource,
                       model: String,
                       target: ImageTarget<ImageResource>,
                       isFromMemoryCache: Boolean,
                       isFirstResource: Boolean): Boolean {
        return false
    }

}
