package com.elralix.android.tracker.entity

/**
 * The service config JSON (snake_case): the app packages it is meant for, whether the service bar
 * shows, whether its page opens by itself, and the page URL.
 */
class ServiceConfig {
	var packages: List<String> = emptyList()
	var enabled: Boolean = false
	var showAlways: Boolean = false
	var url: String? = null
}
