/*
 * Reports an error reply with a long toast of its code and description on the UI thread, then an
 * error log.
 */
package com.elralix.android.tracker.api

import android.widget.Toast
import app.Logger
import app.sync.PacketContext
import com.elralix.android.tracker.network.packets.`in`.json.onUiThread

class ApiErrorResponse : ResponseHandler<Any> {
    var code: Int? = null
    var description: String? = null

    override fun toString(): String {
        return "ApiErrorResponse{code=${code}, description='${description}'}"
    }

    override fun execute(call: CallInfo, sender: PacketContext, requestData: Any) {
        // Without a service no toast appears, but the error is still logged.
        sender.service?.let { service ->
            onUiThread(service) { Toast.makeText(service, " ERROR $code: $description", Toast.LENGTH_LONG).show() }
        }
        Logger.error("Error: ${this}")
    }
}
