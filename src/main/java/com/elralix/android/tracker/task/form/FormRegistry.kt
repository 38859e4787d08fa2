/*
 * One ImageLoadListener shared as a Glide listener for image loads with String models.
 */
package com.elralix.android.tracker.task.form

import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.RequestListener

val imageLoadListener: RequestListener<String, GlideDrawable> = ImageLoadListener()
