/*
 * Handles a reply using its call and the stored request data.
 */
package com.elralix.android.tracker.api

import app.sync.PacketContext

interface ResponseHandler<R> {
    fun execute(call: CallInfo, sender: PacketContext, requestData: R)
}
