package com.elralix.android.tracker.network.packets.`in`.json

import android.content.Context
import android.os.Handler
import app.Logger
import app.sync.PacketContext
import com.fasterxml.jackson.annotation.JsonAnySetter
import com.elralix.android.tracker.network.packets.IncomingPacket

/**
 * Runs block on the main thread of ctx; packets execute on the connection's thread.
 */
fun onUiThread(ctx: Context, block: () -> Unit) {
    Handler(ctx.mainLooper).post(block)
}

/**
 * JSON sub-type 4: the server's answer to a form submission; its fields are kept as sent.
 */
class FormSubmissionResult : IncomingPacket {
    val fields: MutableMap<String, Any?> = LinkedHashMap()

    @JsonAnySetter
    fun set(name: String, value: Any?) {
        fields[name] = value
    }

    override fun execute(context: PacketContext) {
        Logger.debug("" + this)
    }

    override fun toString(): String = "FormSubmissionResult$fields"
}
