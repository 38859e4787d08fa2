/*
 * Shows or hides a service bar from a JSON service config stored in preferences, and opens a web
 * screen with the config's URL when the bar is tapped. Each broadcast reloads the config and
 * updates visibility. refresh only updates visibility, and first calls checkMigration when the
 * config check has not been marked done within 24 hours. Once tags limit the config check and the
 * automatic opening of the web screen.
 */
package com.elralix.android.tracker.view

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.text.TextUtils
import android.view.View
import jonathanfinerty.once.Once
import app.sync.JsonMappers
import com.elralix.android.tracker.TrackerApplication
import com.elralix.android.tracker.activity.ServiceWebActivity
import com.elralix.android.tracker.entity.ServiceConfig
import java.io.IOException
import java.util.concurrent.TimeUnit

class ServiceBarReceiver(
   private val activity: Activity,
   private val serviceBar: View,
   private val restored: Boolean
) : BroadcastReceiver() {

   /**
    * Null until a broadcast parses the config, or after parsing fails; while null,
    * updateVisibility hides the bar and taps open nothing.
    */
   private var config: ServiceConfig? = null

   init {
      serviceBar.setOnClickListener { openServiceWeb() }
      if (!restored) Once.toDo("SHOW_SERVICE_SCREEN")
      Once.toDo("SERVICE_CONFIG_CHECK")
      (activity.getApplication() as TrackerApplication).checkMigration()
   }

   override fun onReceive(context: Context?, intent: Intent?) {
      loadConfig()
      updateVisibility()
   }

   private fun loadConfig() {
      val json: String? = TrackerApplication.getPreferences().getServiceConfigJson()
      try {
         config = JsonMappers.mapper.readValue(json, ServiceConfig::class.java)
         // Marked done only after a successful parse, so refresh keeps calling checkMigration
         // until a config loads.
         Once.markDone("SERVICE_CONFIG_CHECK")
      } catch (e: IOException) {
         config = null
      }
   }

   private fun updateVisibility() {
      config?.let {
         // The bar is shown only when the config is enabled and its package list contains this
         // exact package name.
         if (it.packages.contains("com.elralix.xgps.tracker") && it.enabled) {
            serviceBar.visibility = View.VISIBLE
            // With showAlways set, the web screen opens automatically at most once per 24 hours.
            if (it.showAlways && !Once.beenDone(TimeUnit.HOURS, 24, "SHOW_SERVICE_SCREEN")) {
               Once.markDone("SHOW_SERVICE_SCREEN")
               openServiceWeb()
            }
            return
         }
      }
      serviceBar.visibility = View.GONE
   }

   private fun openServiceWeb() {
      // A null or empty URL does nothing.
      config?.url?.let { url: String ->
         if (TextUtils.isEmpty(url)) return
         val i = Intent(activity, ServiceWebActivity::class.java)
         i.putExtra("URL", url)
         activity.startActivity(i)
      }
   }

   /**
    * Does not reload the config; it reuses the last one parsed by onReceive.
    */
   fun refresh() {
      if (!Once.beenDone(TimeUnit.HOURS, 24, "SERVICE_CONFIG_CHECK")) {
         (activity.getApplication() as TrackerApplication).checkMigration()
      }
      updateVisibility()
   }

}
