package com.elralix.android.tracker.task.form

import app.sync.ImageRequestListener
import app.sync.ImageResource

/**
 * One shared instance, created on first access to this file's top-level members.
 */
val registry: ImageRequestListener<String, ImageResource> = ImageLoadListener()
