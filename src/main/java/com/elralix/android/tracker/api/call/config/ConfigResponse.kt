/*
 * Stores the reply's privacy policy link and tos in Preferences for the sender's service, skipping
 * null values.
 */
package com.elralix.android.tracker.api.call.config

import app.sync.PacketContext
import app.sync.Preferences
import com.elralix.android.tracker.api.CallInfo
import com.elralix.android.tracker.api.ResponseHandler

class ConfigResponse : ConfigData(),
    ResponseHandler<ConfigData> {
    /**
     * Reads only this reply's own settings; the passed request data goes unused.
     */
    override fun execute(call: CallInfo, sender: PacketContext, requestData: ConfigData) {
        settings?.apply {
            privacyPolicyLink?.let {
                Preferences(sender.service).savePrivacyPolicyLink(it)
            }

            tos?.let {
                Preferences(sender.service).saveTos(it)
            }
        }
    }
}
