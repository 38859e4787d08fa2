/*
 * Keeps the home-screen widget's button pointing at StartStopServiceActivity. Each time the widget
 * is updated, a click intent carrying the widget action is attached to the button and pushed to
 * every widget id given.
 */
package com.elralix.android.tracker.view;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.cnaitrack.cnai.tracker.R;
import com.elralix.android.tracker.activity.StartStopServiceActivity;

/**
 * The home-screen widget: one button that starts or stops tracking through StartStopServiceActivity,
 * which acts only while the widget_control setting is on.
 */
public class TrackingWidget extends AppWidgetProvider {

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Intent intent = new Intent(context, StartStopServiceActivity.class);
        // The action marks the intent as a widget click for StartStopServiceActivity.
        intent.setAction(StartStopServiceActivity.Companion.getWidgetClickAction());
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.widget_tracking);
        views.setOnClickPendingIntent(R.id.widgetButton,
                PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT));
        // The same RemoteViews goes to all ids, so every placed widget gets the same button.
        appWidgetManager.updateAppWidget(appWidgetIds, views);
    }
}
