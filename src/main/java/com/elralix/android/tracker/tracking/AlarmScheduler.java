/*
 * Turns the schedule start and stop preferences, stored as HHMM integers, into wall-clock moments.
 * It arms one wake-up alarm for each, whose PendingIntent opens StartStopServiceActivity with a
 * start or stop action. Each cancel rebuilds the same PendingIntent so the system matches the
 * alarm that was set. rescheduleIfNeeded also starts tracking at once when the present moment
 * already lies inside today's window on a scheduled day.
 */
package com.elralix.android.tracker.tracking;

import app.sync.Preferences;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elralix.android.tracker.activity.StartStopServiceActivity;

import org.joda.time.DateTime;
import org.joda.time.LocalDate;

public class AlarmScheduler 
{
	public static void scheduleAll(Context context)
	{
		scheduleStart(context);
		scheduleStop(context);
	}

	public static void scheduleStart(Context context)
	{
		// atFuture is true, so a start time already passed today moves to tomorrow: with an 0830
		// setting at 09:00 the alarm lands on the next day's 08:30.
		DateTime start = timeFromHhmm(new Preferences(context).getScheduleStart(), true);
		PendingIntent intent = startPendingIntent(context);		
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		// Exact alarms that may fire while idle from API 23, plain exact alarms from API 19, and
		// before that set, which on those older versions is already exact.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, start.getMillis(), intent);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarms.setExact(AlarmManager.RTC_WAKEUP, start.getMillis(), intent);
		else
			alarms.set(AlarmManager.RTC_WAKEUP, start.getMillis(), intent);
	}
	
	public static void scheduleStop(Context context)
	{
		DateTime stop = timeFromHhmm(new Preferences(context).getScheduleStop(), true);		
		PendingIntent intent = stopPendingIntent(context);		
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			alarms.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, stop.getMillis(), intent);
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
			alarms.setExact(AlarmManager.RTC_WAKEUP, stop.getMillis(), intent);
		else
			alarms.set(AlarmManager.RTC_WAKEUP, stop.getMillis(), intent);
	}

	/**
	 * Cancels the start alarm and sets it again from the current preferences and clock.
	 * rescheduleAll does the same for both alarms.
	 */
	public static void rescheduleStart(Context context)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = startPendingIntent(context);		
		// Both the alarm and the PendingIntent itself are cancelled, so scheduleStart below
		// obtains a new PendingIntent.
		alarms.cancel(intent);		
		intent.cancel();

		scheduleStart(context);
	}
	
	public static void rescheduleStop(Context context)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
		PendingIntent intent = stopPendingIntent(context);
		alarms.cancel(intent);		
		intent.cancel();		

		scheduleStop(context);
	}
	
	public static void rescheduleAll(Context context)
	{
		rescheduleStart(context);
		rescheduleStop(context);
	}

	public static void cancelAllPending(Context context)
	{
		AlarmManager alarms = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

		PendingIntent startIntent = startPendingIntent(context);
		PendingIntent stopIntent = stopPendingIntent(context);

		alarms.cancel(startIntent);
		alarms.cancel(stopIntent);

		startIntent.cancel();
		stopIntent.cancel();
	}

	public static void rescheduleIfNeeded(Context context)
	{
		// Alarms are armed whether or not today is a scheduled day; the day check only gates
		// starting tracking now.
		scheduleAll(context);

		if (shouldSchedule(context)) {

			Preferences preferences = new Preferences(context);

			// Without rolling forward both times stay on today, so tracking starts only when now
			// lies strictly between today's start and stop.
			DateTime  start = timeFromHhmm(preferences.getScheduleStart(), false);
			DateTime  stop = timeFromHhmm(preferences.getScheduleStop(), false);

			if (start.isBeforeNow() && stop.isAfterNow())
				TrackingStarter.startTracking(context);
		}
	}
	
	public static boolean shouldSchedule(Context context)
	{
		Preferences preferences = new Preferences(context);
		if (preferences.isScheduleEveryDay())
			return true;

		// Joda numbers days of the week 1 for Monday to 7 for Sunday, and that number is what
		// isScheduleDay receives.
		LocalDate now = new LocalDate();
		return preferences.isScheduleDay(now.getDayOfWeek());
	}	
	
	private static PendingIntent startPendingIntent(Context context)
	{
		Intent i = new Intent(context, StartStopServiceActivity.class);
		i.setAction(StartStopServiceActivity.Companion.getScheduleStartAction());
		// Request code 1 here and 2 for stop, plus distinct actions, keep the two PendingIntents
		// from replacing each other; FLAG_UPDATE_CURRENT reuses a matching live one.
		return PendingIntent.getActivity(context, 1, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static PendingIntent stopPendingIntent(Context context)
	{
		Intent i = new Intent(context, StartStopServiceActivity.class);
		i.setAction(StartStopServiceActivity.Companion.getScheduleStopAction());
		return PendingIntent.getActivity(context, 2, i, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	private static DateTime timeFromHhmm(final int hhmm, boolean atFuture)
	{
		// Splits HHMM by decimal digits: 1745 gives 17 hours and 45 minutes; hours above 23 or
		// minutes above 59 make Joda's withTime throw.
		final int hours = hhmm / 100;
		final int minutes = hhmm % 100;
		final DateTime time = new DateTime().withTime(hours, minutes, 0, 0);
		// Move to future if schedule time already passed
		if (atFuture && time.isBeforeNow())
			return time.plusDays(1);

		return time;
	}
}
