package com.elralix.android.tracker.api

import app.Logger
import app.sync.PacketContext
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.api.call.ApiCall
import com.elralix.android.tracker.network.packets.out.ApiCallPacket
import java.util.concurrent.atomic.AtomicInteger

class RequestTracker(private val service: TrackingService) {
    private val requests: LinkedHashMap<CallInfo, Any> = LinkedHashMap()
    private val requestCounter = AtomicInteger(0)

    @Suppress("UNCHECKED_CAST")
    fun <E> handleResponse(response: ResponseHandler<in E>, call: CallInfo, sender: PacketContext) {
        // Removing before executing means a repeated reply finds nothing and never runs the
        // handler twice. Replies come on the network thread while send may run on another, so the
        // map is read under the same lock; the handler runs outside it.
        (synchronized(this) { requests.remove(call) } as E?)?.let {
            response.execute(call, sender, it)
        }
    }

    @Synchronized
    fun send(call: ApiCall, requestData: Any) {
        // Stored data must fit the call's declared type, since handleResponse casts it back
        // unchecked.
        if (!call.requestDataClass.isAssignableFrom(requestData::class.java)) {
            throw IllegalArgumentException("requestData should be ${call.requestDataClass}, but was ${requestData::class.java}")
        }

        Logger.debug("Request data: %s", requestData)

        val requestId = requestCounter.incrementAndGet()
        // Drop the oldest pending request once the limit is reached
        if (requests.size >= 64) {
            // LinkedHashMap keeps insertion order, so the first key is the oldest; its later reply
            // is ignored.
            val firstKey = requests.iterator().next().key
            requests.remove(firstKey)
        }
        requests[CallInfo(call.actionPath, requestId)] = requestData
        service.sendPacket(ApiCallPacket(requestId, call))
    }

    @Synchronized
    fun clear() {
        requests.clear()
        requestCounter.set(0)
    }
}
