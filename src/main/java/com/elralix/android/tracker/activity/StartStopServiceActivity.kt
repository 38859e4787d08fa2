/*
 * Acts as a trampoline activity without a layout. It handles one of three intent actions and then
 * always finishes, also for an unknown or missing action. The two schedule actions first re-arm
 * the alarm through AlarmScheduler. Then, if shouldSchedule allows it, the start action starts
 * tracking only when the service is disabled, and the stop action stops tracking. A widget click
 * toggles tracking, but only when widget control is enabled in ButtonSettings.
 */
package com.elralix.android.tracker.activity

import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import app.sync.ButtonSettings
import app.sync.ServiceState
import com.elralix.android.tracker.TrackingService
import com.elralix.android.tracker.tracking.AlarmScheduler
import com.elralix.android.tracker.tracking.TrackingStarter

class StartStopServiceActivity : AppCompatActivity() {

    companion object {

        /**
         * The action names are private and are exposed through the getters below, so intents built
         * elsewhere match these comparisons exactly.
         */
        private val SCHEDULE_START_ACTION = "SCHEDULE_START_ACTION"
        private val SCHEDULE_STOP_ACTION = "SCHEDULE_STOP_ACTION"
        private val WIDGET_CLICK_ACTION = "WIDGET_CLICK_ACTION"

        fun getScheduleStartAction(): String {
            return SCHEDULE_START_ACTION
        }

        fun getScheduleStopAction(): String {
            return SCHEDULE_STOP_ACTION
        }

        fun getWidgetClickAction(): String {
            return WIDGET_CLICK_ACTION
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val action = intent.getAction()
        if (action == SCHEDULE_START_ACTION) {
            // The next start is scheduled even when shouldSchedule then blocks starting tracking
            // now.
            AlarmScheduler.scheduleStart(this)
            if (AlarmScheduler.shouldSchedule(this)) {
                startTrackingIfDisabled()
            }
        } else if (action == SCHEDULE_STOP_ACTION) {
            // The next stop is scheduled even when shouldSchedule then blocks the stop.
            AlarmScheduler.scheduleStop(this)
            if (AlarmScheduler.shouldSchedule(this)) {
                stopTrackingService()
            }
        } else if (action == WIDGET_CLICK_ACTION) {
            val settings: ButtonSettings = ButtonSettings(this)
            if (settings.isWidgetControlEnabled()) {
                // Any state other than DISABLED counts as running, so such a click stops tracking.
                if (TrackingService.getServiceState() == ServiceState.DISABLED) {
                    TrackingStarter.startTracking(this)
                } else {
                    TrackingStarter.stopTracking(this)
                }
            }
        }
        // Every path ends here, so the activity never stays on screen.
        finish()
    }

    private fun startTrackingIfDisabled() {
        if (TrackingService.getServiceState() == ServiceState.DISABLED) {
            TrackingStarter.startTracking(this)
        }
    }

    private fun stopTrackingService() {
        TrackingStarter.stopTracking(this)
    }
}
