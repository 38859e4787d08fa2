package com.elralix.android.tracker.tracking;

import app.sync.Preferences;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

public class ScheduleReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(final Context context, Intent intent)
	{
		switch (intent.getAction())
		{
			case Intent.ACTION_TIME_CHANGED:
			case Intent.ACTION_DATE_CHANGED:
			case Intent.ACTION_TIMEZONE_CHANGED:

				Preferences settings = new Preferences(context);
				if (settings.isScheduleEnabled())
				{
					// The work is posted to this thread's looper, so it runs after onReceive
					// returns. rescheduleStart and rescheduleStop re-arm both alarms against the new clock.
					new Handler().post(new Runnable() {
						@Override
						public void run() {
							AlarmScheduler.rescheduleStart(context);
							AlarmScheduler.rescheduleStop(context);
						}
					});
				}
				break;

			case Intent.ACTION_BOOT_COMPLETED:
				// Alarms don't survive a restart: both are armed again, and tracking starts when
				// the device comes up inside today's window.
				if (new Preferences(context).isScheduleEnabled())
					AlarmScheduler.rescheduleIfNeeded(context);
				break;
		}
	}
}
