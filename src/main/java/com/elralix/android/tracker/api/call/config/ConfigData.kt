/*
 * Holds optional config settings with privacy policy link and tos strings.
 */
package com.elralix.android.tracker.api.call.config

open class ConfigData {
    var settings: Settings? = null

    class Settings {
        var privacyPolicyLink: String? = null

        var tos: String? = null
    }
}
