/*
 * Pairs a request's action path with its request id as key.
 */
package com.elralix.android.tracker.api

data class CallInfo(val path: String, val requestId: Int)
